/*
 * Stand-in for the eftdataset client library, which can't be had: one file of a terminal
 * software release, with its URL, size and SHA-512 signature.
 */
package yes.api.eftdataset.objects;

public class File {
	private String name;
	private String url;
	private long size;
	private String sign;

	File(String name, String url, long size, String sign) {
		this.name = name;
		this.url = url;
		this.size = size;
		this.sign = sign;
	}

	public String getName() {
		return name;
	}

	public String getUrl() {
		return url;
	}

	public long getSize() {
		return size;
	}

	public String getSign() {
		return sign;
	}
}

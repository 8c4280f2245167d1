/*
 * Stand-in for the eftdataset client library, which can't be had: one file of a PED firmware
 * release, with its URL, size and SHA-512 checksum.
 */
package yes.api.eftdataset.objects;

public class DeviceSWFile {
	private String name;
	private String url;
	private long size;
	private String checksum;

	DeviceSWFile(String name, String url, long size, String checksum) {
		this.name = name;
		this.url = url;
		this.size = size;
		this.checksum = checksum;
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

	public String getChecksum() {
		return checksum;
	}
}

/*
 * Stand-in for the eftdataset client library, which can't be had: the request for the terminal
 * software release newer than softwareVersion.
 */
package yes.api.parameters.request;

public class TerminalSoftwareRequest {
	private String merchantId;
	private String terminalId;
	private int softwareVersion;

	public TerminalSoftwareRequest(String merchantId, String terminalId, int softwareVersion) {
		this.merchantId = merchantId;
		this.terminalId = terminalId;
		this.softwareVersion = softwareVersion;
	}

	public int getSoftwareVersion() {
		return softwareVersion;
	}
}

/*
 * Stand-in for the eftdataset client library, which can't be had: the status request that
 * EFTDatasetClient answers from its server folder.
 */
package yes.api.parameters.request;

public class EFTDatasetStatusRequest {
	private String merchantId;
	private String terminalId;
	private String softwareVersion;

	public void setMerchantId(String merchantId) {
		this.merchantId = merchantId;
	}

	public void setTerminalId(String terminalId) {
		this.terminalId = terminalId;
	}

	public void setSoftwareVersion(String softwareVersion) {
		this.softwareVersion = softwareVersion;
	}

	public String getSoftwareVersion() {
		return softwareVersion;
	}
}

/*
 * Stand-in for the eftdataset client library, which can't be had: carries the DeviceSWFileset
 * XML, or "" when there is no firmware.
 */
package yes.api.parameters.response;

public class PEDSoftwareResponse {
	private String responseData;

	public PEDSoftwareResponse(String responseData) {
		this.responseData = responseData;
	}

	public String getResponseData() {
		return responseData;
	}
}

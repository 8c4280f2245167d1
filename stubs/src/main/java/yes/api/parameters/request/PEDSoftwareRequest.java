/*
 * Stand-in for the eftdataset client library, which can't be had: the PED firmware request, whose
 * body is the PEDSoftwareRequest XML.
 */
package yes.api.parameters.request;

public class PEDSoftwareRequest {
	private String requestData;

	public PEDSoftwareRequest(String requestData) {
		this.requestData = requestData;
	}

	public String getRequestData() {
		return requestData;
	}
}

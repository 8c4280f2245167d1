/*
 * Stand-in for the eftdataset client library, which can't be had: carries the Fileset XML.
 */
package yes.api.parameters.response;

public class TerminalSoftwareResponse {
	private String filesetInfo;

	public TerminalSoftwareResponse(String filesetInfo) {
		this.filesetInfo = filesetInfo;
	}

	public String getFilesetInfo() {
		return filesetInfo;
	}
}

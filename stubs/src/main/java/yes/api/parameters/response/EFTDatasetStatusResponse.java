/*
 * Stand-in for the eftdataset client library, which can't be had: whether a newer terminal
 * software release is there.
 */
package yes.api.parameters.response;

public class EFTDatasetStatusResponse {
	private boolean doTerminalSoftwareUpdate;

	public EFTDatasetStatusResponse(boolean doTerminalSoftwareUpdate) {
		this.doTerminalSoftwareUpdate = doTerminalSoftwareUpdate;
	}

	public boolean getDoTerminalSoftwareUpdate() {
		return doTerminalSoftwareUpdate;
	}
}

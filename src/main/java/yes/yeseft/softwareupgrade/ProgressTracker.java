package yes.yeseft.softwareupgrade;

/**
 * Keeps what the downloaders and upgraders report: the progress status, the upgrade status
 * (0 failed, 1 software patch, 2 firmware, 3 nothing to do, 4 firmware download failed), the
 * name of the patch applied and its post install script.
 */
public class ProgressTracker {
	private int status;
	private int upgradeStatus;
	private String softwarePatchName;
	private String postInstallScript;

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getUpgradeStatus() {
		return upgradeStatus;
	}

	public void setUpgradeStatus(int upgradeStatus) {
		this.upgradeStatus = upgradeStatus;
	}

	public String getSoftwarePatchName() {
		return softwarePatchName;
	}

	public void setSoftwarePatchName(String softwarePatchName) {
		this.softwarePatchName = softwarePatchName;
	}

	public void setPostInstallScript(String postInstallScript) {
		this.postInstallScript = postInstallScript;
	}
}

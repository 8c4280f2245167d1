package yes.yeseft.softwareupgrade;

import java.io.File;

import org.apache.log4j.Logger;

import yes.yeseft.Version;
import yes.yeseft.softwareupgrade.impl.CopyDownloader;
import yes.yeseft.softwareupgrade.impl.DkDownloader;
import yes.yeseft.softwareupgrade.impl.URLDownloader;
import yes.yeseft.softwareupgrade.impl.UpgradeLogger;
import yes.yeseft.softwareupgrade.impl.ZipUpgrader;

/**
 * Starts one upgrade of the install in YESPAY_HOME and prints its outcome.
 * <ul>
 * <li> no argument: the software (or PED firmware) upgrade from the eftdataset server </li>
 * <li> <code>config</code>: the same, after asking the server whether a newer release is there </li>
 * <li> <code>kit</code>: the download kit </li>
 * <li> <code>copy &lt;patch file&gt;</code>: a local patch zip </li>
 * </ul>
 */
public class UpgradeUtilStartupGUI {

	public static boolean configUpgrade = false;

	public static void main(String[] args) {
		String home = CommonUtil.getYesPayhome();
		if (home == null) {
			home = ".";
		}
		String mode = args.length > 0 ? args[0] : "";
		String downloadDir = home + "/download";
		new File(downloadDir).mkdirs();
		ProgressTracker progressTracker = new ProgressTracker();
		Logger logger = UpgradeLogger.getLogger();

		Downloader downloader;
		if (mode.equals("kit")) {
			DkDownloader kit = new DkDownloader();
			kit.setDownloadDir(downloadDir);
			kit.setProgressTracker(progressTracker);
			kit.setClientClass("yes.api.client.eftdataset.EFTDatasetClient");
			kit.setPropertyReaderClass(CommonUtil.class.getName());
			downloader = kit;
		} else if (mode.equals("copy")) {
			File patch = new File(args[1]).getAbsoluteFile();
			CopyDownloader copy = new CopyDownloader();
			copy.setFromDir(patch.getParent());
			copy.setToDir(downloadDir);
			copy.setFileName(patch.getName());
			copy.setProgressTracker(progressTracker);
			downloader = copy;
		} else {
			configUpgrade = mode.equals("config");
			URLDownloader url = new URLDownloader();
			url.setDownloadDir(downloadDir);
			url.setProgressTracker(progressTracker);
			downloader = url;
		}
		downloader.setMerchantID(CommonUtil.getValue("mid"));
		downloader.setTerminalID(CommonUtil.getValue("tid"));
		downloader.setVersionNo(Version.getVersion());
		downloader.setInstanceDir(home);

		ZipUpgrader upgrader = new ZipUpgrader();
		upgrader.setHomeDir(home);
		upgrader.setBackupDir(home + "/backup");
		upgrader.setInstanceDirPath(home);
		upgrader.setProgressTracker(progressTracker);

		logger.info("Upgrade started in " + home + (mode.equals("") ? "" : " (" + mode + ")"));
		boolean upgraded = upgrader.upgrade(downloader.download());
		logger.info("Upgrade finished: " + upgraded + ", upgrade status " + progressTracker.getUpgradeStatus());
		System.out.println("Progress status: " + progressTracker.getStatus());
		System.out.println("Upgrade status: " + progressTracker.getUpgradeStatus());
		System.out.println("Patch name: " + progressTracker.getSoftwarePatchName());
	}
}

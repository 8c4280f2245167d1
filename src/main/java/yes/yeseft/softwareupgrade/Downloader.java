package yes.yeseft.softwareupgrade;

import java.io.File;

/**
 * Fetches the files of an upgrade; what <code>download</code> returns is handed to an
 * {@link Upgrader}. It returns null when the download failed.
 */
public interface Downloader {
	File[] download();

	void setMerchantID(String merchantID);

	void setTerminalID(String terminalID);

	void setVersionNo(String version);

	void setInstanceDir(String instanceDir);
}

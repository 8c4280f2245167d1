package yes.yeseft.softwareupgrade;

import java.io.File;

/**
 * Applies the files that a {@link Downloader} fetched.
 */
public interface Upgrader {
	boolean upgrade(File[] files);

	void setInstanceDirPath(String instanceDir);
}

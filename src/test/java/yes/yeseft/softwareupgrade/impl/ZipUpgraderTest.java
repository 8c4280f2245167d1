/*
 * Checks that ZipUpgrader extracts a patch into home/FirmwareUpgrade while the static
 * URLDownloader.firmwareupgradeflag is set, and into home itself on the next call. The test
 * expects the first upgrade to clear that flag, since nothing between the two calls resets it.
 */
package yes.yeseft.softwareupgrade.impl;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import yes.yeseft.softwareupgrade.ProgressTracker;

public class ZipUpgraderTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void softwarePatchAfterFirmwareLandsInHome() throws Exception {
		File home = tmp.newFolder("home");
		File patch = new File(tmp.getRoot(), "patch.zip");
		try (ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(patch))) {
			zos.putNextEntry(new ZipEntry("lib/"));
			// No bytes are written for either entry, so the extracted jar is empty; only where it
			// lands is checked.
			zos.putNextEntry(new ZipEntry("lib/new.jar"));
		}
		ZipUpgrader upgrader = new ZipUpgrader();
		upgrader.setHomeDir(home.getPath());
		upgrader.setBackupDir(home.getPath() + "/backup");
		upgrader.setInstanceDirPath(home.getPath());
		upgrader.setProgressTracker(new ProgressTracker());
		// The flag is static and shared by the whole JVM, so setting it here selects the firmware
		// folder for the next upgrade call.
		URLDownloader.firmwareupgradeflag = true;
		assertTrue(upgrader.upgrade(new File[] {patch}));
		assertTrue(new File(home, "FirmwareUpgrade/lib/new.jar").exists());
		assertTrue(upgrader.upgrade(new File[] {patch}));
		assertTrue(new File(home, "lib/new.jar").exists());
	}
}

/*
 * Runs UpgradeUtilStartupGUI.main in the test JVM for each mode and checks the outcome it prints
 * and the files it leaves. setUp builds a home with one root and one instance configuration file
 * and terminal settings for merchant 123 and terminal 45, points eftdataset.dir at an empty server
 * folder, and captures System.out. Each test then places releases under server/software/<n> or
 * server/firmware/<n>, compared against the installed version 100.
 */
package yes.yeseft.softwareupgrade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

// Runs the upgrade utility's start against a YESPAY_HOME and a stubs/ server folder made here.
public class UpgradeUtilStartupGUITest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private File home;
	private File server;
	private final PrintStream stdout = System.out;
	private final ByteArrayOutputStream out = new ByteArrayOutputStream();

	@Before
	public void setUp() throws Exception {
		home = tmp.newFolder("home");
		server = tmp.newFolder("server");
		write(new File(home, "conf/a.xml"), "old");
		write(new File(home, "INSTANCE_01/conf/a.xml"), "instance");
		terminalProperties("");
		// CommonUtil.getYesPayhome checks the system property before the environment, and the
		// eftdataset client reads its folder from eftdataset.dir.
		System.setProperty("YESPAY_HOME", home.getPath());
		System.setProperty("eftdataset.dir", server.getPath());
		System.setOut(new PrintStream(out, true));
	}

	@After
	public void tearDown() {
		System.setOut(stdout);
	}

	private static void write(File file, String text) throws Exception {
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), text.getBytes());
	}

	private static String read(File file) throws Exception {
		return new String(Files.readAllBytes(file.toPath()));
	}

	private void terminalProperties(String more) throws Exception {
		write(new File(home, "properties/terminal.properties"), "mid=123\ntid=45\n" + more);
	}

	private static File zip(File file, String... entries) throws Exception {
		file.getParentFile().mkdirs();
		try (ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(file))) {
			for (String entry : entries) {
				zos.putNextEntry(new ZipEntry(entry));
				// Names ending in a slash are folder entries and get no bytes; every file entry
				// holds the text new.
				zos.write(entry.endsWith("/") ? new byte[0] : "new".getBytes());
				zos.closeEntry();
			}
		}
		return file;
	}

	private static File patch(File file) throws Exception {
		return zip(file, "conf/", "conf/a.xml", "lib/", "lib/new.jar");
	}

	private String run(String... args) {
		UpgradeUtilStartupGUI.main(args);
		return out.toString();
	}

	/**
	 * These are the shared checks for a software patch: status 1 with the patch name, the old root
	 * and instance configurations copied under backup, and the patch's jar extracted into home.
	 */
	private void assertPatched() throws Exception {
		assertTrue(out.toString().contains("Upgrade status: 1"));
		assertTrue(out.toString().contains("Patch name: patch101.zip"));
		assertEquals("old", read(new File(home, "backup/conf/a.xml")));
		assertEquals("instance", read(new File(home, "backup/INSTANCE_01/conf/a.xml")));
		assertTrue(new File(home, "lib/new.jar").exists());
	}

	@Test
	public void softwareUpgradeDownloadsVerifiesAndBacksUp() throws Exception {
		patch(new File(server, "software/101/patch101.zip"));
		run();
		assertTrue(new File(home, "download/patch101.zip").exists());
		assertPatched();
	}

	@Test
	public void configUpgradeWithNothingNewerDownloadsNothing() throws Exception {
		// Release 100 equals the installed version, so the server reports nothing newer and config
		// mode ends with status 3 before any download.
		patch(new File(server, "software/100/patch100.zip"));
		assertTrue(run("config").contains("Upgrade status: 3"));
		assertEquals(0, new File(home, "download").list().length);
	}

	@Test
	public void firmwareUpgradeOnlyForANewerRelease() throws Exception {
		// A FirmwareVersion of 903 against server release 904 selects the firmware path; the zip
		// is placed in home and extracted under FirmwareUpgrade.
		terminalProperties("pinpad.name=iPP350\nFirmwareVersion=903\n");
		patch(new File(server, "firmware/904/fw904.zip"));
		assertTrue(run().contains("Upgrade status: 2"));
		assertTrue(new File(home, "fw904.zip").exists());
		assertTrue(new File(home, "FirmwareUpgrade/lib/new.jar").exists());

		// Once the terminal reports 904, the same release is no longer newer, so the run ends with
		// status 3.
		terminalProperties("pinpad.name=iPP350\nFirmwareVersion=904\n");
		out.reset();
		assertTrue(run().contains("Upgrade status: 3"));
	}

	@Test
	public void pedWithoutFirmwareSupportOnlyReports() throws Exception {
		terminalProperties("pinpad.name=iWL250-IP\nFirmwareVersion=903\n");
		patch(new File(server, "firmware/904/fw904.zip"));
		// This PED name gives progress status 45 and no firmware download, even though a newer
		// release exists.
		assertTrue(run().contains("Progress status: 45"));
		assertFalse(new File(home, "fw904.zip").exists());
	}

	@Test
	public void downloadKitIsUpgraded() throws Exception {
		patch(new File(server, "software/101/patch101.zip"));
		run("kit");
		assertTrue(new File(home, "download/patch101.zip").exists());
		assertPatched();
	}

	@Test
	public void copiedPatchIsUpgraded() throws Exception {
		run("copy", patch(new File(tmp.getRoot(), "patch101.zip")).getPath());
		assertPatched();
	}

	@Test
	public void entryOutsideItsFolderIsRefused() throws Exception {
		// The zip's only entry points into the parent folder; the upgrade must fail with status 0
		// and create nothing beside the patch.
		run("copy", zip(new File(tmp.getRoot(), "evil.zip"), "../x").getPath());
		assertTrue(out.toString().contains("Upgrade status: 0"));
		assertFalse(new File(tmp.getRoot(), "x").exists());
	}
}

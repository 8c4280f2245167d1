/*
 * Checks that UpgradeLogger writes logs/upgrade.log under YESPAY_HOME and takes its level from
 * logging.level in INSTANCE_01/properties/terminal.properties.
 */
package yes.yeseft.softwareupgrade.impl;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.apache.log4j.Logger;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

// UpgradeLogger is a singleton: this class runs in a JVM of its own (see the pom).
public class UpgradeLoggerTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void writesUpgradeLogAtTheConfiguredLevel() throws Exception {
		File properties = new File(tmp.getRoot(), "INSTANCE_01/properties/terminal.properties");
		properties.getParentFile().mkdirs();
		Files.write(properties.toPath(), "logging.level=2\n".getBytes());
		System.setProperty("YESPAY_HOME", tmp.getRoot().getPath());

		Logger logger = UpgradeLogger.getLogger();
		// With logging.level 2, info is filtered out while error is written, and the two
		// assertions below tell the cases apart.
		logger.info("hidden at level 2");
		logger.error("shown at level 2");

		String log = new String(Files.readAllBytes(new File(tmp.getRoot(), "logs/upgrade.log").toPath()));
		assertTrue(log.contains("shown at level 2"));
		assertFalse(log.contains("hidden at level 2"));
	}
}

/*
 * Checks the ConfigHash command end to end. Each test builds a YESPAY_HOME holding a small
 * configuration file and an instance.properties with one unrelated key, runs the command in a
 * child JVM with a login, and reads instance.properties back. A correct login must store a salted
 * SHA1 of the configuration under ConfigHash and keep the other key. A wrong or incomplete login,
 * or a missing configuration, must leave ConfigHash absent.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import yes.util.Hex;

public class ConfigHashTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	// ConfigHash reads YESPAY_HOME from the environment and calls System.exit, so it runs as a child process.
	private String run(File home, String... login) throws Exception {
		// The child's classpath is the folder or jar that ConfigHash was loaded from, so the child
		// runs the same compiled class.
		String classes = new File(ConfigHash.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();
		List<String> command = new ArrayList<>(List.of(System.getProperty("java.home") + "/bin/java", "-cp", classes, "ConfigHash"));
		command.addAll(List.of(login));
		// Stderr is merged into stdout so messages from either stream reach the returned text;
		// reading it all before waitFor keeps the child from blocking on a full pipe.
		ProcessBuilder builder = new ProcessBuilder(command).redirectErrorStream(true);
		builder.environment().put("YESPAY_HOME", home.getPath());
		Process process = builder.start();
		String out = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		process.waitFor();
		return out;
	}

	private File home() throws Exception {
		File home = tmp.newFolder("home");
		new File(home, "conf").mkdirs();
		new File(home, "properties").mkdirs();
		Files.write(new File(home, "conf/YESEFTConfiguration.xml").toPath(), "<config/>".getBytes());
		Properties props = new Properties();
		props.setProperty("other", "kept");
		props.store(new FileOutputStream(new File(home, "properties/instance.properties")), null);
		return home;
	}

	private Properties instance(File home) throws Exception {
		Properties props = new Properties();
		props.load(new FileInputStream(new File(home, "properties/instance.properties")));
		return props;
	}

	@Test
	public void storesSaltedHashOfConfiguration() throws Exception {
		File home = home();
		assertTrue(run(home, "Administrator", "admin12").contains("Updated checksum successfully"));
		// The expected value is SHA1 over the file's bytes followed by a fixed salt text,
		// hex-encoded in uppercase by Hex.
		byte[] digest = MessageDigest.getInstance("SHA1").digest("<config/>C1DF2E0F36FD02355E53".getBytes());
		Properties props = instance(home);
		assertEquals(Hex.toString(digest), props.getProperty("ConfigHash"));
		assertEquals("kept", props.getProperty("other"));
	}

	@Test
	public void wrongLoginChangesNothing() throws Exception {
		File home = home();
		assertTrue(run(home, "Administrator", "wrong").contains("Login Id or Password is incorrect"));
		// A login with no password is refused the same way as a wrong one.
		assertTrue(run(home, "Administrator").contains("Login Id or Password is incorrect"));
		assertFalse(instance(home).containsKey("ConfigHash"));
	}

	@Test
	public void missingConfigurationIsReported() throws Exception {
		File home = home();
		new File(home, "conf/YESEFTConfiguration.xml").delete();
		assertTrue(run(home, "Administrator", "admin12").contains("Checksum not updated"));
		assertFalse(instance(home).containsKey("ConfigHash"));
	}
}

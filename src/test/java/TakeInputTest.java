/*
 * Drives TakeInput.main in-process against a temporary YESPAY_HOME that has a root properties
 * folder and an INSTANCE_01 folder, capturing System.out and feeding answers through System.in.
 * The arguments are home, instance number, merchant and terminal, and when only home is given the
 * rest are prompted for. Registration appends the encoded pair after a CRLF to that instance's
 * terminal.emv.properties, and a pair already held by one instance is refused for another.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class TakeInputTest {
	// Merchant 123 and terminal 45, zero-padded to 15 and 8 and hex-encoded.
	private static final String PAIR = "terminal.tag.9F16.value=303030303030303030303030313233\r\n"
			+ "terminal.tag.9F1C.value=3030303030303435\r\n";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private File home;
	private final PrintStream stdout = System.out;
	private final InputStream stdin = System.in;
	private final ByteArrayOutputStream out = new ByteArrayOutputStream();

	@Before
	public void setUp() throws Exception {
		home = tmp.getRoot();
		new File(home, "properties").mkdirs();
		new File(home, "INSTANCE_01/properties").mkdirs();
		new File(home, "properties/terminal.emv.properties").createNewFile();
		// Autoflush makes each println reach the buffer at once, so the assertions see all console
		// text.
		System.setOut(new PrintStream(out, true));
	}

	@After
	public void tearDown() {
		System.setOut(stdout);
		System.setIn(stdin);
	}

	private String emv(String dir) throws Exception {
		File file = new File(home, dir + "/terminal.emv.properties");
		return file.exists() ? new String(Files.readAllBytes(file.toPath())) : "";
	}

	@Test
	public void registersPairOnceAcrossInstances() throws Exception {
		TakeInput.main(new String[] {home.getPath(), "1", "123", "45"});
		assertEquals("\r\n" + PAIR, emv("INSTANCE_01/properties"));

		TakeInput.main(new String[] {home.getPath(), "0", "123", "45"});
		assertTrue(out.toString().contains("TID/MID already registered for Instance : 1"));
		// Instance 0 is the root properties folder, whose file stays empty because the pair
		// already belongs to instance 1.
		assertEquals("", emv("properties"));
	}

	@Test
	public void promptsAgainUntilTheAnswerIsDigits() throws Exception {
		System.setIn(new ByteArrayInputStream("x1\n1\n12a\n123\n45\n".getBytes()));
		TakeInput.main(new String[] {home.getPath()});
		String console = out.toString();
		// Splitting with limit -1 keeps trailing pieces, so the piece count minus one counts the
		// prompts; x1 and 12a cause one each.
		assertEquals(2, console.split("Please enter valid input", -1).length - 1);
		assertEquals("\r\n" + PAIR, emv("INSTANCE_01/properties"));
	}

	/**
	 * The timeout fails the test if main keeps waiting after input runs out following the instance
	 * number.
	 */
	@Test(timeout = 5000)
	public void endOfInputStopsWithoutRegistering() throws Exception {
		System.setIn(new ByteArrayInputStream("1\n".getBytes()));
		TakeInput.main(new String[] {home.getPath()});
		assertEquals("", emv("INSTANCE_01/properties"));
	}
}

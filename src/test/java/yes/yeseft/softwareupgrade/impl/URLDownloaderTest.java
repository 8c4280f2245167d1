/*
 * Checks URLDownloader.verifyFile, which accepts a downloaded file only when its length equals the
 * given size and its SHA-512 digest matches the given hex text.
 */
package yes.yeseft.softwareupgrade.impl;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.security.MessageDigest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import yes.util.Hex;

public class URLDownloaderTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void verificationNeedsSignatureAndSize() throws Exception {
		File file = tmp.newFile("patch.zip");
		Files.write(file.toPath(), "patch".getBytes());
		String sign = Hex.toString(MessageDigest.getInstance("SHA-512").digest("patch".getBytes()));
		String otherSign = Hex.toString(MessageDigest.getInstance("SHA-512").digest("other".getBytes()));
		URLDownloader downloader = new URLDownloader();
		// The lowercase signature is still accepted, so the hex comparison ignores case; a digest
		// of other text, or a size of 6 for a five-byte file, is refused.
		assertTrue(downloader.verifyFile(file.getPath(), 5, sign.toLowerCase()));
		assertFalse(downloader.verifyFile(file.getPath(), 5, otherSign));
		assertFalse(downloader.verifyFile(file.getPath(), 6, sign));
	}
}

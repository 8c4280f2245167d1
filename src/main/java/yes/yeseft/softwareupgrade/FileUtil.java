package yes.yeseft.softwareupgrade;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.StandardCopyOption;

public class FileUtil {

	// Deletes everything inside dir and keeps dir itself.
	public static void emptyDirectory(File dir) throws IOException {
		File[] children = dir.listFiles();
		if (children == null) {
			return;
		}
		for (File child : children) {
			if (Files.isDirectory(child.toPath(), LinkOption.NOFOLLOW_LINKS)) {
				emptyDirectory(child);
			}
			Files.delete(child.toPath());
		}
	}

	// Copies the bytes of from into to, creating the folders that to needs.
	public static void copyFile(File from, File to) throws IOException {
		to.getAbsoluteFile().getParentFile().mkdirs();
		Files.copy(from.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
	}
}

package yes.yeseft.softwareupgrade;

import java.io.File;
import java.io.FileInputStream;
import java.util.Properties;

public class CommonUtil {

	// The YESPAY_HOME system property, else the environment variable; null when neither is set.
	public static String getYesPayhome() {
		String home = System.getProperty("YESPAY_HOME");
		if (home == null || home.equals("")) {
			home = System.getenv("YESPAY_HOME");
		}
		return home;
	}

	public static File getFile(String path) {
		return new File(path);
	}

	public static String getOsName() {
		return System.getProperty("os.name");
	}

	/**
	 * Reads a terminal setting (such as mid or tid) from YESPAY_HOME/properties/terminal.properties;
	 * null when the file or the key is missing.
	 */
	public static String getValue(String key) {
		String home = getYesPayhome();
		Properties props = new Properties();
		try (FileInputStream in = new FileInputStream((home == null ? "." : home) + "/properties/terminal.properties")) {
			props.load(in);
		} catch (Exception e) {
			return null;
		}
		return props.getProperty(key);
	}
}

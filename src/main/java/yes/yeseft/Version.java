package yes.yeseft;

/**
 * The version of the installed terminal software, a whole number that the eftdataset server
 * compares with its releases.
 */
public class Version {
	private static final String VERSION = "100";

	public static String getVersion() {
		return VERSION;
	}
}

package nl.solvotra.utilities;

import java.io.File;

public class SystemUtilities {

	/**
	 * The home folder of the user running the program.
	 */
	public static String getUserHome() {
		return System.getProperty("user.home");
	}

	public static String getUserName() {
		return System.getProperty("user.name");
	}

	/**
	 * A folder shared by all users of the machine: the public folder on Windows, /Users/Shared on
	 * macOS. Where that folder is missing or not writable, as on most other systems, the user home
	 * is used instead.
	 */
	public static String getPublicHome() {
		String os = System.getProperty("os.name", "").toLowerCase();
		String path = null;

		if (os.startsWith("windows")) {
			path = System.getenv("PUBLIC");
		} else if (os.startsWith("mac")) {
			path = "/Users/Shared";
		}

		if (path == null || !new File(path).isDirectory() || !new File(path).canWrite()) {
			path = getUserHome();
		}

		return path;
	}
}

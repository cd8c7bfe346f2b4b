/*
 * Splits a two-part name at its first space: the part before is the name and the rest is the
 * package. Null gives empty strings, and with no space the whole text is the name and the package
 * is empty.
 */
package infamous.apps.appsbar;

/**
 * Splits an independent name "activityClass packageName" at its first space.
 */
public class IndependentNameHelper {

	public static String loadName(String independentName) {
		if (independentName == null) return "";
		int space = independentName.indexOf(' ');
		if (space < 0) return independentName;
		return independentName.substring(0, space);
	}

	public static String loadPackage(String independentName) {
		if (independentName == null) return "";
		int space = independentName.indexOf(' ');
		if (space < 0) return "";
		return independentName.substring(space + 1);
	}
}

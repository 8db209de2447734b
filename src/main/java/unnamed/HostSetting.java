/*
 * Reads the system property on every call, so a change takes effect on the next URL built.
 */
package unnamed;

/**
 * The one setting that points every outside host the app calls at another base: the system
 * property camerafi.hostBase (for example http://127.0.0.1:8765). Unset, URLs stand as given; set,
 * "https://host/path?query" becomes "{base}/host/path?query".
 */
public class HostSetting {

	public static final String KEY = "camerafi.hostBase";

	public static String url(String url) {
		String base = System.getProperty(KEY);
		if(base == null || base.isEmpty() || url == null)
			return url;
		int start = url.indexOf("://");
		return start < 0 ? url : base + "/" + url.substring(start + 3);
	}
}

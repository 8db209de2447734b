/*
 * Static helpers used across the app: device-model checks, dp and px conversion, the window's top
 * offset, a digit-only string test, preference and locale reads, and a file probe. Density and the
 * top offset are static caches filled on first use, so later callers get the first value read.
 * isLocateInEeaDebugFile builds a path under external storage and passes it to isFileExist, which
 * logs through DebugLog.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.Window;

import com.dradalia.camerafi.liveice.MainActivity;

import java.io.FileInputStream;
import java.util.Locale;
import java.util.regex.Pattern;

public class AppUtils {

	/**
	 * Evaluated once at class load. Build.MODEL is lowercased with Locale.US and has its spaces
	 * stripped before each substring test, so a model reported as 'Ab-C 12' is tested as 'ab-c12'.
	 */
	public static boolean isLgDevice = Build.MODEL.toLowerCase(Locale.US).replace(" ", "").contains("lg-f700")
			|| Build.MODEL.toLowerCase(Locale.US).replace(" ", "").contains("lg-h830")
			|| Build.MODEL.toLowerCase(Locale.US).replace(" ", "").contains("lg-us992")
			|| Build.MODEL.toLowerCase(Locale.US).replace(" ", "").contains("lg-h820")
			|| Build.MODEL.toLowerCase(Locale.US).replace(" ", "").contains("lg-vs987")
			|| Build.MODEL.toLowerCase(Locale.US).replace(" ", "").contains("lg-ls992");

	private static int statusBarTop;

	public static int getStatusBarHeight(Context context) {
		Rect rectgle = new Rect();
		Window window = ((Activity)context).getWindow();
		window.getDecorView().getWindowVisibleDisplayFrame(rectgle);
		// Caches the top edge of the window's visible display frame the first time it is nonzero.
		// A zero reading is not cached, so later calls measure again. The cast needs an Activity
		// context.
		if (statusBarTop == 0) {
			statusBarTop = rectgle.top;
		}
		return statusBarTop;
	}

	public static boolean isActivityFinishing(Context context) {
		boolean isFinishing = false;
		if(context != null){
			if((context instanceof Activity)){
				isFinishing = ((Activity)context).isFinishing();
			}
		}
		return isFinishing;
	}


	public static boolean isNumeric(String str){
		if(str != null){
			// Only ASCII digits over the whole string match. Because of '*', "" returns true,
			// while "12a" does not.
			return Pattern.matches("^[0-9]*$", str);
		}
		else {
			return false;
		}
	}

	protected static float density;
	public static int dpToPx(Context context, int dp) {
		if(density == 0) {
			density = context.getResources().getDisplayMetrics().density;
		}
		// Density is read once into the static field shared with pxToDp. Adding 0.5 before the int
		// cast rounds non-negative results: at density 2.625, 10 dp gives 26.25 + 0.5 = 26.75,
		// which becomes 26 px.
		return (int)((dp * density) + 0.5f);
	}
	public static int pxToDp(Context context, int px) {
		if(density == 0) {
			density = context.getResources().getDisplayMetrics().density;
		}
		return (int)((px / density) + 0.5f);
	}

	public static String getConnectedCameraInfo(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context)
				.getString("connected_camera_info", "");
	}

	public static String getLanguage(final Context context) {
		return context.getResources().getConfiguration().locale.getLanguage();
	}

	public static boolean isMainActivityRunning() {
		return MainActivity.isRunning;
	}

	public static boolean isFileExist(final String src) {
		boolean isFileExist = false;
		FileInputStream is = null;
		// Opening a stream is the test. A missing file, a directory or an unreadable path throws
		// and leaves the result false; a stream that opens is closed at once.
		try {
			is = new FileInputStream(src);
			DebugLog.logDebugFormat(DebugLog.getCallerMethodName(), "src:%s", src);
			DebugLog.logDebugFormat(DebugLog.getCallerMethodName(), "is:%s", is);
			isFileExist = true;
			try {
				is.close();
			} catch (Exception te) {
				te.printStackTrace();
			}
		} catch (Exception ne) {
			ne.printStackTrace();
		} finally {
			DebugLog.logDebugFormat(DebugLog.getCallerMethodName(), "isFileExist:%s", isFileExist);
		}
		return isFileExist;
	}

	public static boolean isLocateInEeaDebugFile() {
		DebugLog.logDebug(DebugLog.getCallerMethodName());

		String pathName = String.format("%s/LocateInEEA.Debug", Environment.getExternalStorageDirectory());
		final boolean isFileExist = isFileExist(pathName);

		DebugLog.logDebugFormat(DebugLog.getCallerMethodName(), "pathName:%s, isFileExist:%s", pathName, isFileExist);
		DebugLog.logError(DebugLog.getCallerMethodName());

		return isFileExist;
	}

}

/*
 * Sends each trace call down two paths: first to logcat through unnamed.DebugLog's prefixed
 * methods, then as one plain text line to TextLog.write. TextLog decides on its own whether the
 * copy lands in the file, so these calls never need to check its switches.
 */
package com.dradalia.camerafi;

import unnamed.DebugLog;

/**
 * The camera library's trace logger: unnamed.DebugLog with the library's "[lib] " prefix, and a copy
 * of each line in TextLog's file while TextLog is switched on.
 */
public class LibraryLog {

	/**
	 * Handed as the prefix argument to every DebugLog call in this class.
	 */
	private static final int LIB_PREFIX = 1;

	public static String getMethodName() {
		return DebugLog.getCallerMethodName(1);
	}

	public static String getStackTraceToString(Throwable t) {
		return DebugLog.getStackTraceString(t);
	}

	public static void s(String methodName) {
		DebugLog.logWithPrefix(methodName, LIB_PREFIX, "S->");
		TextLog.write(android.util.Log.DEBUG, methodName + " S->");
	}

	public static void e(String methodName) {
		DebugLog.logWithPrefix(methodName, LIB_PREFIX, "<-E");
		// Exit lines go to the file at DEBUG like entry lines, so err is the only call that
		// reaches TextLog at ERROR priority.
		TextLog.write(android.util.Log.DEBUG, methodName + " <-E");
	}

	public static void l(String methodName, String format, Object... args) {
		DebugLog.logWithPrefix(methodName, LIB_PREFIX, format, args);
		// Arguments are formatted only when some were given, so a bare message holding '%' is kept
		// as is: l("m", "50%") writes "m 50%" instead of failing in String.format.
		TextLog.write(android.util.Log.DEBUG, methodName + " " + (args.length != 0 ? String.format(format, args) : format));
	}

	public static void err(String methodName, String format, Object... args) {
		DebugLog.logErrorWithPrefix(methodName, LIB_PREFIX, format, args);
		TextLog.write(android.util.Log.ERROR, methodName + " " + (args.length != 0 ? String.format(format, args) : format));
	}
}

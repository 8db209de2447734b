/*
 * Forwards every trace call unchanged to unnamed.DebugLog, so the camera screens keep the short
 * names s, e, l and err while all formatting and output happen in that class.
 */
package com.dradalia.camerafi;

/**
 * The app's trace logger under the names the camera screens call: unnamed.DebugLog with the
 * "[applog] " prefix.
 */
public class DebugLog {

	public static String getMethodName() {
		// The 1 is passed straight through to getCallerMethodName; which frame it selects is
		// decided there.
		return unnamed.DebugLog.getCallerMethodName(1);
	}

	public static String getStackTraceToString(Throwable t) {
		return unnamed.DebugLog.getStackTraceString(t);
	}

	public static void s(String methodName) {
		unnamed.DebugLog.logDebug(methodName);
	}

	public static void e(String methodName) {
		unnamed.DebugLog.logError(methodName);
	}

	public static void l(String methodName, String format, Object... args) {
		unnamed.DebugLog.logDebugFormat(methodName, format, args);
	}

	public static void err(String methodName, String format, Object... args) {
		unnamed.DebugLog.logErrorFormat(methodName, format, args);
	}
}

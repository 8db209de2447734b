/*
 * Wraps Android's Log under one tag, putting a bracketed prefix and the calling method's name on
 * each line. getCallerMethodName reads that name from a fresh exception's stack trace. The enter,
 * exit and formatted helpers all funnel into log, which formats only when arguments are given.
 * getStackTraceString renders a throwable's own frames as text.
 */
package unnamed;

import android.util.Log;

public class DebugLog {

	private static final String TAG = "applog";
	private static final String[] LOG_PREFIXES = {
			"[applog] ",
			"[lib] ",
	};

	public static String getCallerMethodName() {
		try {
			// Frame 0 is this method and frame 1 its caller. Called from isFileExist, this returns
			// "isFileExist"; for a constructor it returns the class name followed by "<init>".
			throw new Exception("getMethodName");
		} catch (Exception e) {
			StackTraceElement[] ste = e.getStackTrace();

			String methodName = ste[1].getMethodName();
			if(methodName.equals("<init>")) {
				methodName = String.format("%s %s", ste[1].getClassName(), methodName);
			}
			return methodName;

		}
	}

	/**
	 * The method name of the frame that many levels above the caller of this method; a logging
	 * facade that forwards getMethodName() passes 1.
	 */
	public static String getCallerMethodName(int depth) {
		// Same lookup as the no-argument form, offset by depth. A depth past the stack's end
		// throws ArrayIndexOutOfBoundsException.
		StackTraceElement ste = new Exception("getMethodName").getStackTrace()[1 + depth];
		String methodName = ste.getMethodName();
		if(methodName.equals("<init>")) {
			methodName = String.format("%s %s", ste.getClassName(), methodName);
		}
		return methodName;
	}

	/**
	 * logPrefixId indexes LOG_PREFIXES, so only 0 and 1 are valid. Prefix 0 yields lines like
	 * "[applog] name S->".
	 */
	private static void logEnter(String methodName, int logPrefixId) {
		DebugLog.log(LOG_PREFIXES[logPrefixId]
				+ methodName + " S->", false);
	}

	private static void logExit(String methodName, int logPrefixId) {
		DebugLog.log(LOG_PREFIXES[logPrefixId]
				+ methodName + " <-E", false);
	}

	public static void logWithPrefix(String methodName, int logPrefixId, String format, Object ... args) {
		DebugLog.log(LOG_PREFIXES[logPrefixId]
				+ methodName + " "
				+ format, false, args);
	}

	public static void logErrorWithPrefix(String methodName, int logPrefixId, String format, Object ... args) {
		DebugLog.log(LOG_PREFIXES[logPrefixId]
				+ methodName + " "
				+ format, true, args);
	}


	public static void logDebug(String methodName) {
		logEnter(methodName, 0);
	}

	/**
	 * Logs the exit marker "<-E" at debug level, not as an error.
	 */
	public static void logError(String methodName) {
		logExit(methodName, 0);
	}

	public static void logDebugFormat(String methodName, String format, Object ... args) {
		logWithPrefix(methodName, 0, format, args);
	}

	public static void logErrorFormat(String methodName, String format, Object ... args) {
		logErrorWithPrefix(methodName, 0, format, args);
	}

	public static String getStackTraceString(Exception ex) {
		StringBuffer sbStack = new StringBuffer();

		if(ex != null) {
			appendStackTrace(sbStack, ex.getClass().toString(), ex.getMessage(), ex.getStackTrace());
		}

		return sbStack.toString();
	}

	public static String getStackTraceString(Throwable t) {
		StringBuffer sbStack = new StringBuffer();

		if(t != null) {
			appendStackTrace(sbStack, t.getClass().toString(), t.getMessage(), t.getStackTrace());
		}

		return sbStack.toString();


	}

	private static void appendStackTrace(StringBuffer sb, String exceptionName, String errorDescription, StackTraceElement[] steArray) {
		// Class.toString adds a "class " prefix and a null message prints as "null", giving for
		// example "class java.lang.IllegalStateException: null". Causes are not followed.
		sb.append(String.format("%s: %s\r\n", exceptionName, errorDescription));
		for(int i = 0; i < steArray.length; i++) {
			sb.append(String.format("\tat %s.%s(%s:%d)\r\n",
					steArray[i].getClassName(),
					steArray[i].getMethodName(),
					steArray[i].getFileName(),
					steArray[i].getLineNumber()
			));
		}

	}



	public static void log(String msg, boolean bError, Object ... args) {
		if(msg == null)
			return;

		// Formatting is skipped when no arguments are given, so a message holding a literal '%' is
		// logged as is.
		if(args.length != 0)
			msg = String.format(msg, args);

		if(bError == true)
			Log.e(TAG, msg);
		else
			Log.d(TAG, msg);
	}

}

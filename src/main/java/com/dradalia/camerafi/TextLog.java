/*
 * Appends the library's log lines to a file. init must run first to name the file; until then
 * write drops everything. Each write opens the file in append mode, adds one timestamped line and
 * closes it again.
 */
package com.dradalia.camerafi;

import android.content.Context;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The camera library's text log: while enabled with fileOutput, the library's log lines at or above
 * level (0: none) are appended to camerafi_log.txt in the app's files folder.
 */
public class TextLog {

	public static boolean enabled;
	public static boolean fileOutput;
	public static int level;

	private static File logFile;

	public static void init(Context context) {
		logFile = new File(context.getFilesDir(), "camerafi_log.txt");
	}

	/**
	 * Synchronized so lines written from several threads never interleave inside the file.
	 */
	static synchronized void write(int priority, String line) {
		// Level 0 turns writing off; otherwise a line is kept when its android.util.Log priority
		// is at least level, e.g. level 4 keeps ERROR (6) but drops DEBUG (3).
		if(!enabled || !fileOutput || logFile == null || priority < level || level == 0)
			return;
		String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
		try (FileWriter writer = new FileWriter(logFile, true)) {
			writer.write(time + " " + line + "\n");
		} catch (IOException e) {
			// the text log is best effort; logcat keeps the line
		}
	}
}

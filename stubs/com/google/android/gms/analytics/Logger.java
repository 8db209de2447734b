// Stands in for com.google.android.gms.analytics.Logger (play-services-analytics): log level and
// the GAv4 log lines; see GoogleAnalytics in this folder.
package com.google.android.gms.analytics;

import android.util.Log;

public class Logger {
    public static class LogLevel {
        public static final int VERBOSE = 0;
        public static final int INFO = 1;
        public static final int WARNING = 2;
        public static final int ERROR = 3;
    }

    private int logLevel = LogLevel.WARNING;

    public void setLogLevel(int level) {
        logLevel = level;
    }

    public void verbose(String message) {
        if (logLevel <= LogLevel.VERBOSE) Log.v("GAv4", message);
    }

    public void error(String message) {
        if (logLevel <= LogLevel.ERROR) Log.e("GAv4", message);
    }
}

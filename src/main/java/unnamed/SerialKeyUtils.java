/*
 * Static helpers for serial keys: reading the saved license fields, and formatting or joining key
 * strings.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class SerialKeyUtils {
    public static void loadSerialKeyInfo(Context context, SerialKeyInfo serialkeyInfo) {
        // Missing entries default to empty strings and false, so a device that never checked a key
        // gets an unauthenticated, empty record.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        serialkeyInfo.serialKey = prefs.getString("serialkey", "");
        serialkeyInfo.email = prefs.getString("email", "");
        serialkeyInfo.isKeyAuth = Boolean.valueOf(prefs.getBoolean("isKeyAuth", false));
        serialkeyInfo.expiryDate = prefs.getString("expiryDate", "");
    }

    // Groups a 15-character key into five dash-separated blocks of three
    public static String formatSerialKey(String serialKey) {
        String result = "";
        // serialKey must be non-null. Case and existing dashes are normalized first, so
        // "abcdefghijklmno" and "ABC-DEF-GHI-JKL-MNO" both give "ABC-DEF-GHI-JKL-MNO". Any length
        // other than 15 returns an empty string.
        serialKey = serialKey.toUpperCase().replace("-", "");
        if (serialKey.length() == 15) {
            result = serialKey.substring(0, 3);
            for (int i = 1; i < 5; i++) {
                result = result + "-" + serialKey.substring(i * 3, (i * 3) + 3);
            }
        }
        return result;
    }

    public static String joinSerialKey(String mainKeyStr, String subKeyStr, String randNumStr) {
        // The output order is main, random, sub, which differs from the parameter order:
        // joinSerialKey("A", "B", "C") returns "A-C-B".
        return String.format("%s-%s-%s", new Object[]{mainKeyStr, randNumStr, subKeyStr});
    }
}

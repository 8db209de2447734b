/*
 * Decodes a license key in the constructor, reads its type, expiry and feature flags, and decides
 * validity at once, so isValid and getMessage only report what the constructor stored. Offline
 * keys compare the expiry with the device clock. Online keys compare it with a date fetched over
 * HTTP, so such objects must be built off the main thread. A shared-preferences flag, read through
 * isKeyAuthEnabled, forces the watermark and intro flags off when their getters are called. The
 * setters can change those flags only when the key allows it.
 */
package unnamed;

import android.os.NetworkOnMainThreadException;
import android.preference.PreferenceManager;
import android.util.Log;

import com.dradalia.camerafi.CameraFi;
import com.dradalia.camerafi.VLicense;
import com.dradalia.camerafi.LibraryLog;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class LicenseChecker {
    private boolean offline = false;
    private boolean valid = false;
    private String message;
    private String licenseType;
    private String userId;
    private String expiryDate;
    private boolean watermarkEnabled = false;
    private boolean addIntro = false;
    private boolean hasKeyEntries = false;
    private List<FeatureEntry> featureEntries = new ArrayList<>();
    private boolean useAudio = false;
    private boolean useOtherTextureView = false;
    private boolean useAddIntro = false;
    private boolean useAddWatermark = false;
    private String cutoffDate;
    /**
     * Holds the key exactly as passed in, before decoding.
     */
    private final String recordingKey;

    /**
     * The decoded text must be two parts split by '|'. The first 8 characters of part 0 are the
     * type code; for the fixed-term code the remaining characters are the expiry in yyyy-MM-dd
     * form. Part 1 holds slash-separated entries. Missing parts or fewer than seven entries throw
     * ArrayIndexOutOfBoundsException from the constructor.
     */
    public LicenseChecker(String key) {
        LibraryLog.s(LibraryLog.getMethodName());
        recordingKey = key;

        String decryptedKey = decrypt(key);
        String[] parts = decryptedKey.split("\\|");
        final String LicenseType = parts[0].substring(0, 8);

        if (LicenseType.equals("00010201")) {
            expiryDate = "9999-12-31";
            licenseType = "Permanent";
        } else if (LicenseType.equals("00010202")) {
            expiryDate = parts[0].substring(8);
            licenseType = String.format("Fixed Term / Expiration Date : %s", expiryDate);
        }

        // Entries are read by position: online flag, watermark, user id, intro, cutoff date,
        // feature list, audio. A flag is true only when the text matches exactly, such as
        // "watermark=true"; any other text gives false.
        String[] keyEntries = parts[1].split("/");
        offline = keyEntries[0].equals("online=false");
        watermarkEnabled = keyEntries[1].equals("watermark=true");
        userId = keyEntries[2];
        addIntro = keyEntries[3].equals("intro=true");
        cutoffDate = keyEntries[4];
        parseKeyEntries(keyEntries[5]);
        useAudio = keyEntries[6].equals("use_audio=true");
        // The length checks let shorter keys leave out the last three flags, which then stay
        // false.
        useOtherTextureView = keyEntries.length < 8 ? false : keyEntries[7].equals("use_other_texture_view=true");
        useAddIntro = keyEntries.length < 9 ? false : keyEntries[8].equals("use_add_intro=true");
        useAddWatermark = keyEntries.length < 10 ? false : keyEntries[9].equals("use_add_watermark=true");

        // Runs after all parsing because both checks read licenseType and expiryDate. A type code
        // other than the two above leaves both of them null.
        if (offline) {
            checkExpiry();
        } else {
            boolean serverVerificationResult = verifyLocally(key);
            checkOnlineExpiry(serverVerificationResult);
        }

        LibraryLog.e(LibraryLog.getMethodName());
    }

    /**
     * The dates are compared as strings, which sorts correctly because yyyy-MM-dd is fixed width
     * from year down to day. The expiry must be strictly later than today: an expiry equal to
     * today's date compares as 0 and counts as expired.
     */
    private void checkExpiry() {
        LibraryLog.s(LibraryLog.getMethodName());
        if (licenseType.equals("Permanent")) {
            this.valid = true;
        } else {
            String tempCurrentDate = getCurrentDate("yyyy-MM-dd");
            int compareDate = expiryDate.compareTo(tempCurrentDate);

            if (compareDate > 0) {
                this.valid = true;
            } else
                message = "License has expired.";
        }
        LibraryLog.e(LibraryLog.getMethodName());
    }

    /**
     * An empty reply means no network and sets the connection message. Otherwise the same strict
     * string comparison as in checkExpiry is used, against the first ten characters of the
     * server's reply.
     */
    private void checkOnlineExpiry(boolean localVerificationResult) {
        LibraryLog.s(LibraryLog.getMethodName());
        String dateString = fetchServerDate();
        if (!dateString.isEmpty()) {
            if (localVerificationResult) {
                int compareDate = expiryDate.compareTo(dateString);

                if (compareDate > 0) {
                    this.valid = true;
                } else
                    message = "License has expired.";
            } else {
                message = "Unregistered user.";
            }
        } else {
            message = "Unable to connect to the network. Please check the network connection status.";
        }
        LibraryLog.e(LibraryLog.getMethodName());
    }

    public boolean isValid() {
        LibraryLog.s(LibraryLog.getMethodName());
        LibraryLog.e(LibraryLog.getMethodName());
        return valid;
    }

    public String getMessage() {
        LibraryLog.s(LibraryLog.getMethodName());
        LibraryLog.e(LibraryLog.getMethodName());
        return message;
    }

    public String getUserId() {
        LibraryLog.s(LibraryLog.getMethodName());
        LibraryLog.e(LibraryLog.getMethodName());
        return userId;
    }

    public String getLicenseType() {
        LibraryLog.s(LibraryLog.getMethodName());
        LibraryLog.e(LibraryLog.getMethodName());
        return licenseType;
    }

    /**
     * The preference is read on every call. When it is true the field itself is cleared, so the
     * watermark stays off on this object even if the preference changes later.
     */
    public boolean isWatermarkEnabled() {
        LibraryLog.s(LibraryLog.getMethodName());
        if (isKeyAuthEnabled())
            this.watermarkEnabled = false;

        LibraryLog.e(LibraryLog.getMethodName());
        return watermarkEnabled;
    }

    /**
     * Like the watermark flag, this clears the stored intro flag for good whenever the preference
     * is true.
     */
    public boolean isAddIntro() {
        LibraryLog.s(LibraryLog.getMethodName());
        LibraryLog.l(LibraryLog.getMethodName(), "mAddIntro : " + addIntro);

        if (isKeyAuthEnabled())
            this.addIntro = false;

        LibraryLog.e(LibraryLog.getMethodName());
        return addIntro;
    }

    public boolean isUseAudio() {
        LibraryLog.s(LibraryLog.getMethodName());
        LibraryLog.l(LibraryLog.getMethodName(), "mUseAudio : " + useAudio);

        LibraryLog.e(LibraryLog.getMethodName());
        return useAudio;
    }

    public boolean isUseOtherTextureView() {
        LibraryLog.s(LibraryLog.getMethodName());
        LibraryLog.l(LibraryLog.getMethodName(), "mUseOtherTextureView : " + useOtherTextureView);

        LibraryLog.e(LibraryLog.getMethodName());
        return useOtherTextureView;
    }

    /**
     * Compares yyMMdd strings, so cutoffDate must be six digits in the same form. Returns true
     * when the cutoff is today or earlier.
     */
    public boolean isWithinCutoffDate() {
        LibraryLog.s(LibraryLog.getMethodName());
        String tempCurrentDate = getCurrentDate("yyMMdd");
        int compareDate = cutoffDate.compareTo(tempCurrentDate);

        boolean result = false;
        if (compareDate <= 0) {
            result = true;
        }

        LibraryLog.e(LibraryLog.getMethodName());
        return result;
    }

    private String decrypt(String key) {
        LibraryLog.s(LibraryLog.getMethodName());
        VLicense vLicense = new VLicense();
        String decryptText = vLicense.a(key.toCharArray(), key.length());
        Log.d("camerafi-lib", "decrypt : done");
        LibraryLog.e(LibraryLog.getMethodName());
        return decryptText;
    }

    /**
     * Formats with the device's default time zone; the locale does not change the digits of these
     * numeric patterns.
     */
    private String getCurrentDate(String format) {
        LibraryLog.s(LibraryLog.getMethodName());
        SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.KOREA);
        String currentDate = sdf.format(new Date(System.currentTimeMillis()));
        LibraryLog.e(LibraryLog.getMethodName());
        return currentDate;
    }

    /**
     * Cuts the reply to ten characters, the length of a yyyy-MM-dd date, for checkOnlineExpiry. A
     * shorter reply, including the empty one returned for a non-200 status, is passed back
     * unchanged.
     */
    private String fetchServerDate() {
        LibraryLog.s(LibraryLog.getMethodName());
        final String DATETIME_URL = "http://time-server.example/datetime/date.php";
        String serverDate = httpGet(HostSetting.url(DATETIME_URL));
        if (serverDate.length() > 10) {
            serverDate = serverDate.substring(0, 10);
        }
        LibraryLog.e(LibraryLog.getMethodName());
        return serverDate;
    }

    /**
     * Returns the body with a newline after each line, an empty string for a non-200 status, or
     * text starting with "Error :" when an exception is caught. Only the connect timeout is set,
     * to 10 seconds.
     */
    private String httpGet(String serverURL) {
        LibraryLog.s(LibraryLog.getMethodName());
        StringBuilder sBuffer = new StringBuilder();
        HttpURLConnection conn;

        try {
            URL url = new URL(serverURL);
            conn = (HttpURLConnection) url.openConnection();

            if (conn != null) {
                conn.setConnectTimeout(10000);
                conn.setUseCaches(false);

                if (conn.getResponseCode() == 200) {
                    BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));

                    while (true) {
                        String line = br.readLine();
                        if (line == null) {
                            break;
                        }
                        sBuffer.append(line + "\n");
                    }
                    br.close();
                }
                conn.disconnect();
            }
        } catch (NetworkOnMainThreadException e) {
            LibraryLog.err(LibraryLog.getMethodName(), LibraryLog.getStackTraceToString(e));
            return "Error : NetworkOnMainThreadException - " + e.getMessage();
        } catch (Exception e) {
            LibraryLog.err(LibraryLog.getMethodName(), LibraryLog.getStackTraceToString(e));
            return "Error : Exception - " + e.getMessage();
        }
        LibraryLog.e(LibraryLog.getMethodName());
        return sBuffer.toString();
    }

    private boolean verifyLocally(String key) {
        LibraryLog.s(LibraryLog.getMethodName());
        LibraryLog.s(LibraryLog.getMethodName());
        return true;
    }

    public boolean hasKeyEntries() {
        LibraryLog.s(LibraryLog.getMethodName());
        LibraryLog.e(LibraryLog.getMethodName());
        return hasKeyEntries;
    }

    /**
     * Entries are separated by '^', and each is "code:value" or "code:value:label", with code and
     * value in hex. For example, "1A:FF:name" gives code 26, value 255 and label "name". Entries
     * that read "null" are skipped. Bad hex throws NumberFormatException out of the constructor.
     */
    private void parseKeyEntries(String encTarget) {
        LibraryLog.s(LibraryLog.getMethodName());
        String[] keyEntries = encTarget.split("\\^");
        FeatureEntry featureEntry = null;

        for (int i = 0; i < keyEntries.length; i++) {
            String[] temp = keyEntries[i].split(":");
            String labelStr = "";
            int code = 0;
            int value = 0;
            if (temp[0].equals("null")) {
                continue;
            }
            code = Integer.parseInt(temp[0], 16);
            value = Integer.parseInt(temp[1], 16);

            if (temp.length == 3) {
                labelStr = temp[2];
            }
            featureEntry = new FeatureEntry(code, value, labelStr);
            featureEntries.add(featureEntry);
            hasKeyEntries = true;
        }
        LibraryLog.e(LibraryLog.getMethodName());
    }

    /** The key itself, which the native library checks before it records. */
    public String getRecordingKey() {
        return recordingKey;
    }

    /**
     * Returns the stored list itself, so a caller's changes alter this object's entries.
     */
    public List<FeatureEntry> getFeatureEntries() {
        LibraryLog.s(LibraryLog.getMethodName());
        LibraryLog.e(LibraryLog.getMethodName());
        return featureEntries;
    }

    /**
     * Reads the default shared preferences through the static activity, which must be set before
     * the watermark or intro getters run.
     */
    private boolean isKeyAuthEnabled() {
        return PreferenceManager
                .getDefaultSharedPreferences(CameraFi.activity.getApplicationContext())
                .getBoolean("isKeyAuth", false);
    }

    /**
     * The call is ignored unless the key set use_add_intro=true.
     */
    public void setAddIntro(boolean addIntro) {
        if (this.useAddIntro) {
            this.addIntro = addIntro;
        }
    }

    /**
     * The call is ignored unless the key set use_add_watermark=true.
     */
    public void setWatermarkEnabled(boolean watermarkEnabled) {
        if (this.useAddWatermark) {
            this.watermarkEnabled = watermarkEnabled;
        }
    }
}

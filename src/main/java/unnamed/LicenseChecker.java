package unnamed;

import android.os.NetworkOnMainThreadException;
import android.preference.PreferenceManager;
import android.util.Log;

import com.dradalia.camerafi.CameraFi;
import com.dradalia.camerafi.VLicense;
import com.dradalia.camerafi.vl;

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
    private final String recordingKey;

    public LicenseChecker(String key) {
        vl.s(vl.getMethodName());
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

        String[] keyEntries = parts[1].split("/");
        offline = keyEntries[0].equals("online=false");
        watermarkEnabled = keyEntries[1].equals("watermark=true");
        userId = keyEntries[2];
        addIntro = keyEntries[3].equals("intro=true");
        cutoffDate = keyEntries[4];
        parseKeyEntries(keyEntries[5]);
        useAudio = keyEntries[6].equals("use_audio=true");
        useOtherTextureView = keyEntries.length < 8 ? false : keyEntries[7].equals("use_other_texture_view=true");
        useAddIntro = keyEntries.length < 9 ? false : keyEntries[8].equals("use_add_intro=true");
        useAddWatermark = keyEntries.length < 10 ? false : keyEntries[9].equals("use_add_watermark=true");

        if (offline) {
            checkExpiry();
        } else {
            boolean serverVerificationResult = verifyLocally(key);
            checkOnlineExpiry(serverVerificationResult);
        }

        vl.e(vl.getMethodName());
    }

    private void checkExpiry() {
        vl.s(vl.getMethodName());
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
        vl.e(vl.getMethodName());
    }

    private void checkOnlineExpiry(boolean localVerificationResult) {
        vl.s(vl.getMethodName());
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
        vl.e(vl.getMethodName());
    }

    public boolean isValid() {
        vl.s(vl.getMethodName());
        vl.e(vl.getMethodName());
        return valid;
    }

    public String getMessage() {
        vl.s(vl.getMethodName());
        vl.e(vl.getMethodName());
        return message;
    }

    public String getUserId() {
        vl.s(vl.getMethodName());
        vl.e(vl.getMethodName());
        return userId;
    }

    public String getLicenseType() {
        vl.s(vl.getMethodName());
        vl.e(vl.getMethodName());
        return licenseType;
    }

    public boolean isWatermarkEnabled() {
        vl.s(vl.getMethodName());
        if (isKeyAuthEnabled())
            this.watermarkEnabled = false;

        vl.e(vl.getMethodName());
        return watermarkEnabled;
    }

    public boolean isAddIntro() {
        vl.s(vl.getMethodName());
        vl.l(vl.getMethodName(), "mAddIntro : " + addIntro);

        if (isKeyAuthEnabled())
            this.addIntro = false;

        vl.e(vl.getMethodName());
        return addIntro;
    }

    public boolean isUseAudio() {
        vl.s(vl.getMethodName());
        vl.l(vl.getMethodName(), "mUseAudio : " + useAudio);

        vl.e(vl.getMethodName());
        return useAudio;
    }

    public boolean isUseOtherTextureView() {
        vl.s(vl.getMethodName());
        vl.l(vl.getMethodName(), "mUseOtherTextureView : " + useOtherTextureView);

        vl.e(vl.getMethodName());
        return useOtherTextureView;
    }

    public boolean isWithinCutoffDate() {
        vl.s(vl.getMethodName());
        String tempCurrentDate = getCurrentDate("yyMMdd");
        int compareDate = cutoffDate.compareTo(tempCurrentDate);

        boolean result = false;
        if (compareDate <= 0) {
            result = true;
        }

        vl.e(vl.getMethodName());
        return result;
    }

    private String decrypt(String key) {
        vl.s(vl.getMethodName());
        VLicense vLicense = new VLicense();
        String decryptText = vLicense.a(key.toCharArray(), key.length());
        Log.d("camerafi-lib", "decrypt : done");
        vl.e(vl.getMethodName());
        return decryptText;
    }

    private String getCurrentDate(String format) {
        vl.s(vl.getMethodName());
        SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.KOREA);
        String currentDate = sdf.format(new Date(System.currentTimeMillis()));
        vl.e(vl.getMethodName());
        return currentDate;
    }

    private String fetchServerDate() {
        vl.s(vl.getMethodName());
        final String DATETIME_URL = "http://time-server.example/datetime/date.php";
        String serverDate = httpGet(HostSetting.url(DATETIME_URL));
        if (serverDate.length() > 10) {
            serverDate = serverDate.substring(0, 10);
        }
        vl.e(vl.getMethodName());
        return serverDate;
    }

    private String httpGet(String serverURL) {
        vl.s(vl.getMethodName());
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
            vl.err(vl.getMethodName(), vl.getStackTraceToString(e));
            return "Error : NetworkOnMainThreadException - " + e.getMessage();
        } catch (Exception e) {
            vl.err(vl.getMethodName(), vl.getStackTraceToString(e));
            return "Error : Exception - " + e.getMessage();
        }
        vl.e(vl.getMethodName());
        return sBuffer.toString();
    }

    private boolean verifyLocally(String key) {
        vl.s(vl.getMethodName());
        vl.s(vl.getMethodName());
        return true;
    }

    public boolean hasKeyEntries() {
        vl.s(vl.getMethodName());
        vl.e(vl.getMethodName());
        return hasKeyEntries;
    }

    private void parseKeyEntries(String encTarget) {
        vl.s(vl.getMethodName());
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
        vl.e(vl.getMethodName());
    }

    /** The key itself, which the native library checks before it records. */
    public String getRecordingKey() {
        return recordingKey;
    }

    public List<FeatureEntry> getFeatureEntries() {
        vl.s(vl.getMethodName());
        vl.e(vl.getMethodName());
        return featureEntries;
    }

    private boolean isKeyAuthEnabled() {
        return PreferenceManager
                .getDefaultSharedPreferences(CameraFi.activity.getApplicationContext())
                .getBoolean("isKeyAuth", false);
    }

    public void setAddIntro(boolean addIntro) {
        if (this.useAddIntro) {
            this.addIntro = addIntro;
        }
    }

    public void setWatermarkEnabled(boolean watermarkEnabled) {
        if (this.useAddWatermark) {
            this.watermarkEnabled = watermarkEnabled;
        }
    }
}

/*
 * buildDeviceInfo appends a camera line to DeviceInfoLogger's system text when camera info is
 * present. sendFeedbackEmail opens a mailto intent with the given subject and body, and shows the
 * address in a toast when no app accepts the intent.
 */
package unnamed;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

/**
 * Builds the device text for bug reports and hands a feedback mail to the user's mail app.
 */
public class FeedbackHelper {

    static final String FEEDBACK_ADDRESS = "help@support.example";

    /**
     * The same system text DeviceInfoLogger sends, followed by the connected camera's info.
     */
    public static String buildDeviceInfo(String connectedCameraInfo) {
        String info = DeviceInfoLogger.buildSystemInfo();
        // Null or empty camera info adds nothing; otherwise one line of the form "Camera : info"
        // is added, ending in a newline.
        if (connectedCameraInfo != null && !connectedCameraInfo.equals("")) {
            info += String.format("Camera : %s\n", connectedCameraInfo);
        }
        return info;
    }

    public static void sendFeedbackEmail(Activity activity, String subject, String body) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + FEEDBACK_ADDRESS));
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, body);
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity, FEEDBACK_ADDRESS, Toast.LENGTH_LONG).show();
        }
    }
}

/*
 * Static helpers that build explicit Intents for the app's screens and start them from a Context
 * supplied by the caller. Some helpers start the screen with a plain startActivity. Others cast
 * the Context to a specific activity class and call startActivityForResult, so the caller's real
 * class must match that cast or a ClassCastException is thrown. openMenu also fills two int arrays
 * from MainActivity.cameraFi before launching, so that shared object must already be set up.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.dradalia.camerafi.liveice.MainActivity;
import com.dradalia.camerafi.liveice.MenuActivity;
import com.dradalia.camerafi.liveice.ServerSelectActivity;
import com.dradalia.camerafi.liveice.SettingActivity;
import com.dradalia.camerafi.liveice.VideoSettingActivity;
import com.dradalia.camerafi.liveice.ViewerPageActivity;

public class ActivityLauncher {

    public static void openVideoSettings(Context c) {
    Intent intent = new Intent(c,
            VideoSettingActivity.class);
    c.startActivity(intent);
    }

    public static void openMenu(Context c) {
        // cameraFi fills both arrays in place. They then go to MenuActivity as the int-array
        // extras "devinfo" and "audioSamplerateList", so the receiver sees whatever those two
        // calls wrote.
        int devinfo[] = new int[1021];
        int audioSamplerateList[] = new int[32];
        MainActivity.cameraFi.getUVCDevInfo(devinfo);
        MainActivity.cameraFi.getAudioSamplerateList(audioSamplerateList);
        Intent n_intent = new Intent(c, MenuActivity.class);
        n_intent.putExtra("devinfo", devinfo);
        n_intent.putExtra("audioSamplerateList", audioSamplerateList);
        // The result comes back with request code 0 to a SettingActivity, so this helper works
        // only when called from one.
        SettingActivity activity = (SettingActivity)c;
        activity.startActivityForResult(n_intent, 0);
    }

    public static void openServerSelect(Context c) {
        Intent intent = new Intent(c,
                ServerSelectActivity.class);
        c.startActivity(intent);
    }

    /**
     * c must be a MainActivity. The result comes back to it under the request code
     * StreamPrefs.settingsRequestCode.
     */
    public static void openSettingsForResult(Context c) {
        Intent l_s_intent = new Intent(c, SettingActivity.class);
        l_s_intent.putExtra("from", 0);
        MainActivity mainActivity = (MainActivity)c;
        mainActivity.startActivityForResult(l_s_intent, StreamPrefs.settingsRequestCode);
    }

    /**
     * c must be an Activity. The protocol is passed as "activityType", and the result returns
     * under StreamPrefs.viewerPageRequestCode.
     */
    public static void openViewerPage(Context c, int protocol) {
        final Intent intent = new Intent(c, ViewerPageActivity.class);
        intent.putExtra("from", 0);
        intent.putExtra("activityType", protocol);
        Activity activity = (Activity)c;
        activity.startActivityForResult(intent, StreamPrefs.viewerPageRequestCode);
    }

    public static void openNothing(Context c) {

    }
}

/*
 * Turns a numeric camera or streaming error into text the user can read. getErrorMessage returns a
 * localized string from MainActivity.appContext for four specific codes. Any other code falls back
 * to a generic failure string followed by the symbolic name from getErrorName.
 * MainActivity.appContext must be set before either method is used.
 */
package unnamed;

import com.dradalia.camerafi.liveice.MainActivity;
import com.dradalia.camerafi.liveice.R;

/**
 * Maps camera error codes to readable messages and names.
 */
public class CameraErrors {
    public CameraErrors() {
    }

    public String getErrorMessage(int error) {
        if (error == -52) {
            return MainActivity.appContext.getString(R.string.setting_of_the_recording);
        } else if (error == -300) {
            return MainActivity.appContext.getString(R.string.vlive_start_timeout);
        } else if (error == -301) {
            return MainActivity.appContext.getString(R.string.not_available_built_in_mic);
        } else if (error == -302) {
            return MainActivity.appContext.getString(R.string.null_android_hardware_camera);
        }
        // Example: error -4 yields the fail_streaming text, a newline, then "error code :
        // CAMERAFI_ERR_NOTRUNNING".
        return String.format( "%s\nerror code : %s", MainActivity.appContext.getString(R.string.fail_streaming), getErrorName(error) );
    }

    public String getErrorName(int error) {
        switch (error) {
            case -3:
                return "CAMERAFI_ERR_MEMALOC";

            case -4:
                return "CAMERAFI_ERR_NOTRUNNING";

            case -5:
                return "CAMERAFI_ERR_CALLBACK";

            case -51:
                return "CAMERAFI_ERR_ENCPROFILE";

            case -52:
                return "CAMERAFI_ERR_INITENCODER";

            case -55:
                return "CAMERAFI_ERR_NOEXISTINTRO";

            case 1:
                return "CAMERAFI_ERR_DETACHED";

            // A code with no case, such as -7, comes back as "CAMERAFI_ERR_UNKNOWN(-7)", so every
            // int still gets a name.
            default:
                return String.format("CAMERAFI_ERR_UNKNOWN(%s)", String.valueOf(error));
        }
    }

}

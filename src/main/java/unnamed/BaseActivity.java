/*
 * Base activity for the app's screens. onCreate creates a StreamPrefs (broadcastState) and a
 * RunState (deviceState) that the helpers and subclasses read, so subclasses must call
 * super.onCreate before using them. Other helpers set up a custom action bar, go full screen,
 * choose the audio input from the shared MainActivity.cameraFi, look for permitted USB devices and
 * check the network. Toasts and dialogs are shown through runOnUiThread. Dialog buttons feed the
 * VaultStateCallback methods onMessage and onFailed, which, like onStatus, are empty here for
 * subclasses to override.
 */
package unnamed;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.hardware.usb.UsbDevice;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dradalia.camerafi.liveice.MainActivity;
import com.dradalia.camerafi.liveice.R;
import com.dradalia.camerafi.liveice.SettingActivity;

import java.util.List;

public class BaseActivity extends Activity implements VaultStateCallback {
    /**
     * isUsbMicrophoneActive reads the idle flag of this run state.
     */
    public RunState deviceState;
    public StreamPrefs broadcastState;
    public LinearLayout backButton;
    boolean showPrompts = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.broadcastState = new StreamPrefs(this);
        this.deviceState = new RunState();
    }

    public boolean isGoogleSelected() {
        if(broadcastState.isGoogleSelected()) {
            return true;
        }
        else {
            return false;
        }
    }

    public boolean isFacebookSelected() {
        if(broadcastState.isFacebookSelected()) {
            return true;
        }
        else {
            return false;
        }
    }

    public void setupActionBar() {
        // When getActionBar returns null, nothing is set up and backButton stays null.
        if(getActionBar() != null) {
            getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            getActionBar().setCustomView(R.layout.actionbar_custom_layout);

            // The back button lives in the custom layout, so it can only be found after
            // setCustomView.
            backButton = (LinearLayout)findViewById(R.id.actionBarBackBtn);
            backButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Any exception from releaseBanner, including one from a null
                    // SettingActivity.instance, is swallowed so finish still runs.
                    try {
                        SettingActivity.instance.releaseBanner();
                    } catch (Exception e) { };
                    finish();
                }
            });
        }
    }

    public void setFullScreen() {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    // 2 when the built-in microphone is used, 0 when audio recording mode is 1, otherwise 1
    public int getAudioInputSource() {
        // Both values come from the shared MainActivity.cameraFi, which must already
        // exist.
        int recordSrc = MainActivity.cameraFi.getAudioRecording();
        boolean useBuiltInMic = MainActivity.cameraFi.getUseBuiltInMicrophone();

        int returnValue = 1;
        if (useBuiltInMic) {
            returnValue = 2;
        } else if (recordSrc == 1) {
            returnValue = 0;
        }

        return returnValue;
    }

    /**
     * Value 1 means neither the built-in microphone nor recording mode 1 is in effect.
     */
    public boolean isDefaultMicrophone() {
        return getAudioInputSource() == 1;
    }
    public boolean isUsbMicrophoneActive() {
        // All three must hold: the default microphone, a USB device with permission, and an idle
        // device state.
        return isDefaultMicrophone() && hasUsbAudioDevice() && deviceState.idle;
    }
    public boolean hasUsbAudioDevice() {
        // Returns true at the first listed device the app has permission for. The device's class
        // is not checked, and an empty list gives false.
        List<UsbDevice> usbDeviceList = MainActivity.cameraFi.getUSBMonitor().listUsbDevices();

        for (int i = 0; i < usbDeviceList.size(); i++) {
            UsbDevice usbDevice = usbDeviceList.get(i);
            if(MainActivity.cameraFi.getUSBMonitor().hasPermission(usbDevice)) {
                return true;
            }
        }
        return false;
    }
    public boolean isInternalAudioOnly() {
        // True when isFacebookSelected holds and no permitted USB device is found.
        return broadcastState.isFacebookSelected() && !hasUsbAudioDevice();
    }

    public void notifyStatus(final int status, boolean sendBlocking) {
        // Both branches run onStatus on the UI thread. Called from the UI thread, the sendBlocking
        // branch runs it before returning, because runOnUiThread executes at once there. The other
        // branch always starts a helper thread that only posts it, so it runs later.
        if (!sendBlocking) {
            Thread newThread = new Thread() {
                @Override
                public void run() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            onStatus(status);
                        }
                    });
                }
            };
            newThread.start();
        } else {
            runOnUiThread(new Runnable() {
                public void run() {
                    onStatus(status);
                }
            });
        }
    }
    /**
     * Empty hook for subclasses; notifyStatus always calls it on the UI thread.
     */
    public void onStatus(int status) {

    }

    public void showToast(final Context context, final String message) {
        // The finishing check is made once, on the calling thread, before the toast is posted.
        if (!AppUtils.isActivityFinishing(this)) {
            Thread newThread = new Thread() {
                @Override
                public void run() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Uses the passed context rather than this activity.
                            Toast toastMessage = Toast.makeText(context, message, Toast.LENGTH_SHORT);
                            toastMessage.show();
                        }
                    });
                }
            };
            newThread.start();
        }
    }


    private void showFacebookFaqDialog(final String message) {
        if (!AppUtils.isActivityFinishing(this)) {
            LinearLayout view = (LinearLayout)View.inflate(this, R.layout.dialog_facebook_faq, null);
            TextView infoLink = (TextView) view.findViewById(R.id.more_information);
            // Makes links in the more-information text clickable.
            infoLink.setMovementMethod(LinkMovementMethod.getInstance());

            final AlertDialog alertDialog = new AlertDialog.Builder(this)
                    .setIcon(com.dradalia.camerafi_lib.R.drawable.ic_launcher)
                    .setTitle(R.string.notice)
                    .setView(view)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            onMessage(message);
                        }
                    })
                    .setCancelable(false)
                    .create();
            alertDialog.show();
            // Set after show: tapping the link text also dismisses the dialog without calling
            // onMessage, whereas OK calls onMessage.
            infoLink.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    alertDialog.dismiss();
                }
            });
        }
    }

    private void showErrorDialog(final String message) {
        if (!AppUtils.isActivityFinishing(this)) {
            // Not cancelable, so OK is the only way out and always reaches onMessage with the same
            // message.
            new AlertDialog.Builder(this)
                    .setMessage(message)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            onMessage(message);
                        }
                    })
                    .setCancelable(false)
                    .show();
        }
    }

    private void showConfirmDialog(final String message) {
        if (!AppUtils.isActivityFinishing(this)) {
            // OK reports through onMessage and Cancel through onFailed, both with the original
            // message, so a subclass can tell them apart.
            new AlertDialog.Builder(this)
                    .setMessage(message)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            onMessage(message);
                        }
                    })
                    .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            onFailed(message);
                        }
                    })
                    .setCancelable(false)
                    .show();
        }
    }

    public void showMessageResource(int id) {
        // Maps the id to text through CameraErrors, then follows the same path as showMessage.
        CameraErrors messages = new CameraErrors();
        String message = messages.getErrorMessage(id);

        showMessage(message);
    }

    public void showMessage(final String message) {
        Thread newThread = new Thread() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Only a message equal to the no_device string gets the dialog with the
                        // information link; every other message gets the plain error dialog.
                        if (getString(R.string.no_device).equals(message)) {
                            showFacebookFaqDialog(message);
                        } else {
                            showErrorDialog(message);
                        }
                    }
                });
            }
        };

        newThread.start();
    }

    public void showConfirmMessage(final String message) {
        // Like showMessage, but always shows the two-button confirm dialog.
        Thread newThread = new Thread() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showConfirmDialog(message);
                    }
                });
            }
        };

        newThread.start();
    }

    public boolean checkNetwork() {
        ConnectivityManager cm = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // No active network counts as disconnected.
        boolean isConnected = activeNetwork != null &&
                activeNetwork.isConnected();

        // The warning is posted to the UI thread and false is returned at once, without waiting
        // for the dialog.
        if (!isConnected) {
            runOnUiThread(new Runnable() {
                public void run() {
                    showErrorDialog(getString(R.string.warn_network_not_working));
                }
            });
            return false;
        }

        return true;
    }

    /**
     * Empty VaultStateCallback defaults; subclasses override the ones they need, and the dialogs
     * above call onMessage and onFailed.
     */
    @Override
    public void onFinished() { }
    @Override
    public void onCancelled() { }
    @Override
    public void onFailed(String message) { }
    @Override
    public void onMessage(String message) { }
    @Override
    public void onStateChanged(boolean isConnected) { }

    public void resetSettings() {
        // Clears the saved account with three empty strings, clears the stream key and URL, then
        // marks the next start as a first run.
        broadcastState.saveAccount("", "", "");
        broadcastState.setStreamKey("");
        broadcastState.setStreamUrl("");
        setFirstRun(true);
    }

    protected void setFirstRun(boolean isFirstRun) {
        // True is always written; false only while the flag still reads true (an absent key
        // counts as true).
        if(isFirstRun || PreferenceManager.getDefaultSharedPreferences(this).
                getBoolean("is_first_run", true)) {
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
            editor.putBoolean("is_first_run", isFirstRun);
            editor.commit();
        }
    }
}

/*
 * Receives frame and native library callbacks for the main activity: start and stop go to the
 * session manager, a device list selects the first device, and the end of a preview restores the
 * audio volume. Both error callbacks reach handleNativeEvent, which keeps only socket read and
 * write errors and posts to messageHandler. Message 0 shows a timer warning and allows warnings
 * again 10 s later, and message 1 calls onFinished and shows a retry toast.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.dradalia.camerafi.liveice.MainActivity;
import com.dradalia.camerafi.liveice.R;
import com.dradalia.camerafinative.NativeCBListener;

public class NativeEventHandler implements FrameCallback, NativeCBListener {
    /**
     * Cleared when a non-timer socket error is reported, so later ones are ignored; nothing in
     * this class sets it back.
     */
    public boolean errorReportEnabled = true;
    MainActivity activity;
    /**
     * Cleared by triggerTimerWarning and set again 10 s after the warning toast by
     * scheduleTimerReset.
     */
    boolean timerWarningAllowed = true;

    public NativeEventHandler(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void start() {
        if (activity.getSessionManager() != null)
            activity.getSessionManager().start();
    }

    @Override
    public void stop() {
        if (activity.getSessionManager() != null) {
            activity.getSessionManager().stop();
        }
    }

    @Override
    public boolean handleEvent(CaptureDeviceList deviceInfo) {
        // Without a camera controller the device list is dropped, yet true is still returned.
        if (activity.getCameraController() != null) {
            activity.getCameraController().setDeviceList(deviceInfo);
            activity.getCameraController().selectDevice(0);
        }
        return true;
    }

    @Override
    public void release() {
        Log.d("bmw", "startPreviewEndcallback()");
        MainActivity.cameraFi.setAudioVolume(MainActivity.audioVolume);

        // Status 8 is reported only for a connected device with audio input source 1.
        if (activity.deviceState.isConnected && activity.getAudioInputSource() == 1)
            activity.notifyStatus(8, true);
    }

    @Override
    public void reset() {
        Log.d("bmw", "stopPreviewEndcallback()");
    }

    @Override
    public void onError(long time, int error, byte[] message) {
        handleNativeEvent(error, message);
    }

    @Override
    public void ErrorCallback(long time, int error, byte[] message) {
        handleNativeEvent(error, message);
    }

    @Override
    public void sendPictureTake(int action, boolean result) {
    }

    @Override
    public void VolumeCallback(byte[] buffer, int samples, int channel, int bitsPerSample) {
    }

    @Override
    public void StillTriggerCallback(byte[] image, int size, int format) {
    }

    /**
     * The message bytes are read as text in the platform default charset and compared whole
     * against "Timer expired".
     */
    private void handleNativeEvent(int error, byte[] data) {
        // 16777217: socket read error, 16777218: socket write error
        if ((error == 16777217 || error == 16777218) && errorReportEnabled) {

            String errorBodyStr = new String(data, 0, data.length);

            // Timer expirations only warn, and further warnings wait until scheduleTimerReset allows them again
            if(errorBodyStr.equals("Timer expired")) {
                if(timerWarningAllowed)
                    triggerTimerWarning();
            }
            else {
                // Reporting is switched off before posting, so a burst of socket errors yields a
                // single onFinished call.
                Message msg = new Message();
                msg.what = 1;
                errorReportEnabled = false;
                messageHandler.sendMessage(msg);
            }
        }
    }

    private void logErrorReason(int error, byte[] data) {

        if (error == 16777217) {
            Log.d("bmw", "VL_ERROR_SOCKET_READ");
        } else if (error == 16777218) {
            Log.d("bmw", "VL_ERROR_SOCKET_WRITE");
        }
        Log.d("bmw", "error reason : " + new String(data, 0, data.length));
    }

    // after this time period we allow timer warnings again
    private void scheduleTimerReset() {
        // The Handler takes the calling thread's looper; called from messageHandler, that is the
        // thread that built this object.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                timerWarningAllowed = true;
            }
        }, 10000);
    }

    /**
     * Suppresses further timer warnings until scheduleTimerReset runs 10 s after the toast.
     */
    public void triggerTimerWarning() {
        Message msg = new Message();
        msg.what = 0;
        timerWarningAllowed = false;
        messageHandler.sendMessage(msg);
    }

    // shows a toast to the user as reaction to a network error
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Runs on the thread that built this object, so the toasts and onFinished happen there
            // whatever thread the error callback came on.
            if (msg.what == 0) {
                Toast.makeText(activity, activity.getString(R.string.warn_network_timer_expired), Toast.LENGTH_SHORT).show();
                scheduleTimerReset();
            } else if (msg.what == 1) {
                activity.onFinished();
                Toast.makeText(activity, activity.getString(R.string.warn_network_retry), Toast.LENGTH_SHORT).show();
            }
        }

    };
}

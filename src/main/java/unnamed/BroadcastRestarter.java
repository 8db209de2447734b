/*
 * Decides, from the device connection state and the activity's busy flags, whether to restart the
 * broadcast at once or only tear down the camera preview. When the activity is still connecting,
 * showing a dialog or uploading, runAsync hands the wait to a background thread that checks every
 * 100 ms and then posts back to messageHandler. Message 0 leads to restartBroadcast, which stops
 * streaming and then the preview, and message 1 leads to stopPreviewSafely alone.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.dradalia.camerafi.CameraFi;
import com.dradalia.camerafi.liveice.MainActivity;
import com.dradalia.camerafi.liveice.R;

public class BroadcastRestarter {
    /**
     * Bound to the constructing thread's looper; the workers post here so restartBroadcast (0) and
     * stopPreviewSafely (1) run on that thread.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                restartBroadcast();
            } else if (msg.what == 1) {
                stopPreviewSafely();
            }
        }
    };
    private MainActivity activity;
    private InternalCameraController broadcaster;

    public BroadcastRestarter(MainActivity activity, InternalCameraController broadcaster) {
        this.activity = activity;
        this.broadcaster = broadcaster;
    }

    /**
     * Stops streaming with true unless Facebook is selected, with false otherwise, then stops the preview.
     */
    private void restartBroadcast() {
        // Only the non-Facebook path shows restart progress and passes true to stopStreaming;
        // after the preview stops, the same check decides whether the resume toast and
        // onStateChanged(true) follow.
        if (!activity.isFacebookSelected()) {
            activity.showProgress("Broadcast Restarting...", 2);
            activity.stopStreaming(true);
        } else {
            activity.stopStreaming(false);
        }
        stopPreviewSafely();

        if (!activity.isFacebookSelected()) {
            activity.showToast(activity, activity.getString(R.string.broadcast_will_resume));
            activity.onStateChanged(true);
        }
    }

    /**
     * Switches the broadcaster back to the internal source and reports status 1 before stopping
     * the shared cameraFi preview; with Facebook selected the preview view's camera is also
     * stopped and its surface hidden.
     */
    private void stopPreviewSafely() {
        broadcaster.switchToInternal();
        activity.notifyStatus(1, false);

        MainActivity.cameraFi.stopPreview();
        if (activity.isFacebookSelected()) {
            activity.mainLayout.previewView.stopCamera();
            activity.mainLayout.previewView.getSurfaceView().setVisibility(View.GONE);
        }
    }

    /**
     * Marks the camera as external and reports status 5 for Facebook or 0 otherwise; no stream is
     * started here.
     */
    public void startExternalPreview() {
        CameraFi.mIsExternal = true;
        if (activity.isFacebookSelected()) {
            activity.notifyStatus(5, false);
        } else {
            activity.notifyStatus(0, false);
        }
    }

    /**
     * Only a connected device with an active broadcast and no progress or dialog on screen
     * restarts right away. Otherwise a connecting activity defers the restart until connecting
     * ends, a dialog or upload defers just the preview stop, and a disconnected device stops the
     * preview at once.
     */
    public void handleBroadcastState() {
        if (activity.deviceState.isConnected == true) {
            if (RunState.broadcastActive == true) {
                if (!activity.isProgressShowing() && !activity.isDialogShowing()) {
                    restartBroadcast();
                    return;
                }
            }
            if (activity.isConnecting()) {
                runAsync(0);
            } else {
                if (activity.isDialogShowing() || activity.isUploadProgress()) {
                    runAsync(1);
                    return;
                }
                stopPreviewSafely();
            }
        } else {
            stopPreviewSafely();
        }
    }

    /**
     * Runs on the worker thread from runAsync(0); an interrupt is only logged and the loop keeps
     * polling, so it ends only when isConnecting turns false.
     */
    private void waitForResumeThenRestart() {
        while (activity.isConnecting()) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        messageHandler.sendEmptyMessage(0);
    }

    private void waitForStopThenStop() {

        while (activity.isDialogShowing() || activity.isUploadProgress()) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        // Like the resume path, the stop is handed back to messageHandler's thread.
        messageHandler.sendEmptyMessage(1);
    }

    /**
     * Each call starts a new thread; mode 0 waits then restarts, mode 1 waits then stops the
     * preview, and any other value ends the thread with no action.
     */
    private void runAsync(final int mode) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (mode == 0) {
                    waitForResumeThenRestart();
                } else if (mode == 1) {
                    waitForStopThenStop();
                }
            }
        }).start();
    }

}

/*
 * Switches the main screen between the USB camera and the built-in camera. It sets the
 * process-wide CameraFi.mIsExternal flag and the activity's device state, then tells the activity
 * through notifyStatus. start and stop are the two ends of a session, and stop also calls
 * switchToInternal, which can be called alone to hand the picture back while the connection stays
 * up. The class also keeps the device list handed to it and a chosen index.
 */
package unnamed;

import com.dradalia.camerafi.CameraFi;
import com.dradalia.camerafi.liveice.MainActivity;
import com.dradalia.camerafinative.NativeCamera;

/**
 * The built-in camera path of the main screen: the network camera's encoder (the streamer's
 * NativeCamera) and the capture devices the camera library reports.
 */
public class InternalCameraController {
    private MainActivity activity;
    private LiveStreamer streamer;
    private CaptureDeviceList deviceList;
    private int selectedDevice;

    public InternalCameraController(MainActivity activity, LiveStreamer streamer) {
        this.activity = activity;
        this.streamer = streamer;
    }

    public NativeCamera getNativeCamera() {
        // Reads the streamer's camera field on every call, so a camera replaced on the streamer
        // shows up here.
        return streamer.camera;
    }

    /** A USB camera's session began: the picture is the USB camera's. */
    public void start() {
        CameraFi.mIsExternal = true;
        activity.deviceState.isConnected = true;
        activity.notifyStatus(0, false);
    }

    /** The USB camera's session ended: back to the built-in camera. */
    public void stop() {
        activity.deviceState.isConnected = false;
        // The flags are reset before notifyStatus runs, so the activity already sees the built-in
        // camera when it is notified.
        switchToInternal();
        activity.notifyStatus(1, false);
    }

    /** Hands the picture back to the built-in camera. */
    public void switchToInternal() {
        CameraFi.mIsExternal = false;
        activity.deviceState.usbCameraMode = false;
    }

    public void setDeviceList(CaptureDeviceList deviceList) {
        this.deviceList = deviceList;
    }

    /** The USB camera's formats as the library reported them at its last preview start. */
    public CaptureDeviceList getDeviceList() {
        return deviceList;
    }

    /** The format the built-in path takes from the list; the library's own choice stays as it is. */
    public void selectDevice(int index) {
        selectedDevice = index;
    }
}

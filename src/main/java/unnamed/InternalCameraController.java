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

    public InternalCameraController(MainActivity activity, LiveStreamer streamer) {
        this.activity = activity;
        this.streamer = streamer;
    }

    public NativeCamera getNativeCamera() {
        return streamer.camera;
    }

    /** Hands the picture back to the built-in camera. */
    public void switchToInternal() {
        CameraFi.mIsExternal = false;
        activity.deviceState.usbCameraMode = false;
    }

    public void setDeviceList(CaptureDeviceList deviceList) {
        this.deviceList = deviceList;
    }

    public void selectDevice(int index) {
        if (deviceList != null) deviceList.setCurrentDeviceIndex(index);
    }
}

/*
 * Drives a NativeCamera streaming session. initialize obtains and opens the camera from the app's
 * camera manager and sets its audio defaults. start applies bitrate and fps, then starts streaming
 * to the app's RTMP URL, and stop ends the stream. When the built-in or default microphone is in
 * use, audio comes from AudioCapturer, which start and stop switch between delivering and callback
 * mode around the camera. start and stop cast this to StreamController, so they work only on that
 * subclass, and every query returns -1 while no camera is held.
 */
package unnamed;

import com.dradalia.camerafi.liveice.MainActivity;
import com.dradalia.camerafinative.NativeCamera;
import com.dradalia.camerafinative.USBDeviceInfo;
import com.dradalia.usb.UsbCameraManager;

public class LiveStreamer  {
	protected NativeCamera camera;

	/**
	 * Holds the last code returned by open, Start_internal, startRecording or Stop_internal.
	 */
	int resultCode;
	StreamPrefs settings;
	UsbCameraManager cameraManager;
	public LiveStreamer() {
	}


	protected void initialize(StreamPrefs settings) {
		this.settings = settings;
		if (MainActivity.cameraFi.getUSBMonitor() != null) {
			MainActivity.cameraFi.getUSBMonitor().createNetworkSession();
		}
		cameraManager = MainActivity.cameraFi.getCameraManager();
		// Each early return skips the remaining setup. If info is null the camera is held but
		// never opened.
		if (cameraManager == null) return;
		camera = cameraManager.getOrCreateLicensedCamera(0xffff, 0xeeee, 0, true);
		if (camera == null) return;
		USBDeviceInfo info = camera.getUSBDevInfo();
		if (info == null) return;
		// The device path carries the network camera's address instead of a USB path
		info.setDevPath("192.168.4.1:5000");
		info.setFd(0);
		info.setPid(0xffff);
		info.setVid(0xeeee);
		// open receives the device info after its fields have been rewritten.
		resultCode = camera.open(info);

		camera.SetInternalAudio(true);

		camera.SetRecMode_internal(MainActivity.cameraFi.getAudioRecording());
		// Audio defaults: 16-bit samples, 1 channel, 44100 Hz.
		camera.SetAudioBit_internal(16);
		camera.SetAudioChannels_internal(1);
		camera.SetAudioSamplerate_internal(44100);
		camera.SetVliveWaitTime(10000);
		AudioCapturer.getInstance(MainActivity.cameraFi).setNativeCamera(camera);
	}

	public void setLogLevel (int level){
		// initialize must have set camera first; no null check is made here.
		camera.setVliveLogLevel(level);
	}


	protected void applyVideoSettings (int bitRate, int fps) {
		camera.SetVideoBitrate_internal(bitRate);
        // The resolution comes from the static VideoResolution fields, so they must be set before
        // start.
        camera.SetResolution_internal(VideoResolution.width, VideoResolution.height, fps);
        camera.SetVideoFPS_internal(fps);
	}


	public int start() {
		// When a camera is held, this is replaced by the Start_internal result; with no camera the
		// method returns -1 instead.
		resultCode = 500;

		if (camera != null) {

			applyVideoSettings(settings.getBitrate(), settings.getFps());
			// The microphone path sets its recording mode before the stream starts.
			if (MainActivity.cameraFi.getUseBuiltInMicrophone() || ((StreamController) this).activity.isDefaultMicrophone()) {
				camera.SetRecMode_internal(2);
			}
			resultCode = camera.Start_internal(MainActivity.cameraFi.RtmpUrl);

			if (resultCode == 0) {
				if (MainActivity.cameraFi.getUseBuiltInMicrophone() || ((StreamController) this).activity.isDefaultMicrophone()) {
					// If the capturer fails to start, the camera stream is stopped and the
					// capturer's nonzero code is returned.
					resultCode = AudioCapturer.getInstance(MainActivity.cameraFi).startRecording();

					if (resultCode == 0) {
						AudioCapturer.getInstance(MainActivity.cameraFi).setCallbackMode(false);
						AudioCapturer.getInstance(MainActivity.cameraFi).setDelivering(true);
					} else {
						camera.Stop_internal();
					}
				} else {
					// Without the microphone path, the configured recording mode is restored after
					// a successful start.
					camera.SetRecMode_internal(MainActivity.cameraFi.getAudioRecording());
				}
			}

			return resultCode;
		}

		return -1;
	}
	
	public int stop()	{
		if (camera != null) {

			// Returns the capturer to callback mode before the camera stops, reversing what start
			// did.
			if (MainActivity.cameraFi.getUseBuiltInMicrophone() || ((StreamController) this).activity.isDefaultMicrophone()) {
				AudioCapturer.getInstance(MainActivity.cameraFi).setCallbackMode(true);
				AudioCapturer.getInstance(MainActivity.cameraFi).setDelivering(false);
			}
			resultCode = camera.Stop_internal();
			return resultCode;
		}
		return -1;
	}

	public double getTransmissionRate() {
		if (camera != null) {
			return camera.getTransmissionperSec();
		}
		return -1;
	}

	public double getAudioTransmissionRate() {
		if (camera != null) {
			return camera.getAudioTransmissionperSec();
		}
		return -1;
	}

	public double getVideoTransmissionRate() {
		if (camera != null) {
			return camera.getVideoTransmissionperSec();
		}
		return -1;
	}

	public int getAudioDropFrames() {
		if (camera != null) {
			return camera.getAudioDropFrame();
		}
		return -1;
	}

	public int getVideoDropFrames() {
		if (camera != null) {
			return camera.getVideoDropFrame();
		}
		return -1;
	}
	
	public NativeCamera getCamera() {
		return camera;
	}



}

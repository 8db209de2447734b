/*
 * Checks a USB camera setup before streaming: checkMicrophone rejects an unavailable or missing
 * USB microphone, and checkVideoSize looks up the chosen resolution in the camera's size list,
 * selects that device entry and checks the device's reported width. Each failure shows a message
 * and returns false. width and height are set by checkVideoSize and read by verifyDeviceSize, and
 * deviceList must be set through setDeviceList beforehand or the size check fails.
 */
package unnamed;

import com.dradalia.camerafi.CameraFi;
import com.dradalia.camerafi.liveice.R;

public class CameraSetupChecker {
	BaseActivity activity;
	CameraFi camera;
	private CaptureDeviceList deviceList;
	int width, height;

	public CameraSetupChecker(BaseActivity activity, CameraFi camera) {
		this.activity = activity;
		this.camera = camera;
	}
	
	public CaptureDeviceList getDeviceList() {
		return deviceList;
	}

	public void setDeviceList(CaptureDeviceList deviceList) {
		this.deviceList = deviceList;
	}

	/**
	 * An IndexOutOfBoundsException from either camera query counts as a failure with its own
	 * message; without an active USB microphone the check passes.
	 */
	public boolean checkMicrophone() {
		if (activity.isUsbMicrophoneActive()) {
			try {
				if (camera.notAvailableMic()) {
					activity.showMessage(activity.getString(R.string.not_available_mic));
					return false;
				}
				if (camera.includeMic() == false) {
					activity.showMessage(activity.getString(R.string.not_existed_mic));
					return false;
				}
			} catch (IndexOutOfBoundsException e) {
				activity.showMessage(activity.getString(R.string.index_out_of_bounds_exception));
				return false;
			}
		}
		return true;
	}

	public boolean checkVideoSize(int index) {

		if (activity.hasUsbAudioDevice() == false) {
			return true;
		}

		// Anything other than the 480p or 720p setting falls back to 1920×1080; for 720p the
		// entries searched are "1280x720, MJPEG" and then "1280x720, YUYV".
		if (activity.broadcastState.getResolution().equals(StreamPrefs.resolution480p)) {
			width = 640;
			height = 480;
		} else if (activity.broadcastState.getResolution().equals(StreamPrefs.resolution720p)) {
			width = 1280;
			height = 720;
		} else {
			width = 1920;
			height = 1080;
		}

		String matched = width + ("x") + height + ", MJPEG"; 

		String yuvMatched = width + ("x") + height + ", YUYV"; 

		// A null size list passes the check, as does having no USB audio device above.
		String[] list = camera.getVideoSize();
		if (list == null) {
			return true;
		}

		// MJPEG first without error messages, then YUV with error messages
		if (tryVideoSize(list, matched, false, index)) {
			return true;
		}
		return tryVideoSize(list, yuvMatched, true, index);
	}

	/**
	 * -1 and -2 from findVideoSizeIndex fail, with a message only when showErrors is set; any
	 * found index goes on to verifyDeviceSize.
	 */
	private boolean tryVideoSize(String[] list, String matched, boolean showErrors, int index) {
		int sizeIndex = findVideoSizeIndex(list, matched);
		if (sizeIndex == -1) {
			if (showErrors) {
				activity.showMessage(activity.getString(R.string.index_out_of_bounds_exception));
			}
		} else {
			if (sizeIndex != -2) {
				return verifyDeviceSize(sizeIndex);
			}
			if (showErrors) {
				showResolutionError(index);
			}
		}
		return false;
	}
	
	private void showResolutionError(int index)
	{
		if(index == 0)
		{
			activity.showMessage(activity.getString(R.string.not_matched_resolution0));
		}
		else if(index == 1)
		{
			activity.showMessage(activity.getString(R.string.not_matched_resolution1));
		}
		return;
	}
	

	/**
	 * Returns the first entry whose text contains matched and selects that device location; -2
	 * stays when no entry matches.
	 */
	private int findVideoSizeIndex(String[] list, String matched) { // -1: selecting the device failed, -2: not found
		int found = -2;
		for (int k = 0; k < list.length; k++) {
			String size = list[k];

			if (size.contains(matched) == true) {

				found = k;

				try {
					camera.setCurDeviceLocation(found);
				} catch (IndexOutOfBoundsException e) {
					found = -1;
				}

				break;
			}

		}

		return found; 
	}

	// true: matched false:not matched
	private boolean verifyDeviceSize(int sizeIndex) {
		// Only the width of the current device is compared, and a missing list or device fails
		// without a message.
		if (deviceList != null) {

			VideoFormat size = deviceList.getCurrentDevice();
			if (size != null) {


				if (size.getWidth() != width)
				{
					activity.showMessage(activity.getString(R.string.index_out_of_bounds_exception));
					return false;
				} 
				else 					
				{
					return true;
				}

			}        
			else 					
			{
				return false;
			}

		}
		else 					
		{
			return false;
		}
		
	}

	public boolean isAvailable() {
		return false;
	}
}

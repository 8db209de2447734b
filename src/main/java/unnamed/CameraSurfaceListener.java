/*
 * Opens or releases a USB camera in step with a TextureView's surface lifecycle. When the surface
 * appears, it clears the shared destroyed flag and looks for a device to connect. When the surface
 * goes away, it sets the flag and, for an external camera, stops recording and releases it. The
 * USB, gate and camera managers are fetched from CameraFi once at construction and reused by both
 * paths.
 */
package unnamed;

import android.graphics.SurfaceTexture;
import android.hardware.usb.UsbDevice;
import android.view.TextureView;

import com.dradalia.camerafi.CameraFi;
import com.dradalia.camerafi.LibraryLog;
import com.dradalia.usb.UsbCameraManager;
import com.dradalia.usb.UsbDeviceManager;

import java.util.List;

public class CameraSurfaceListener implements TextureView.SurfaceTextureListener {

	private UsbDeviceManager usbMonitor;
	private SignalGate vaultMonitor;
	private UsbCameraManager cameraManager;
	private CameraFi cameraFi;

	public CameraSurfaceListener(CameraFi cameraFi) {
		LibraryLog.s(LibraryLog.getMethodName());

		this.cameraFi = cameraFi;

		usbMonitor = cameraFi.getUSBMonitor();
		vaultMonitor = cameraFi.getVaultMonitor();
		cameraManager = cameraFi.getCameraManager();
		
		LibraryLog.e(LibraryLog.getMethodName());
	}
	
	@Override
	public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
		LibraryLog.s(LibraryLog.getMethodName());

		LibraryLog.e(LibraryLog.getMethodName());
	}
	
	@Override
	public boolean onSurfaceTextureDestroyed(SurfaceTexture arg0) {

		LibraryLog.s(LibraryLog.getMethodName());

		CameraFi.bOnSurfaceTextureDestroyed = true;
		LibraryLog.l(LibraryLog.getMethodName(), "CameraFi.bOnSurfaceTextureDestroyed : " + CameraFi.bOnSurfaceTextureDestroyed);

		releaseCamera();
		
		LibraryLog.e(LibraryLog.getMethodName());

		// Returning true lets TextureView release the SurfaceTexture itself after this callback.
		return true;
	}

	@Override
	public void onSurfaceTextureAvailable(SurfaceTexture arg0, int arg1, int arg2) {
		LibraryLog.s(LibraryLog.getMethodName());

		CameraFi.bOnSurfaceTextureDestroyed = false;
		LibraryLog.l(LibraryLog.getMethodName(), "CameraFi.bOnSurfaceTextureDestroyed : " + CameraFi.bOnSurfaceTextureDestroyed);

		openMatchingDevice();

		LibraryLog.e(LibraryLog.getMethodName());
	}
	
	@Override
	public void onSurfaceTextureUpdated(SurfaceTexture arg0) {
		
	}
	
	public void releaseCamera() {

		LibraryLog.s(LibraryLog.getMethodName());

		// Recording is stopped before the camera is released, and the detach receiver is
		// registered between the two steps.
		if(CameraFi.mIsExternal) {
			cameraFi.stopRecording();
			usbMonitor.registerDetachReceiver();
			cameraFi.ReleaseCamera();
		}

		LibraryLog.e(LibraryLog.getMethodName());
	}
	
	public void openMatchingDevice() {

		LibraryLog.s(LibraryLog.getMethodName());

		usbMonitor.register();
		
		List<UsbDevice> usb_devices = usbMonitor.listUsbDevices();
		int device_count = usb_devices.size();

		// With no device held yet, only the first UVC device in the list is tried; the break ends
		// the search whether it connected, showed the dialog or failed the gate.
		if(!cameraManager.hasUsbDevice()) {
			if (device_count > 0) {
				if(!cameraFi.IsBlockMode()) {
					for (int i = 0; i < device_count; i++) {
						final UsbDevice deviceCandi = usb_devices.get(i);

						if (usbMonitor.isUvcDevice(deviceCandi)) {

							LibraryLog.l(LibraryLog.getMethodName(), "VID : 0x%04x, PID : 0x%04x\n",
									deviceCandi.getVendorId(), deviceCandi.getProductId());

							// When the gate cannot be acquired the device is skipped, and this
							// call does nothing more.
							if(vaultMonitor.tryAcquire()) {
								if (usbMonitor.isSupportedCamera(deviceCandi)) {
									usbMonitor.connect(deviceCandi, 0x01);
								} else {
									CameraFi.showNotSupportedDialog(deviceCandi, 0x01);
								}
							} else {
								LibraryLog.l(LibraryLog.getMethodName(),
										"mVaultMonitor.InterlockCompare() == false\n");
							}
							break;
						}
					}
				}
			}
		} else {
			LibraryLog.l(LibraryLog.getMethodName(),
					"mCameraManager.getSelectedCamera() : %x, %x", cameraManager.getUsbDevice().getVendorId(), cameraManager.getUsbDevice().getProductId());

			// A device the camera manager already holds is reconnected directly, with no UVC,
			// support or gate check, and with 0x0b instead of 0x01.
			final UsbDevice deviceCandi = cameraManager.getUsbDevice();

			usbMonitor.connect(deviceCandi, 0x0b);
		}

		LibraryLog.e(LibraryLog.getMethodName());
	}
}

package unnamed;

import android.graphics.SurfaceTexture;
import android.hardware.usb.UsbDevice;
import android.view.TextureView;

import com.dradalia.camerafi.CameraFi;
import com.dradalia.camerafi.vl;
import com.dradalia.usb.UsbCameraManager;
import com.dradalia.usb.UsbDeviceManager;

import java.util.List;

public class CameraSurfaceListener implements TextureView.SurfaceTextureListener {

	private UsbDeviceManager usbMonitor;
	private SignalGate vaultMonitor;
	private UsbCameraManager cameraManager;
	private CameraFi cameraFi;

	public CameraSurfaceListener(CameraFi cameraFi) {
		vl.s(vl.getMethodName());

		this.cameraFi = cameraFi;

		usbMonitor = cameraFi.getUSBMonitor();
		vaultMonitor = cameraFi.getVaultMonitor();
		cameraManager = cameraFi.getCameraManager();
		
		vl.e(vl.getMethodName());
	}
	
	@Override
	public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
		vl.s(vl.getMethodName());

		vl.e(vl.getMethodName());
	}
	
	@Override
	public boolean onSurfaceTextureDestroyed(SurfaceTexture arg0) {

		vl.s(vl.getMethodName());

		// Set before the camera is released so that other code sees the surface as gone during
		// release.
		CameraFi.bOnSurfaceTextureDestroyed = true;
		vl.l(vl.getMethodName(), "CameraFi.bOnSurfaceTextureDestroyed : " + CameraFi.bOnSurfaceTextureDestroyed);

		releaseCamera();
		
		vl.e(vl.getMethodName());

		// Returning true tells TextureView that the SurfaceTexture is released and that nothing
		// may render to it afterwards.
		return true;
	}

	@Override
	public void onSurfaceTextureAvailable(SurfaceTexture arg0, int arg1, int arg2) {
		vl.s(vl.getMethodName());

		CameraFi.bOnSurfaceTextureDestroyed = false;
		vl.l(vl.getMethodName(), "CameraFi.bOnSurfaceTextureDestroyed : " + CameraFi.bOnSurfaceTextureDestroyed);

		openMatchingDevice();

		vl.e(vl.getMethodName());
	}
	
	@Override
	public void onSurfaceTextureUpdated(SurfaceTexture arg0) {
		
	}
	
	/**
	 * Acts only for an external camera: it stops recording, registers the detach receiver, then
	 * releases the camera.
	 */
	public void releaseCamera() {

		vl.s(vl.getMethodName());

		if(CameraFi.mIsExternal) {
			cameraFi.stopRecording();
			usbMonitor.registerDetachReceiver();
			cameraFi.ReleaseCamera();
		}

		vl.e(vl.getMethodName());
	}
	
	/**
	 * Reconnects the camera manager's current device if there is one. Otherwise it tries the first
	 * UVC device in the list only.
	 */
	public void openMatchingDevice() {

		vl.s(vl.getMethodName());

		usbMonitor.register();
		
		List<UsbDevice> usb_devices = usbMonitor.listUsbDevices();
		int device_count = usb_devices.size();

		if(!cameraManager.hasUsbDevice()) {
			if (device_count > 0) {
				if(!cameraFi.IsBlockMode()) {
					for (int i = 0; i < device_count; i++) {
						final UsbDevice deviceCandi = usb_devices.get(i);

						if (usbMonitor.isUvcDevice(deviceCandi)) {

							vl.l(vl.getMethodName(), "VID : 0x%04x, PID : 0x%04x\n",
									deviceCandi.getVendorId(), deviceCandi.getProductId());

							if(vaultMonitor.tryAcquire()) {
								if (usbMonitor.isSupportedCamera(deviceCandi)) {
									usbMonitor.connect(deviceCandi, 0x01);
								} else {
									CameraFi.showNotSupportedDialog(deviceCandi, 0x01);
								}
							} else {
								vl.l(vl.getMethodName(),
										"mVaultMonitor.InterlockCompare() == false\n");
							}
							// Leaves after the first UVC device, whether or not the monitor was
							// acquired.
							break;
						}
					}
				}
			}
		} else {
			vl.l(vl.getMethodName(),
					"mCameraManager.getSelectedCamera() : %x, %x", cameraManager.getUsbDevice().getVendorId(), cameraManager.getUsbDevice().getProductId());

			final UsbDevice deviceCandi = cameraManager.getUsbDevice();

			usbMonitor.connect(deviceCandi, 0x0b);
		}

		vl.e(vl.getMethodName());
	}
}

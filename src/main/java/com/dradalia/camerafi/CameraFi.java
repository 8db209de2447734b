/*
 * Drives USB video-class cameras for an Android app. create wires a UsbDeviceManager and a
 * SignalGate to either the view's surface listener or a polling connection thread. Attach and
 * permission callbacks store the device session, and startPreview opens a NativeCamera from it and
 * queues a preview job on a one-worker executor; the gate's acquireCount lets only one such job
 * run at a time. Stills come from the capture buffer or from native still callbacks and are saved
 * as JPEG with an optional watermark. Recording pushes fps, bitrate, watermark and audio settings
 * before StartRecording.
 */
package com.dradalia.camerafi;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.usb.UsbDevice;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Surface;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.dradalia.camerafinative.CameraFi_Native;
import com.dradalia.camerafinative.NativeCBListener;
import com.dradalia.camerafinative.NativeCamera;
import com.dradalia.camerafinative.NativePreviewCBListener;
import com.dradalia.camerafinative.USBDeviceInfo;
import com.dradalia.usb.UsbCameraManager;
import com.dradalia.usb.UsbDeviceManager;
import com.dradalia.usb.UsbDeviceSession;
import com.dradalia.widget.UVCCameraTextureView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import unnamed.ActionListener;
import unnamed.AppState;
import unnamed.AudioCapturer;
import unnamed.AudioDataListener;
import unnamed.CameraSurfaceListener;
import unnamed.CaptureDeviceList;
import unnamed.FeatureEntry;
import unnamed.FrameCallback;
import unnamed.LicenseChecker;
import unnamed.MediaFileScanner;
import unnamed.MicroSdLocator;
import unnamed.ModeListener;
import unnamed.ResolutionPreferences;
import unnamed.ResourceCopier;
import unnamed.SampleRatePreferences;
import unnamed.SharedMediaScanner;
import unnamed.SignalGate;
import unnamed.UsbDeviceScanner;
import unnamed.VaultInfo;
import unnamed.VideoFormat;
import unnamed.WatermarkImage;

public class CameraFi
{
	/**
	 * Returned unchanged by getJarVersion.
	 */
	private final String jarVersion = "12131";
	/**
	 * Set by the first full create and cleared by destroy; while it is true, create only
	 * re-registers the USB monitor and returns.
	 */
	private boolean initialized = false;
	/**
	 * When true, create skips the watermark checksum test, and captures, recording results and
	 * camera names add diagnostic detail.
	 */
	public static boolean DEBUG;
	public static boolean mShowToastMessage;
	/**
	 * Read from the native library in create; when false, the preview job skips setRecording and
	 * no intro image is sent.
	 */
	private boolean mediaLibraryEnabled = true;

	/**
	 * Set by each constructor call, so getInstance returns the most recently built object; the
	 * static StillTriggerCallback and the AudioCapturer calls reach the instance through it.
	 */
	private static CameraFi instance;

	private static Context appContext;

	/**
	 * Full path of the file most recently started by startRecording; stopRecording hands it to the
	 * media scanner, and it keeps its value afterwards.
	 */
	public static String mRecordePath;

	private static final int CORE_POOL_SIZE = 1;
	private static final int MAX_POOL_SIZE = 4;
	private static final int KEEP_ALIVE_SECONDS = 10;

	/**
	 * A ThreadPoolExecutor with an unbounded LinkedBlockingQueue does not grow past its core size,
	 * so queued preview jobs run one at a time on a single worker. StopCamera and
	 * stopConnectionThread poll getActiveCount to wait until that worker is idle.
	 */
	protected static final ThreadPoolExecutor executor = new ThreadPoolExecutor(
			CORE_POOL_SIZE, MAX_POOL_SIZE, KEEP_ALIVE_SECONDS, TimeUnit.SECONDS,
			new LinkedBlockingQueue<Runnable>());

	/**
	 * The same object as appContext, cast in create; preferences, toasts and the status-bar
	 * measurement go through it.
	 */
	public static Activity activity = null;

	/**
	 * When true, captureStillToFile applies the static scale and rotation to each saved still.
	 */
	private boolean saveScaleRotate = true;

	/**
	 * Mirrors the shutter view's enabled state as set by startPreview, stopPreview and detach;
	 * isEnabledShutterImageView reports it.
	 */
	private boolean shutterEnabled = false;

	/**
	 * Receives start, stop, reset, release, error and settings events; setCameraFiManager replaces
	 * the default listener built in the constructor.
	 */
	private FrameCallback managerListener;

	private WatermarkImage cameraWatermark = new WatermarkImage();
	private WatermarkImage userWatermark = new WatermarkImage();

	public WatermarkImage getCameraFiWatermark() {
		return cameraWatermark;
	}

	public WatermarkImage getUserWatermark() {
		return userWatermark;
	}

	/**
	 * Created only when create received no view; code that touches it checks useTextureView first.
	 */
	private vtech_connection mConnMgr;

	public SignalGate getVaultMonitor() {
		return vaultMonitor;
	}

	private NativePreviewCBListener previewListener;

	public static CameraFi getInstance() {
		return instance;
	}

	/**
	 * A replacement listener takes over the start and stop calls, so mIsExternal then changes only
	 * if the new listener sets it.
	 */
	public void setCameraFiManager(FrameCallback managerListener) {
		this.managerListener = managerListener;
	}

	public CameraFi()
	{
		// The default listener only toggles mIsExternal: start sets it on a permission result and
		// stop clears it on detach, which is what lets autoStart start and stop preview.
		managerListener = new FrameCallback() {
			@Override
			public void start() {
				mIsExternal = true;
			}

			@Override
			public void stop() {
				mIsExternal = false;
			}

			@Override
			public void onError(long time, int errorCode, byte[] message) {

			}

			@Override
			public boolean handleEvent(CaptureDeviceList deviceList) {
				return true;
			}

			@Override
			public void reset() {

			}

			@Override
			public void release() {

			}
		};
		instance = this;
	}

	/**
	 * Static flag that gates the autoStart preview start, the detach cleanup, the shutter
	 * disabling in stopPreview, and the camera release in destroy.
	 */
	public static boolean mIsExternal = false;

	public UsbDeviceManager getUSBMonitor()
	{
		return mUSBMonitor;
	}

	/**
	 * Static store of the formats and audio rates parsed from the camera, plus the chosen camera
	 * position and format index; every instance shares it.
	 */
	private static CaptureDeviceList deviceSettings = new CaptureDeviceList();

	public static UsbDeviceManager mUSBMonitor = null;

	private static AlertDialog notSupportedDialog;
	/**
	 * The no-argument Handler binds to the looper of the thread that loads this class. Because of
	 * this, showNotSupportedDialog can be called from the monitor thread while the dialog is still
	 * built and shown on that looper.
	 */
	private static Handler notSupportedHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			// The dialog is built once and shown again afterwards, so later devices reuse the
			// first message text; destroy drops the reference, and the next message then builds a
			// new dialog.
			if (notSupportedDialog == null)
			{
				UsbDevice device = (UsbDevice)msg.obj;
				String message;
				if (DEBUG)
				{
					message = "The USB device is not supported.";
					// The debug text adds the vendor and product ids as four hex digits, plus the
					// type value passed to showNotSupportedDialog, which arrives in arg1.
					message += String.format("(vid:%04X, pid:%04X)(%d)", device.getVendorId(), device.getProductId(), msg.arg1);
				}
				else
				{
					message = "The USB device is not supported.";
				}

				AlertDialog.Builder builder = new AlertDialog.Builder(appContext)
					.setMessage(message)
					.setPositiveButton(android.R.string.ok, null)
					;
				notSupportedDialog = builder.show();
			}
			else
			{
				notSupportedDialog.show();
			}
		}
	};

	/**
	 * Static scanner of connected devices. lookupReportedProductName, getSelectCamera,
	 * getCameraName and getCameraInfo read its device map, and the hub and camera counts come from
	 * its scan state.
	 */
	private static UsbDeviceScanner hubManager = new UsbDeviceScanner();

	public UsbCameraManager getCameraManager()
	{
		return cameraManager;
	}

	/**
	 * Tracks native cameras by product id, vendor id and file descriptor. startPreview reuses or
	 * creates cameras through it, and the detach and stop paths remove entries.
	 */
	private UsbCameraManager cameraManager = new UsbCameraManager();


	/**
	 * Tears down in this order: release the camera if one is external, stop the connection thread
	 * once the executor drains, drop the dialog and the preview surface, wake any monitor thread,
	 * clear the gate counters, the camera list and the USB sessions, then drop the gate and the
	 * camera. initialized is cleared first, so a later create runs the full setup.
	 */
	public void destroy()
	{
		LibraryLog.s(LibraryLog.getMethodName());

		initialized = false;
		if(mIsExternal)
		{
			mUSBMonitor.registerDetachReceiver();
			instance.ReleaseCamera();
		}
		stopConnectionThread();

		if (notSupportedDialog != null)
		{
			notSupportedDialog = null;
		}

		if (previewSurface != null) {
			previewSurface.release();
			previewSurface = null;
		}

		// The polling monitor thread exists only up to this SDK level. Stopping it needs both the
		// flag and a signal, since the thread may be blocked in awaitSignal after a connect.
		if(android.os.Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN) {
			deviceMonitorThread.stopped = true;

			this.vaultMonitor.signal();
			this.vaultMonitor.release();
		}

		// startPreviewThread relies on acquireCount, and only a new create builds a gate that
		// restores it.
		if (vaultMonitor != null) {
			vaultMonitor.acquireCount = null;
			vaultMonitor.lockState = null;
		}

		if (cameraManager != null)
		{
			cameraManager.clearCameras();
		}

		if (mUSBMonitor != null) {
			mUSBMonitor.closeAllSessions();
		}

		vaultMonitor = null;
		mUVCCamera = null;
		LibraryLog.l(LibraryLog.getMethodName(), "mUVCCamera = null;");
		LibraryLog.e(LibraryLog.getMethodName());
	}

	/**
	 * The context must be an Activity, since it is cast to one. Settings and logging are applied
	 * on every call, but once initialized is set only the USB monitor is re-registered. The first
	 * call loads the native library, builds the gate, the license, the USB monitor and the surface
	 * listener, opens the gate, registers for devices, starts the connection or monitor thread,
	 * and then shows license and tamper dialogs when they are needed.
	 */
	public void create(Context context, UVCCameraTextureView mUVCCameraView, boolean autoStart, String photoDirectory, String videoDirectory, String licenseKey, List<FeatureEntry> features, int vaultDeviceType, boolean toast, boolean hdcp)
	{
		appContext = context;
		activity = (Activity) appContext;

		this.vaultDeviceType = vaultDeviceType;
		this.autoStart = autoStart;
		this.photoDirectory = photoDirectory;
		this.videoDirectory = videoDirectory;
		CameraFi.mShowToastMessage = toast;

		TextLog.init(appContext);
		TextLog.enabled = true;
		TextLog.fileOutput = true;
		if (DEBUG) {
			TextLog.level = Log.DEBUG;
		}

		// Measured before the initialized check, so a repeat call also refreshes the status-bar
		// height.
		statusBarHeight = getStatusBarHeight();

		if (initialized) {
			mUSBMonitor.register();
			return;
		}
		initialized = true;

		// Nothing else is set up when the native library fails to load; initialized has already
		// been set by this point.
		if (!cameraFiNative.Init_CameraFi(context)) {
			if (mShowToastMessage) {
				Toast.makeText(activity, "Error. Library load failed.",
						Toast.LENGTH_SHORT).show();
			}
			return;
		}

		mediaLibraryEnabled = cameraFiNative.getMediaLibraryStatus();

		LibraryLog.s(LibraryLog.getMethodName());

		// Without a caller view, an off-screen view is built and useTextureView is cleared. This
		// routes connection through the vtech_connection thread instead of the surface listener.
		if (mUVCCameraView == null) {
			LibraryLog.l(LibraryLog.getMethodName(), "view == null");

			mUVCCameraView = new UVCCameraTextureView(context);
			this.useTextureView = false;
		}

		this.mUVCCameraView = mUVCCameraView;

		DisplayMetrics dm = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
		mUVCCameraView.setDm(dm);

		vaultMonitor = new SignalGate();
		vaultLicense = new LicenseChecker(licenseKey);
		List<FeatureEntry> keyFeatures = features;
		// Feature entries carried by the license key replace the caller's list when present.
		if(vaultLicense.hasKeyEntries())
			keyFeatures = vaultLicense.getFeatureEntries();

		mUSBMonitor = new UsbDeviceManager(appContext, this, mOnDeviceConnectListener, vaultMonitor, keyFeatures, hdcp);
		hubManager.setUsbManager(mUSBMonitor);

		surfaceListener = new CameraSurfaceListener(this);
		if(this.useTextureView)
			mUVCCameraView.setSurfaceTextureListener(surfaceListener);

		// The gate starts released with a zero count, so the first attach, monitor pass or preview
		// job can take it.
		vaultMonitor.release();
		vaultMonitor.acquireCount.set(0);

		mUSBMonitor.register();
		mUSBMonitor.setEnabled(this.useTextureView);

		LibraryLog.l(LibraryLog.getMethodName(), "Library Version : %s", getLibraryVersion());

		if(!this.useTextureView)
		{
			LibraryLog.l(LibraryLog.getMethodName(), "mConnMgrThread start\n");
			mConnMgr = new vtech_connection();
			mConnMgr.start();
		}

		startDeviceMonitor();

		if (DEBUG) {
			setDebugLogging(true);
		}

		String licenseMessage = String.format(
				"%s\n%s\n\n%s",
				vaultLicense.getLicenseType(),
				vaultLicense.getUserId(),
				vaultLicense.getMessage());
		// An invalid license disables the camera manager's licensed mode and shows the license
		// type, user id and message. The preview job then skips the native preview start, and
		// startRecording returns 500.
		if (!vaultLicense.isValid()) {
			cameraManager.disableLicense();
			new AlertDialog.Builder(appContext)
					.setTitle("License")
					.setMessage(licenseMessage)
					.setPositiveButton(android.R.string.ok, null)
					.show();
		}

		// The watermark checksum test is skipped in debug builds, which leaves tampered false.
		// When the test fails, a dialog that cannot be cancelled opens the store listing for this
		// package and finishes the activity. tampered also blocks stills, makes startRecording
		// return 3 and hides the view once preview starts.
		if (!DEBUG) {
			tampered = isTampered();
		}
		if (tampered) {
			new AlertDialog.Builder(appContext)
					.setMessage("Application has been tamered with.\nPlease reinstall the application.")
					.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {

							Intent goToMarket = new Intent(Intent.ACTION_VIEW);
							goToMarket.setData(Uri.parse("market://details?id=" + appContext.getPackageName()));
							appContext.startActivity(goToMarket);
							activity.finish();
						}
					})
					.setCancelable(false)
					.show();
		}

		LibraryLog.e(LibraryLog.getMethodName());
	}

	private DeviceMonitorThread deviceMonitorThread;
	/**
	 * Starts DeviceMonitorThread only on Jelly Bean or older; on newer systems no polling thread
	 * is started here.
	 */
	private void startDeviceMonitor()
	{
		LibraryLog.s(LibraryLog.getMethodName());

		LibraryLog.l(LibraryLog.getMethodName(), "android.os.Build.VERSION.SDK_INT : %d", android.os.Build.VERSION.SDK_INT);
		if(android.os.Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN)
		{
			deviceMonitorThread = new DeviceMonitorThread();
			deviceMonitorThread.start();
		}

		LibraryLog.e(LibraryLog.getMethodName());
	}

	/**
	 * Polls every 500 ms while no camera is open and connects the first usable video-class device.
	 * A device is connected only when the app is in the foreground, the view has a SurfaceTexture
	 * and the gate can be acquired; the thread then blocks until the gate is signalled. Any
	 * exception ends the loop.
	 */
	class DeviceMonitorThread extends Thread
	{
		public boolean stopped = false;

		private DeviceMonitorThread()
		{
		}

		@Override
		public void run()
		{
			super.run();

			LibraryLog.s(LibraryLog.getMethodName());

			try
			{
				while(!stopped)
				{
					Thread.sleep(500);

					// Scanning pauses while a camera is open.
					if(mUVCCamera == null)
					{
						List<UsbDevice> deviceList = mUSBMonitor.listUsbDevices();
						UsbDevice dev;
						int count = deviceList.size();

						if (count > 0 )
						{
							for (int i =0 ; i <count; i++)
							{
								dev = deviceList.get(i);
								LibraryLog.l(LibraryLog.getMethodName(), "deviceClass : %d DeviceSubClass : %d", dev.getDeviceClass(), dev.getDeviceSubclass());

								if (mUSBMonitor.isUvcDevice(dev))
								{
									if(isAppInForeground(appContext))
									{
										if(mUVCCameraView.getSurfaceTexture() != null)
										{
											// A failed tryAcquire means another path holds the
											// gate, so the scan stops for this pass and resumes
											// after the next sleep.
											if(vaultMonitor.tryAcquire())
											{
												if(mUSBMonitor.isSupportedCamera(dev))
												{
													mUSBMonitor.connect(dev, 2);

													LibraryLog.l(LibraryLog.getMethodName(), "Dettach waiting");
													// This blocks until onDeviceDetached or destroy signals
													// the gate, so no second connect starts while a
													// camera is attached.
													vaultMonitor.awaitSignal();
													LibraryLog.l(LibraryLog.getMethodName(), "Dettach waiting exit");
													break;
												}
												else
												{
													showNotSupportedDialog(dev, 2);

													break;
												}
											}
											else
											{
												LibraryLog.l(LibraryLog.getMethodName(), "Already run from another thread");
												break;
											}
										}
										else
										{
											LibraryLog.l(LibraryLog.getMethodName(), "st == null\n");
										}
									}
									else
									{
										LibraryLog.l(LibraryLog.getMethodName(), "app is background\n");
									}
								}
								else
								{
									LibraryLog.l(LibraryLog.getMethodName(), "not found uvc device\n");
								}
							}
						}
					}
				}
			}
			catch (Exception e)
			{
				LibraryLog.l(LibraryLog.getMethodName(), "DeviceMonitorThread run %s", e.toString());
				LibraryLog.err(LibraryLog.getMethodName(), LibraryLog.getStackTraceToString(e));
			}

			LibraryLog.e(LibraryLog.getMethodName());
		}
	}

	/**
	 * Hands the device and the type value to notSupportedHandler instead of touching the dialog
	 * from the caller's thread.
	 */
	public static void showNotSupportedDialog(UsbDevice device, int type)
	{
		Message msg = notSupportedHandler.obtainMessage(1, device);
		msg.arg1 = type;
		notSupportedHandler.sendMessage(msg);
	}

	/**
	 * Connection loop used when create got no view. It waits for the gate and takes a token from
	 * it. Every 500 ms it then looks for a video-class device, and with a free token and the app
	 * in the foreground it connects and blocks on the gate until a detach, a settings change or a
	 * stop signals it.
	 */
	public class vtech_connection extends Thread
	{
		private AtomicInteger counter;

		public boolean stopped = false;
		private int mWaitingCnt = 0;

		/**
		 * Sleeps 100 ms at a time while the gate is still null, for about 20 checks, then takes a
		 * token from the gate into counter. An interrupt returns false, which ends run.
		 */
		public boolean waitForCameraHost()
		{
			while((vaultMonitor == null) && (mWaitingCnt++ < 20))
			{
				try
				{
					Thread.sleep(100);
				}
				catch (InterruptedException e)
				{
					e.printStackTrace();
					LibraryLog.l(LibraryLog.getMethodName(), "err : %s\n", e.toString());
					LibraryLog.err(LibraryLog.getMethodName(), LibraryLog.getStackTraceToString(e));
					return false;
				}
			}

			if(mWaitingCnt == 20)
			{
				LibraryLog.l(LibraryLog.getMethodName(), "mWaitingCnt == 20\n");
				return false;
			}

			setCounter(vaultMonitor.issueToken());
			return true;
		}

		public AtomicInteger getCounter() {
			return counter;
		}

		public void setCounter(AtomicInteger counter) {
			this.counter = counter;
		}

		/**
		 * Tries to take this thread's token; false keeps the loop polling.
		 */
		public boolean isCounterReady()
		{
			return vaultMonitor.tryAcquireToken(counter);
		}

		/**
		 * Hands the token back. Detach, updateCameraSettings and stopConnectionThread call this so
		 * that the next pass of the loop can connect again.
		 */
		public void releaseCounter()
		{
			vaultMonitor.releaseToken(counter);
		}

		/**
		 * Only sets the flag; stopConnectionThread also signals the gate, so a loop blocked in
		 * awaitSignal gets to see it.
		 */
		public void requestStop()
		{
			stopped = true;
		}

		/**
		 * Returns the first video-class device in list order, or null.
		 */
		private UsbDevice findConnectedDevice()
		{
			UsbDevice dev;

			List<UsbDevice> deviceList = mUSBMonitor.listUsbDevices();
			int count = deviceList.size();

			if (count > 0)
			{
				for (int i = 0; i < count; i++) {
					dev = deviceList.get(i);

					if (mUSBMonitor.isUvcDevice(dev)) {
						return dev;
					}
				}
			}

			return null;
		}

		@Override
		public void run()
		{
			super.run();

			LibraryLog.s(LibraryLog.getMethodName());

			try
				{
					if(!waitForCameraHost())
					{
						return;
					}

					while(!stopped)
					{
						Thread.sleep(500);
						LibraryLog.l(LibraryLog.getMethodName(), "looping\n");

						UsbDevice dev = findConnectedDevice();
						if(dev != null)
						{
							if(isCounterReady())
							{
								if(isAppInForeground(appContext))
								{
									LibraryLog.l(LibraryLog.getMethodName(), "ConnMgrThread=>requestPermission\n");
									mUSBMonitor.connect(dev, 5);
									vaultMonitor.awaitSignal();

									LibraryLog.l(LibraryLog.getMethodName(), "Waitting start\n");
								}
								else
								{
									// In the background the token is returned at once, so a later
									// pass can retry.
									releaseCounter();
								}
							}
							else
							{
								LibraryLog.l(LibraryLog.getMethodName(), "Wait() == false\n");
							}
						}
						else
						{
							LibraryLog.l(LibraryLog.getMethodName(), "dev != null\n");
						}
					}
				}
				catch (Exception e)
				{
					LibraryLog.l(LibraryLog.getMethodName(), "catch : %s\n", e.toString());
					LibraryLog.err(LibraryLog.getMethodName(), LibraryLog.getStackTraceToString(e));
				}

			LibraryLog.e(LibraryLog.getMethodName());
		}
	}

	public static boolean bOnSurfaceTextureDestroyed = true;

	/**
	 * True only when a running process whose name equals the package name has foreground
	 * importance; a null process list counts as background.
	 */
	private static boolean isAppInForeground(Context context)
	{
		ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> appProcessList = am.getRunningAppProcesses();
		if (appProcessList == null)
		{
			return false;
		}
		String packageName = context.getPackageName();
		for (ActivityManager.RunningAppProcessInfo appProcess : appProcessList)
		{
			if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
			&& appProcess.processName.equals(packageName))
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * Reports whether the keyguard restricts input, which is the case while the screen is locked.
	 */
	public boolean IsBlockMode()
	{
		boolean ret = false;

		KeyguardManager mKeyguardManager = (KeyguardManager)appContext.getSystemService(Context.KEYGUARD_SERVICE);
		if(mKeyguardManager.inKeyguardRestrictedInputMode()) {
			//블록모드
			LibraryLog.l(LibraryLog.getMethodName(), "keyguard Restricted Input Mode");

			ret = true;
		}
		else
		{
			//일반모드
			LibraryLog.l(LibraryLog.getMethodName(), "non keyguard Restricted Input Mode");
		}

		return ret;
	}


	/**
	 * Callbacks from UsbDeviceManager. Attach asks for a connection, the permission result stores
	 * the session and may start preview, and detach tears preview down and reopens the gate for
	 * the next device.
	 */
	private final UsbDeviceManager.UsbDeviceCallback mOnDeviceConnectListener = new UsbDeviceManager.UsbDeviceCallback()
	{
		@Override
		public void onDeviceAttached(UsbDevice device)
		{
			LibraryLog.s(LibraryLog.getMethodName());

			// When the view's surface is not yet available, no connection is requested and the
			// gate is only released.
			if(useTextureView && !mUVCCameraView.isAvailable())
			{
				LibraryLog.l(LibraryLog.getMethodName(), "mUVCCameraView.isAvailable() == false\n");

				vaultMonitor.release();
			}
			else
			{
				LibraryLog.l(LibraryLog.getMethodName(), "onattach : requestPermission");
				mUSBMonitor.connect(device, 4);
			}

			LibraryLog.e(LibraryLog.getMethodName());
		}

		@Override
		public void onPermissionResult(UsbDevice device, UsbDeviceSession ctrlBlock, boolean hasPermission)
		{
			LibraryLog.s(LibraryLog.getMethodName());

			// start runs first, so the default listener sets mIsExternal before the autoStart
			// check below.
			managerListener.start();
			int position = 0;

			LibraryLog.l(LibraryLog.getMethodName(), "position : %d", position);
			List<UsbDevice> deviceList = getUSBMonitor().listUsbDevices();
			// position ends as the last matching index and stays 0 when the device is absent; for
			// a list [A, B] and device B it is 1.
			for(int index = 0; index < deviceList.size(); index++)
			{
				if( device.equals(deviceList.get(index)))
					position = index;
			}

			LibraryLog.l(LibraryLog.getMethodName(), "deviceList.size() : %d, position : %d", deviceList.size(), position);
			setCurCameraLocation(position);

			// startPreview needs this session for its ids, file descriptor, device name and raw
			// descriptors.
			mCtrlBlock = ctrlBlock;

			if(autoStart)
			{
				if(mIsExternal)
				{
					startPreview();
				}
			}

			LibraryLog.e(LibraryLog.getMethodName());
		}

		@Override
		public void onDeviceDisconnected(UsbDevice device, UsbDeviceSession ctrlBlock)
		{
			LibraryLog.s(LibraryLog.getMethodName());

			LibraryLog.e(LibraryLog.getMethodName());
		}

		@Override
		public void onDeviceDetached(UsbDevice device, UsbDeviceSession ctrlBlock)
		{
			LibraryLog.s(LibraryLog.getMethodName());

			LibraryLog.l(LibraryLog.getMethodName(), "%d %d 0x%X 0x%X", device.getDeviceClass(), device.getDeviceSubclass(),
					device.getVendorId(), device.getProductId());

			// The shutter is disabled for any detached device, before the video-class check.
			if (shutterImageView != null)
			{
				shutterImageView.setEnabled(false);
				shutterEnabled = false;
			}

			// Only video-class devices clear the settings, stop preview and reopen the gate.
			if(mUSBMonitor.isUvcDevice(device))
			{
				deviceSettings.clearDevices();
				deviceSettings.clearAudio();

				if (notSupportedDialog != null)
				{
					notSupportedDialog.dismiss();
				}

				if(autoStart)
				{
					if (mIsExternal) {
						managerListener.stop();
						// Live mode skips stopPreview here.
						if (recType != RecType.MODE_VLIVE) {
							stopPreview();
						}
					}
				}

				if (mShowToastMessage)
				{
					Toast.makeText(appContext, "USB device removed", Toast.LENGTH_SHORT).show();
				}

				if(ctrlBlock != null)
				{
					// Drops the native camera registered under this session's ids and descriptor.
					cameraManager.removeCameraByIds(ctrlBlock.getProductId(), ctrlBlock.getVendorId(), ctrlBlock.getFileDescriptor());
				}

				// Clearing running, then signalling and releasing the gate lets a monitor or
				// connection thread that is blocked after connect move on to the next device.
				if(vaultMonitor != null)
				{
					vaultMonitor.setRunning(false);
					vaultMonitor.signal();
					vaultMonitor.release();
				}

				// The connection thread's token is returned so its loop can connect again.
				if(!useTextureView)
				{
					mConnMgr.releaseCounter();
				}
			}

			LibraryLog.e(LibraryLog.getMethodName());
		}
	};

	/**
	 * Repeats the lookup up to 20 times with no pause in between and returns the first name other
	 * than unknown; it returns unknown when every try fails.
	 */
	public static String getNewReportedProductName(UsbDevice device)
	{
		LibraryLog.s(LibraryLog.getMethodName());

		String newReportedProductName = "unknown";
		for (int i = 0; i < 20; i++)
		{
			newReportedProductName = lookupReportedProductName(device);
			LibraryLog.l(LibraryLog.getMethodName(), "newReportedProductName(%d):%s", i, newReportedProductName);

			if(!newReportedProductName.equals("unknown"))
			{
				break;
			}
		}

		LibraryLog.e(LibraryLog.getMethodName());
		return newReportedProductName;
	}

	/**
	 * Matches a scanned device by lower-case four-digit hex vendor and product ids, and by a
	 * device number equal to the device id modulo 1000; an empty device number counts as 0. For
	 * device id 2005, vendor 0x1A2B and product 0x0003, it looks for 1a2b, 0003 and number 5. Any
	 * exception is logged and yields unknown.
	 */
	private static String lookupReportedProductName(UsbDevice device)
	{
		LibraryLog.s(LibraryLog.getMethodName());

		String reportedProductName = "unknown";

		try {
			HashMap<String, VaultUsbDevice> deviceList = hubManager.getDevices();

			String arrayKeySet[] = deviceList.keySet().toArray(new String[deviceList.keySet().size()]);

			LibraryLog.l(LibraryLog.getMethodName(), "size_size_length %d %d %d", deviceList.size(), deviceList.keySet().size(), arrayKeySet.length);

			if (device != null && deviceList.size() > 0) {
				String vid = String.format("%04x", device.getVendorId());
				String pid = String.format("%04x", device.getProductId());
				int ss = device.getDeviceId() % 1000;

				for (int i = 0; i < arrayKeySet.length; i++) {
					VaultUsbDevice vaultUsbDevice = deviceList.get(arrayKeySet[i]);

					String ssStr = vaultUsbDevice.getDeviceNumber();
					int ss2 = ssStr.equals("") ? 0 : Integer.parseInt(ssStr);

					LibraryLog.l(LibraryLog.getMethodName(), "i:%d, ss:%s, vaultUsbDevice vid:%s, pid:%s, ReportedProductName:%s",
							i, ssStr, vaultUsbDevice.getVendorIdString(), vaultUsbDevice.getProductIdString(), vaultUsbDevice.getReportedProductName());

					if (vaultUsbDevice.getVendorIdString().equals(vid) && vaultUsbDevice.getProductIdString().equals(pid) && ss2 == ss) {
						reportedProductName = vaultUsbDevice.getReportedProductName();
						break;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			LibraryLog.err(LibraryLog.getMethodName(), LibraryLog.getStackTraceToString(e));
		}

		LibraryLog.e(LibraryLog.getMethodName());
		return reportedProductName;
	}


	CameraSurfaceListener surfaceListener;

	private RelativeLayout audioLayout;
	private RelativeLayout builtInMicLayout;
	private RelativeLayout audioDisableLayout;

	/**
	 * vlive_bitrate is read only in live mode by configureVideoBitrate, and vlive_fps only in live
	 * mode by configureVideoFps.
	 */
	public void setVlive_bitrate(int vlive_bitrate) {
		this.vlive_bitrate = vlive_bitrate;
	}

	public void setVlive_fps(int vlive_fps) {
		this.vlive_fps = vlive_fps;
	}

	private int vlive_bitrate;
	private int vlive_fps;

	/**
	 * These three layouts start in the no-audio state, with audio and built-in mic hidden and
	 * audio-disabled shown; startPreview and stopPreview switch them later.
	 */
	public void loadAudioRelativeLayout(RelativeLayout audio) {
		audioLayout = audio;
		audioLayout.setVisibility(View.INVISIBLE);
	}

	public void loadBuiltInMicrophoneRelativeLayout(RelativeLayout builtInMic) {
		builtInMicLayout = builtInMic;
		builtInMicLayout.setVisibility(View.INVISIBLE);
	}

	public void loadAudioDisableRelativeLayout(RelativeLayout audioDisable) {
		audioDisableLayout = audioDisable;
		audioDisableLayout.setVisibility(View.VISIBLE);
	}

	public NativeCamera getUVCCamera()
	{
		return mUVCCamera;
	}

	/**
	 * Percent band of a portrait screen that the preview occupies; 0 and 100 use the full height.
	 */
	private int portraitTop = 0;
	private int portraitBottom = 100;

	private UVCCameraTextureView mUVCCameraView;
	/**
	 * Recomputes the status-bar height when it is -1, positions the view for the current format,
	 * and sets the aspect ratio to width over height, so 1280x720 gives about 1.78. Without a
	 * current format, only the status-bar height is updated.
	 */
	public void setAspectRatio() {
		if (statusBarHeight == -1) {
			statusBarHeight = getStatusBarHeight();
		}
		int statusBarHeight = this.statusBarHeight;
		mUVCCameraView.setStatusBarHeight(statusBarHeight);
		applyPreviewLayout(statusBarHeight);

		VideoFormat mISightDeviceInfo = deviceSettings.getCurrentDevice();
		if (mISightDeviceInfo != null) {
			LibraryLog.l(LibraryLog.getMethodName(), "%d %d", mISightDeviceInfo.getWidth(), mISightDeviceInfo.getHeight());
			mUVCCameraView.setAspectRatio(mISightDeviceInfo.getWidth()/(double)mISightDeviceInfo.getHeight());
		}
	}

	public int getViewMode() {
		return mUVCCameraView.getViewMode();
	}

	public void setViewMode(final int mode) {
		mUVCCameraView.setViewMode(mode);
	}

	/**
	 * Created with the instance, so it runs setAspectRatio on the constructing thread's looper;
	 * the preview job posts here instead of moving views from the executor worker.
	 */
	private Handler aspectRatioHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			setAspectRatio();
		}
	};

	private void requestAspectRatio() {
		Message msg = aspectRatioHandler.obtainMessage(1, null);
		aspectRatioHandler.sendMessage(msg);
	}

	private int statusBarHeight = 0;

	/**
	 * Centres the view over the screen area below the status bar. The computed width and height
	 * feed only the offsets; the view's size is not changed here.
	 */
	private void applyPreviewLayout(int statusBarHeight) {
		LibraryLog.s(LibraryLog.getMethodName());

		DisplayMetrics outMetrics = new DisplayMetrics();
		((Activity) appContext).getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
		outMetrics.heightPixels = outMetrics.heightPixels - statusBarHeight;

		VideoFormat currentFormat = deviceSettings.getCurrentDevice();

		if(currentFormat != null) {
			int previewWidth = currentFormat.getWidth();
			int previewHeight = currentFormat.getHeight();
			// In portrait only the portraitTop to portraitBottom share of the height is used; 1860
			// pixels with a 10 to 60 band becomes 930.
			boolean isPortrait = outMetrics.heightPixels > outMetrics.widthPixels;
			if (isPortrait) {
				outMetrics.heightPixels = outMetrics.heightPixels * (portraitBottom - portraitTop) / 100;
			}

			int widthMeasureSpec = outMetrics.widthPixels;
			int heightMeasureSpec = outMetrics.heightPixels;

			// 원본 해상도가 화면 비율보다 세로길이가 긴 경우
			boolean isMoreVertical = (float) widthMeasureSpec / heightMeasureSpec > (float) previewWidth / previewHeight;
			// Mode 0 matches the preview width to the area when the area's ratio is larger, so the
			// other side can exceed the area. For a 1920x1020 area and 640x480, height becomes
			// 480*1920/640 = 1440 and yOffset (1020-1440)/2 = -210. Other modes take the opposite
			// side.
			if (getViewMode() == 0) {
				// fit inside the screen
				if (isMoreVertical) {
					heightMeasureSpec = previewHeight * widthMeasureSpec / previewWidth;
				} else {
					widthMeasureSpec = previewWidth * heightMeasureSpec / previewHeight;
				}
			} else if (isMoreVertical) {
				widthMeasureSpec = previewWidth * heightMeasureSpec / previewHeight;
			} else {
				heightMeasureSpec = previewHeight * widthMeasureSpec / previewWidth;
			}

			int xOffset = (outMetrics.widthPixels - widthMeasureSpec) / 2;
			int yOffset = (outMetrics.heightPixels - heightMeasureSpec) / 2;
			// Shifts the view down by the band's top. With 930 and a 10 to 60 band this adds
			// 930*10/50 = 186, which is 10% of the full 1860.
			if (isPortrait) {
				yOffset = yOffset + outMetrics.heightPixels * portraitTop / (portraitBottom - portraitTop);
			}

			LibraryLog.l(LibraryLog.getMethodName(), "%d %d %d %d %d %d " + isMoreVertical,
					widthMeasureSpec, heightMeasureSpec,
					outMetrics.widthPixels, outMetrics.heightPixels,
					xOffset, yOffset);
			mUVCCameraView.setX(xOffset);
			mUVCCameraView.setY(yOffset);
		}

		LibraryLog.e(LibraryLog.getMethodName());
	}

	/**
	 * Queues the preview job only when acquireCount moves from 0 to 1, and returns false
	 * otherwise. Each path on which the job returns puts the count back to 0, so only one job runs
	 * at a time and a failed start leaves room for the next one.
	 */
	private boolean startPreviewThread()
	{
		if (vaultMonitor.acquireCount.compareAndSet(0, 1))
		{
			executor.execute(new Runnable() {
				@Override
				public void run() {
					LibraryLog.l(LibraryLog.getMethodName(), "run()");
					LibraryLog.l(LibraryLog.getMethodName(), "created UVCCamera -> VID : %x, PID : %x", mUVCCamera.getVID(), mUVCCamera.getPID());

					if (useTextureView)
					{
						SurfaceTexture st;
						// Waits in 50 ms steps for the view's SurfaceTexture, with no time limit.
						do
						{
							st = mUVCCameraView.getSurfaceTexture();
							LibraryLog.l(LibraryLog.getMethodName(), "st : " + st);
							try
							{
								Thread.sleep(50);
							}
							catch (Exception e)
							{
								e.printStackTrace();
								LibraryLog.err(LibraryLog.getMethodName(), LibraryLog.getStackTraceToString(e));
							}
						} while (st == null);

						previewSurface = new Surface(st);
						int ret;
						if (mUVCCamera == null)
						{
							// -999 marks a camera that was gone before the display could be set;
							// any non-zero result is reported as a preview failure.
							ret = -999;
						}
						else
						{
							ret = mUVCCamera.setPreviewDisplay(previewSurface);
						}

						if (ret != 0)
						{
							LibraryLog.l(LibraryLog.getMethodName(), "setPreviewDisplay fail : " + ret);
							vaultMonitor.acquireCount.set(0);
							sendPreviewFailfunc("ACTION_FAIL_GET_PREVIEW_DISPLAY");
							return;
						}
					}

					curVaultDeviceInfo = deviceSettings.getCurrentDevice();

					UsbDevice device;
					try
					{
						device = getUSBMonitor().listUsbDevices().get(getCurCameraLocation());
					}
					catch (Exception e)
					{
						LibraryLog.l(LibraryLog.getMethodName(), "getUSBMonitor().getDeviceList() fail : " + e.toString());
						vaultMonitor.acquireCount.set(0);
						sendPreviewFailfunc("ACTION_FAIL_GET_USB_DEVICE");
						LibraryLog.err(LibraryLog.getMethodName(), LibraryLog.getStackTraceToString(e));
						return;
					}

					// Key for stored per-device choices: vendor 0x1A2B, product 0x0003 and name
					// Cam give 1A2B_0003_Cam. setCurDeviceLocation writes under the same key.
					String deviceKey = String.format("%04X_%04X_%s", device.getVendorId(), device.getProductId(), getNewReportedProductName(device));

					if (previewSuccessListener != null)
					{
						previewSuccessListener.onPreviewStart();
					}

					int[] devInfo = new int[1021];
					// The native device info fills deviceSettings with the camera's formats before
					// a format index is chosen.
					getUVCDevInfo(devInfo);
					parseVaultDeviceInfo(devInfo);

					int deviceLocation;
					// A base index given through setBaseCurDeviceLocation wins once, and firstRun
					// is then set; later starts use the index ResolutionPreferences saved for this
					// device key.
					if (baseDeviceLocation > -1 && !firstRun)
					{
						setFirstRun(true);
						deviceLocation = baseDeviceLocation;
					}
					else
					{
						deviceLocation = ResolutionPreferences.getResolution(activity, deviceKey);
					}
					deviceSettings.setCurrentDeviceIndex(deviceLocation);

					if (recType == RecType.MODE_VLIVE)
					{
						// In live mode the listener sees the parsed settings before the current
						// format is read back.
						managerListener.handleEvent(deviceSettings);
					}

					// Read again after the index is chosen; a null format fails the start.
					curVaultDeviceInfo = deviceSettings.getCurrentDevice();
					if (curVaultDeviceInfo == null)
					{
						LibraryLog.l(LibraryLog.getMethodName(), "mVaultDeviceInfo == null\n");
						vaultMonitor.acquireCount.set(0);
						sendPreviewFailfunc("ACTION_VAULT_DEVICE_INFO_IS_NULL");
						return;
					}

					UVCCameraTextureView.setCameraWidth2(curVaultDeviceInfo.getWidth());
					mUVCCameraView.sendRulerListener();
					mUVCCamera.SetResolution(curVaultDeviceInfo.getFormat(), curVaultDeviceInfo.getWidth(),
							curVaultDeviceInfo.getHeight(), curVaultDeviceInfo.getFps());
					// Pixel count of the chosen format. Captures size their buffers from it:
					// 1280x720 gives 921600 pixels and a 3686400-byte frame.
					resolution = curVaultDeviceInfo.getWidth() * curVaultDeviceInfo.getHeight();

					byte[] notSupportBuffer = loadPreviewBuffer(getNotSupportedImagePath());
					// 1382400 equals 720*480*4, the size loadPreviewBuffer scales to at four bytes
					// a pixel.
					mUVCCamera.SetWaterMarkBuf1(notSupportBuffer, 1382400);

					// Raw frames go to the preview listener only when both the flag and a listener
					// are set.
					if (usingRawCallback && previewListener != null)
					{
						mUVCCamera.SetUsingRawdataCallback(true);
					}

					int ret;
					// Without a valid license the native preview is not started, but the job
					// carries on as if it had succeeded.
					if (vaultLicense.isValid())
					{
						configureAudio();
						mUVCCamera.RecType(recType);
						// With the built-in microphone, AudioCapturer feeds the native camera;
						// otherwise the capturer is stopped, except in live mode.
						if (getUseBuiltInMicrophone())
						{
							AudioCapturer.getInstance(instance).startRecording();
							mUVCCamera.SetInternalAudio(true);
						}
						else
						{
							if (recType != RecType.MODE_VLIVE)
							{
								AudioCapturer.getInstance(instance).stopRecording();
							}
							mUVCCamera.SetInternalAudio(false);
						}
						ret = mUVCCamera.startPreview();

						if (tampered)
						{
							// hideViewHandler hides the view on its own looper rather than on this
							// worker.
							hideViewHandler.sendEmptyMessage(0);
						}
					}
					else
					{
						ret = 0;
					}

					if (ret != 0)
					{
						LibraryLog.l(LibraryLog.getMethodName(), "startPreview fail : " + ret);
						vaultMonitor.acquireCount.set(0);
						sendPreviewFailfunc("ACTION_FAIL_START_PREVIEW", String.format("%d", ret));
						return;
					}

					// Marking the camera as selected lets the next startPreview find it and
					// destroy it.
					cameraManager.setSelectedCamera(mUVCCamera);

					LibraryLog.l(LibraryLog.getMethodName(), "setRecording(); S->");
					if (mediaLibraryEnabled)
					{
						setRecording();
					}
					LibraryLog.l(LibraryLog.getMethodName(), "setRecording(); <-E");

					if (recType != RecType.MODE_VLIVE)
					{
						requestAspectRatio();
					}

					LibraryLog.l(LibraryLog.getMethodName(), "run end");
					// The count is reset before reset and the success callback, so a new preview
					// can be queued while they run.
					vaultMonitor.acquireCount.set(0);
					managerListener.reset();

					if (previewSuccessListener != null)
					{
						byte[] rawDescriptors = mCtrlBlock.getRawDescriptors();
						previewSuccessListener.onPreviewResult(true, rawDescriptors);
					}
				}
			});
			return true;
		}

		LibraryLog.l(LibraryLog.getMethodName(), "already run");
		return false;
	}

	/**
	 * Waits in 300 ms steps for the executor to go idle, so no preview job is still using
	 * mUVCCamera. It then stops, destroys and unregisters the camera and releases the preview
	 * surface.
	 */
	public void StopCamera() {
		LibraryLog.s(LibraryLog.getMethodName());

		while(executor.getActiveCount() > 0)
		{
			try {
				Thread.sleep(300);
				LibraryLog.l(LibraryLog.getMethodName(), "[EXECUTER] - wait for exit run thread");
			} catch (InterruptedException e) {
				e.printStackTrace();
				LibraryLog.err(LibraryLog.getMethodName(), LibraryLog.getStackTraceToString(e));
			}
		}

		if (mUVCCamera != null) {
			int ret = mUVCCamera.stopPreview();
			if (ret != 0) {
				LibraryLog.l(LibraryLog.getMethodName(), "stopPreview fail : " + ret);
			}

			if (previewSurface != null) {
				previewSurface.release();
				previewSurface = null;
			}

			mUVCCamera.destroy();
			cameraManager.removeCamera(mUVCCamera);
			mUVCCamera = null;
			LibraryLog.l(LibraryLog.getMethodName(), "mUVCCamera = null;");
			if (recType != RecType.MODE_VLIVE) {
				AudioCapturer.getInstance(instance).stopRecording();
			}
		}

		LibraryLog.e(LibraryLog.getMethodName());
	}

	/**
	 * Applies a changed setting by reconnecting. Without a view, the connection thread's token is
	 * returned and the gate is signalled, so a loop blocked after connect runs again. With a view,
	 * the surface listener releases and reopens the matching device, but only while the surface
	 * still exists.
	 */
	public void updateCameraSettings() {
		LibraryLog.s(LibraryLog.getMethodName());

		LibraryLog.l(LibraryLog.getMethodName(),"CameraFi.bOnSurfaceTextureDestroyed : " + bOnSurfaceTextureDestroyed);
		if(!useTextureView )
		{
			if (mConnMgr.isAlive())
			{
				if (recType != RecType.MODE_VLIVE) {
					AudioCapturer.getInstance(instance).stopRecording();
				}

				mConnMgr.releaseCounter();
				vaultMonitor.signal();
			}
		}
		else
		{
			if (!bOnSurfaceTextureDestroyed)
			{
				surfaceListener.releaseCamera();
				surfaceListener.openMatchingDevice();
			}
		}

		LibraryLog.e(LibraryLog.getMethodName());
	}

	/**
	 * Unlike StopCamera it does not wait before stopPreview, and after destroying the camera it
	 * also stops the connection thread.
	 */
	public void ReleaseCamera() {
		if (mUVCCamera != null)
		{
			int ret = mUVCCamera.stopPreview();
			if (ret != 0) {
				LibraryLog.l(LibraryLog.getMethodName(), "stopPreview fail : " + ret);
			}

			if (previewSurface != null) {
				previewSurface.release();
				previewSurface = null;
			}

			mUVCCamera.destroy();
			stopConnectionThread();
			cameraManager.removeCamera(mUVCCamera);
			mUVCCamera = null;
			LibraryLog.l(LibraryLog.getMethodName(), "mUVCCamera = null;");
			if (recType != RecType.MODE_VLIVE) {
				AudioCapturer.getInstance(instance).stopRecording();
			}
		}
		else
		{
			LibraryLog.l(LibraryLog.getMethodName(), "mUVCCamera is null");
		}
	}

	/**
	 * Waits for the executor to drain, then stops the connection thread. The stop flag plus a gate
	 * signal wake a loop blocked in awaitSignal, join waits for the thread to end, and its token
	 * is returned.
	 */
	private void stopConnectionThread()
	{
		LibraryLog.s(LibraryLog.getMethodName());

		while(executor.getActiveCount() > 0)
		{
			try {
				Thread.sleep(300);
				LibraryLog.l(LibraryLog.getMethodName(), "[EXECUTER] - wait for exit run thread");
			} catch (InterruptedException e) {
				e.printStackTrace();
				LibraryLog.err(LibraryLog.getMethodName(), LibraryLog.getStackTraceToString(e));
			}
		}

		if (!useTextureView)
		{
			if(mConnMgr.isAlive())
			{
				LibraryLog.l(LibraryLog.getMethodName(), "mConnMgrThread join IN\n");
				try
				{
					mConnMgr.requestStop();
					vaultMonitor.signal();

					mConnMgr.join();
				}
				catch (InterruptedException e)
				{
					e.printStackTrace();
					LibraryLog.l(LibraryLog.getMethodName(), "catch : %s\n", e.toString());
					LibraryLog.err(LibraryLog.getMethodName(), LibraryLog.getStackTraceToString(e));
				}
				LibraryLog.l(LibraryLog.getMethodName(), "mConnMgrThread join OUT\n");

				mConnMgr.releaseCounter();
			}
		}

		LibraryLog.e(LibraryLog.getMethodName());
	}

	/**
	 * Stored mode from audio_recording, defaulting to 1. Here 1 goes with video only and 2 with
	 * audio, the same values SetVideoOnly and SetVideoAudio return.
	 */
	public int getAudioRecording() {
		LibraryLog.s(LibraryLog.getMethodName());
		int audioRecording;
		if (activity == null) {
			audioRecording = 1;
		} else {
			audioRecording = PreferenceManager.getDefaultSharedPreferences(activity).getInt("audio_recording", 1);
		}

		LibraryLog.l(LibraryLog.getMethodName(), "audioRecording:%d", audioRecording);
		LibraryLog.e(LibraryLog.getMethodName());
		return audioRecording;
	}

	/**
	 * A request for 2 is stored as 1 and returns -1 when the license does not allow audio; any
	 * other value is stored as given and returns 0.
	 */
	public int setAudioRecording(int audioRecording) {
		LibraryLog.s(LibraryLog.getMethodName());
		LibraryLog.l(LibraryLog.getMethodName(), "before audioRecording : %d", audioRecording);

		int ret;
		if (!vaultLicense.isUseAudio() && audioRecording == 2) {
			audioRecording = 1;
			ret = -1;
		} else {
			ret = 0;
		}

		LibraryLog.l(LibraryLog.getMethodName(), "after audioRecording : %d", audioRecording);
		SharedPreferences.Editor prefEditor = PreferenceManager.getDefaultSharedPreferences(activity).edit();
		prefEditor.putInt("audio_recording", audioRecording);
		prefEditor.commit();
		LibraryLog.e(LibraryLog.getMethodName());
		return ret;
	}

	/**
	 * Defaults to false; startPreview, the preview job and startRecording read it on each call.
	 */
	public boolean getUseBuiltInMicrophone() {
		LibraryLog.s(LibraryLog.getMethodName());
		boolean useBuiltInMicrophone = PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("use_built_in_microphone", false);
		LibraryLog.l(LibraryLog.getMethodName(), "useBuiltInMicrophone:" + useBuiltInMicrophone);
		LibraryLog.e(LibraryLog.getMethodName());
		return useBuiltInMicrophone;
	}

	public void setUseBuiltInMicrophone(boolean useBuiltInMicrophone) {
		LibraryLog.s(LibraryLog.getMethodName());
		SharedPreferences.Editor prefEditor = PreferenceManager.getDefaultSharedPreferences(activity).edit();
		prefEditor.putBoolean("use_built_in_microphone", useBuiltInMicrophone);
		prefEditor.commit();
		LibraryLog.e(LibraryLog.getMethodName());
	}


	/**
	 * The value is kept in a static field even without a view, and captureStillToFile applies it
	 * to saved stills.
	 */
	public void setRotation(float rotate)
	{
		LibraryLog.s(LibraryLog.getMethodName());

		rotation = rotate;
		if(mUVCCameraView != null)
		{
			mUVCCameraView.setRotation(rotation);
		}
		else
		{
			LibraryLog.l(LibraryLog.getMethodName(), "mUVCCameraView is null");
		}

		LibraryLog.e(LibraryLog.getMethodName());
	}

	/**
	 * The scale is stored for stills as well as set on the view.
	 */
	public void setScale(float x, float y)
	{
		LibraryLog.s(LibraryLog.getMethodName());

		scaleX = x;
		scaleY = y;

		mUVCCameraView.setScaleX(scaleX);
		mUVCCameraView.setScaleY(scaleY);

		LibraryLog.e(LibraryLog.getMethodName());
	}

	private static float rotation = 0.0f;
	private static float scaleX = 1.0f;
	private static float scaleY = 1.0f;

	public int getHubCount()
	{
		return hubManager.getScanState().getHubCount();
	}

	public int getCameraCount()
	{
		return hubManager.getScanState().getCameraCount();
	}

	public int getBaseHubCount()
	{
		return hubManager.getScanState().getBaseHubCount();
	}

	/**
	 * Checks only the first video-class device; false when there is none or no monitor.
	 */
	public boolean hasPermission()
	{
		LibraryLog.s(LibraryLog.getMethodName());

		boolean ret = false;
		UsbDevice device = findAttachedDevice();

		if(device != null && mUSBMonitor != null)
		{
			ret = mUSBMonitor.hasPermission(device);
		}

		LibraryLog.e(LibraryLog.getMethodName());

		return ret;
	}

	/**
	 * Asks the monitor to connect the first video-class device; does nothing without a device or a
	 * monitor.
	 */
	public void forceAttach()
	{
		LibraryLog.s(LibraryLog.getMethodName());

		UsbDevice device = findAttachedDevice();

		if(device != null && mUSBMonitor != null)
		{
			mUSBMonitor.connect(device, 6);
		}

		LibraryLog.e(LibraryLog.getMethodName());
	}

	/**
	 * With no monitor the list is empty, so the loop that calls the monitor does not run.
	 */
	private UsbDevice findAttachedDevice()
	{
		List<UsbDevice> deviceList;

		if(mUSBMonitor == null)
		{
			deviceList = new ArrayList<UsbDevice>();
		}
		else
		{
			deviceList = mUSBMonitor.listUsbDevices();
		}

		UsbDevice dev;
		int count = deviceList.size();

		for (int i =0 ; i <count ; i++)
		{
			dev = deviceList.get(i);
			if (mUSBMonitor.isUvcDevice(dev))
			{
				return dev;
			}
		}
		return null;
	}

	/**
	 * Builds pathName under the external storage root, creating it if needed. Returns fileName
	 * plus ext in that directory, or null when the directory cannot be written.
	 */
	private File createFileInStorage(final String pathName, final String fileName, final String ext) {
		LibraryLog.s(LibraryLog.getMethodName());
		LibraryLog.l(LibraryLog.getMethodName(), "pathName:%s, fileName:%s, ext:%s", pathName, fileName, ext);

		final File dir = new File(Environment.getExternalStorageDirectory(), pathName);
		LibraryLog.l(LibraryLog.getMethodName(), "dir.toString():%s", dir.toString());
		boolean result = dir.mkdirs();
		LibraryLog.l(LibraryLog.getMethodName(), "dir.mkdirs():" + result);
		if (dir.canWrite()) {
			return new File(dir, fileName + ext);
		} else {
			LibraryLog.l(LibraryLog.getMethodName(), "can not write dir...");
		}
		LibraryLog.e(LibraryLog.getMethodName());
		return null;
	}

	/**
	 * The yyMMdd_HHmmss pattern gives two-digit year, month, day, hour, minute and second, so
	 * names in one directory sort by time.
	 */
	private static final String createTimestamp() {
		LibraryLog.s(LibraryLog.getMethodName());
		final SimpleDateFormat filenameDateFormat = new SimpleDateFormat("yyMMdd_HHmmss", Locale.KOREA);
		final String result = filenameDateFormat.format(new Date(System.currentTimeMillis()));
		LibraryLog.e(LibraryLog.getMethodName());
		return result;
	}

	/**
	 * Photos go in photoDirectory under the public directory for type, or under the microSD path
	 * when save_location is not 0. The name is the stored image prefix, then the timestamp, then
	 * the prefix argument and ext, as in IMG_ + yyMMdd_HHmmss + _f + .jpg. Returns null when the
	 * directory cannot be written.
	 */
	private File createMediaFile(String type, String ext, String prefix) {
		LibraryLog.s(LibraryLog.getMethodName());

		LibraryLog.l(LibraryLog.getMethodName(), "type:%s, ext:%s", type, ext);

		File dir_;

		int saveLocation = getSaveLocation();
		if(saveLocation == 0)
			dir_ = new File(Environment.getExternalStoragePublicDirectory(type), photoDirectory);
		else
			dir_ = new File(getMicroSDCardDirectory(), photoDirectory);

		LibraryLog.l(LibraryLog.getMethodName(), "dir.toString():%s", dir_.toString());
		boolean result = dir_.mkdirs();
		LibraryLog.l(LibraryLog.getMethodName(), "dir.mkdirs():" + result);
		if (dir_.canWrite()) {
			return new File(dir_, getPrefix(0) + createTimestamp() + prefix + ext);
		} else {
			LibraryLog.l(LibraryLog.getMethodName(), "can not write dir...");
		}
		LibraryLog.e(LibraryLog.getMethodName());
		return null;
	}

	/**
	 * Adds up the low 28 bits of each pixel modulo 255 over every pixel; isTampered compares these
	 * sums with fixed values.
	 */
	private long bitmapChecksum(Bitmap bitmap) {
		LibraryLog.s(LibraryLog.getMethodName());
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		long checksum = 0;
		if (bitmap != null) {
			for (int x = 0; x < width; x++) {
				for (int y = 0; y < height; y++) {
					int pixelColor = bitmap.getPixel(x, y);
					int RGB = pixelColor & 0xFFFFFFF;
					checksum += RGB % 255;
				}
			}
		}
		LibraryLog.l(LibraryLog.getMethodName(), "checksum:%d(0x%08X)", checksum, checksum);
		LibraryLog.e(LibraryLog.getMethodName());
		return checksum;
	}

	/**
	 * Copies the bundled image into the cache directory and checksums it. Any failure returns 0,
	 * which differs from every expected value listed in isTampered.
	 */
	private long watermarkChecksum(String imageName) {
		LibraryLog.s(LibraryLog.getMethodName());
		long checksum;
		try {
			String watermarkPath = appContext.getCacheDir().getAbsolutePath() + imageName;
			ResourceCopier.copyResource("/watermark/" + imageName, watermarkPath);
			Bitmap watermarkImage = ((BitmapDrawable) BitmapDrawable.createFromPath(watermarkPath)).getBitmap();
			checksum = bitmapChecksum(watermarkImage);
		} catch (Exception e) {
			LibraryLog.l(LibraryLog.getMethodName(), "e:%s", e.getMessage());
			LibraryLog.err(LibraryLog.getMethodName(), LibraryLog.getStackTraceToString(e));
			checksum = 0;
		}
		LibraryLog.e(LibraryLog.getMethodName());
		return checksum;
	}

	// compares the bundled watermark images against their known checksums
	private boolean isTampered() {
		boolean modifiedWatermarkImage = false;
		String[] watermarks = {
			"watermark.png",
			"640p-02.png",
			"720p-02.png",
			"800p-02.png",
			"1280p-02.png",
			"1600p-02.png",
			"1920p-02.png",
		};
		long[] checksums = {
			1394041,
			370227,
			406806,
			483174,
			1052212,
			1579767,
			2158618
		};
		// Stops at the first mismatch. Pairs are matched by index, so the two arrays must stay the
		// same length and in the same order.
		for (int i = 0; i < checksums.length; i++) {
			long newChecksum = watermarkChecksum(watermarks[i]);
			if (checksums[i] != newChecksum) {
				modifiedWatermarkImage = true;
				break;
			}
		}

		return modifiedWatermarkImage;
	}

	/**
	 * Set once in create; stills, recording and preview all read it.
	 */
	private boolean tampered;
	/**
	 * Reports the outcome to the picture listener with action 0 on each path that returns. It
	 * refuses while tampered, while the gate's running flag is set, or when no camera is running
	 * or no format size is known. Otherwise it copies the latest frame, builds an ARGB bitmap,
	 * optionally scales, rotates and watermarks it, and writes a quality-100 JPEG.
	 */
	private boolean captureStillToFile(File photoFile) {
		LibraryLog.s(LibraryLog.getMethodName());
		boolean result = true;

		if (tampered) {
			LibraryLog.l(LibraryLog.getMethodName(), "modifiedWatermarkImage is true");
			sendPictureTakefunc(0, false);
			return false;
		}

		// The running flag comes from setUSBStatus; while it is set, capture is refused with a
		// message asking to replug.
		if(mUVCCamera != null && vaultMonitor.getRunning())
		{
			if (mShowToastMessage) {
				Toast.makeText(activity, "usb status is unstable. please unplug & plug your USB Device", Toast.LENGTH_SHORT).show();
			}
			sendPictureTakefunc(0, false);
			return false;
		}

		if(mUVCCamera == null || mUVCCamera.IsRunning() == 0 || resolution == 0)
		{
			LibraryLog.l(LibraryLog.getMethodName(), "camera is not running state");

			sendPictureTakefunc(0, false);
			return false;
		}

		byte[] frame;
		int[] format;
		try {
			LibraryLog.l(LibraryLog.getMethodName(), "resolution : %d\n", resolution);

			// Four bytes per pixel. GetUVCCapBuf returns the byte count written and fills format
			// with a code, the width and the height.
			frame = new byte[resolution * 4];
			format = new int[3];
		} catch (Exception e) {
			final String msg = e.getMessage();
			LibraryLog.l(LibraryLog.getMethodName(), msg);
			sendPictureTakefunc(0, false);

			LibraryLog.err(LibraryLog.getMethodName(), LibraryLog.getStackTraceToString(e));

			return false;
		} catch (OutOfMemoryError e) {
			final String msg = e.getMessage();
			LibraryLog.l(LibraryLog.getMethodName(), msg);
			sendPictureTakefunc(0, false);

			LibraryLog.err(LibraryLog.getMethodName(), LibraryLog.getStackTraceToString(e));

			return false;
		}

		final int ret = mUVCCamera.GetUVCCapBuf(frame, format, resolution * 4);

		if (ret > 0)
		{
			LibraryLog.l(LibraryLog.getMethodName(), "recv data length : %d", ret);
			FileOutputStream fos = null;

			try
			{
				int width = format[1];
				int height = format[2];

				fos = new FileOutputStream(photoFile);

				int[] pixels = new int[resolution];

				// ret/4 pixels are converted from R, G, B, A byte order to packed ARGB ints.
				for (int i = 0; i < ret/4; ++i) {
					int R = 0xFF & frame[4 * i + 0];
					int G = 0xFF & frame[4 * i + 1];
					int B = 0xFF & frame[4 * i + 2];
					// alpha becomes 0xFF when the high bit of the fourth byte is set, else 0
					int A = frame[4 * i + 3] & 0xFF000000;
					pixels[i] = A | (R << 16) | (G << 8) | (B << 0);
				}

				Bitmap bmpResult = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
				if (bmpResult == null) {
					LibraryLog.l(LibraryLog.getMethodName(), "createBitmap fail");
					fos.close();
					sendPictureTakefunc(0, false);
					return false;
				}

				bmpResult.setPixels(pixels, 0, width, 0, 0, width, height);
				// Scale is applied before rotation, and createBitmap with a matrix can change the
				// output size; a 90 degree rotation swaps width and height.
				if (saveScaleRotate) {
					Matrix mat = new Matrix();
					mat.postScale(scaleX, scaleY);
					mat.postRotate(rotation);
					bmpResult = Bitmap.createBitmap(bmpResult, 0, 0, bmpResult.getWidth(), bmpResult.getHeight(), mat, true);
				}

				LibraryLog.l(LibraryLog.getMethodName(), "format : YUYV - width : %d, height : %d", width, height);

				// The watermark PNG is copied into the cache again on each capture before it is
				// decoded.
				if (vaultLicense.isWatermarkEnabled()) {
					String watermarkPath = appContext.getCacheDir().getAbsolutePath() + "/watermark.png";
					ResourceCopier.copyResource("/watermark/watermark.png", watermarkPath);
					Bitmap watermarkImage = ((BitmapDrawable) BitmapDrawable.createFromPath(watermarkPath)).getBitmap();
					bmpResult = overlayWatermark(bmpResult, watermarkImage);
				}

				// A failed compress reports the capture as failed.
				if (!bmpResult.compress(Bitmap.CompressFormat.JPEG, 100, fos)) {
					LibraryLog.l(LibraryLog.getMethodName(), "bitmat compress fail");
					result = false;
				}

				fos.close();

				LibraryLog.l(LibraryLog.getMethodName(), "file.getPath() : %s", photoFile.getPath());
				// oldMediaScan picks the shared scanner; otherwise a new scanner is made for each
				// file.
				if(useMediaScan)
				{
					if(oldMediaScan)
					{
						SharedMediaScanner.getInstance(appContext, photoFile.getPath());
					}
					else
					{
						new MediaFileScanner(appContext, photoFile.getPath()).startScan();
					}
				}

				if (DEBUG && mShowToastMessage) {
					Toast.makeText(appContext, String.format("width : %d, height : %d, format : %d", width, height, format[0]), Toast.LENGTH_SHORT).show();
				}

				if(mShowToastMessage)
				{
					Toast.makeText(appContext, "still image captured.", Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				final String msg = e.getMessage();
				LibraryLog.l(LibraryLog.getMethodName(), msg);
				LibraryLog.err(LibraryLog.getMethodName(), LibraryLog.getStackTraceToString(e));

				if (fos != null) try { fos.close(); } catch (IOException ignored) { }
				result = false;
			} catch (OutOfMemoryError e) {
				if (mShowToastMessage) {
					Toast.makeText(appContext, "Out of memory, please try again in a few minutes.", Toast.LENGTH_SHORT).show();
				}
				LibraryLog.err(LibraryLog.getMethodName(), LibraryLog.getStackTraceToString(e));

				if (fos != null) try { fos.close(); } catch (IOException ignored) { }
				result = false;
			}
		}
		else
		{
			if(mShowToastMessage)
			{
				Toast.makeText(appContext, "still image capture failed.", Toast.LENGTH_SHORT).show();
			}

			result = false;
		}

		sendPictureTakefunc(0, result);

		LibraryLog.e(LibraryLog.getMethodName());
		return result;
	}

	/**
	 * Saves to the photo directory chosen by createMediaFile; AppState.currentPath marks entry and
	 * exit.
	 */
	public boolean takePicture() {
		AppState.currentPath = "takePicture S";
		boolean result = captureStillToFile(createMediaFile(Environment.DIRECTORY_DCIM, ".jpg", ""));
		AppState.currentPath = "takePicture E";
		return result;
	}

	/**
	 * Saves fileName.jpg under pathName in external storage; a null file from an unwritable
	 * directory makes the capture fail when the stream is opened.
	 */
	public boolean takePicture(String pathName, String fileName) {
		AppState.currentPath = "takePicture S";
		boolean result = captureStillToFile(createFileInStorage(pathName, fileName, ".jpg"));
		AppState.currentPath = "takePicture E";
		return result;
	}

	/**
	 * Runs the same checks and conversion as captureStillToFile, but without scale, rotation, a
	 * file or the listener; it returns null when refused or when no frame bytes arrive.
	 */
	public Bitmap getBitmap() {
		LibraryLog.s(LibraryLog.getMethodName());

		Bitmap bmpResult = null;

		if(mUVCCamera != null && vaultMonitor.getRunning())
		{
			if (mShowToastMessage) {
				Toast.makeText(activity, "usb status is unstable. please unplug & plug your USB Device", Toast.LENGTH_SHORT).show();
			}
			return null;
		}

		if(mUVCCamera == null || mUVCCamera.IsRunning() == 0 || resolution == 0)
		{
			LibraryLog.l(LibraryLog.getMethodName(), "camera is not running state");
			return null;
		}

		byte[] frame;
		int[] format;
		try {
			LibraryLog.l(LibraryLog.getMethodName(), "resolution : %d\n", resolution);

			frame = new byte[resolution * 4];
			format = new int[3];
		} catch (Exception e) {
			final String msg = e.getMessage();
			LibraryLog.l(LibraryLog.getMethodName(), msg);

			LibraryLog.err(LibraryLog.getMethodName(), LibraryLog.getStackTraceToString(e));

			return null;
		} catch (OutOfMemoryError e) {
			final String msg = e.getMessage();
			LibraryLog.l(LibraryLog.getMethodName(), msg);

			LibraryLog.err(LibraryLog.getMethodName(), LibraryLog.getStackTraceToString(e));

			return null;
		}

		final int ret = mUVCCamera.GetUVCCapBuf(frame, format, resolution * 4);

		if (ret > 0) {
			LibraryLog.l(LibraryLog.getMethodName(), "recv data length : %d", ret);

			try {
				int width = format[1];
				int height = format[2];

				int[] pixels = new int[resolution];

				for (int i = 0; i < ret / 4; ++i) {
					int R = 0xFF & frame[4 * i + 0];
					int G = 0xFF & frame[4 * i + 1];
					int B = 0xFF & frame[4 * i + 2];
					// alpha becomes 0xFF when the high bit of the fourth byte is set, else 0
					int A = frame[4 * i + 3] & 0xFF000000;
					pixels[i] = A | (R << 16) | (G << 8) | (B << 0);
				}

				bmpResult = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
				if (bmpResult == null) {
					LibraryLog.l(LibraryLog.getMethodName(), "createBitmap fail");
					return null;
				}

				bmpResult.setPixels(pixels, 0, width, 0, 0, width, height);
				LibraryLog.l(LibraryLog.getMethodName(), "format : YUYV - width : %d, height : %d", width, height);

				if (vaultLicense.isWatermarkEnabled()) {
					String watermarkPath = appContext.getCacheDir().getAbsolutePath() + "/watermark.png";
					ResourceCopier.copyResource("/watermark/watermark.png", watermarkPath);
					Bitmap watermarkImage = ((BitmapDrawable) BitmapDrawable.createFromPath(watermarkPath)).getBitmap();
					bmpResult = overlayWatermark(bmpResult, watermarkImage);
				}

				if (DEBUG && mShowToastMessage) {
					Toast.makeText(appContext, String.format("width : %d, height : %d", width, height), Toast.LENGTH_SHORT).show();
				}

				if (mShowToastMessage) {
					Toast.makeText(appContext, "Success get the bitmap.", Toast.LENGTH_SHORT).show();
				}

			} catch (Exception e) {
				final String msg = e.getMessage();
				LibraryLog.l(LibraryLog.getMethodName(), msg);

				LibraryLog.err(LibraryLog.getMethodName(), LibraryLog.getStackTraceToString(e));

			} catch (OutOfMemoryError e) {
				if (mShowToastMessage) {
					Toast.makeText(appContext, "Out of memory, please try again in a few minutes.", Toast.LENGTH_SHORT).show();
				}

				LibraryLog.err(LibraryLog.getMethodName(), LibraryLog.getStackTraceToString(e));

			}
		} else {
			if (mShowToastMessage) {
				Toast.makeText(appContext, "Fail get the bitmap.", Toast.LENGTH_SHORT).show();
			}
		}

		LibraryLog.e(LibraryLog.getMethodName());
		return bmpResult;
	}

	/**
	 * Looks up a hidden AudioSystem stream constant by reflection, falls back to 1, and only logs
	 * the result.
	 */
	public void loadShutterSound(int audioSource)
	{
		LibraryLog.s(LibraryLog.getMethodName());

		int audioStream;

		try
		{
			audioStream = Class.forName("android.media.AudioSystem").getDeclaredField("STREAM_SYSTEM_ENFORCED").getInt(null);
		}
		catch (Exception e)
		{
			LibraryLog.err(LibraryLog.getMethodName(), LibraryLog.getStackTraceToString(e));
			audioStream = 1;
		}

		LibraryLog.l(LibraryLog.getMethodName(), "streamType : %d", audioStream);

		LibraryLog.e(LibraryLog.getMethodName());
	}

	/**
	 * -1 when no camera is open; otherwise the native result, with devInfo filled by the camera.
	 */
	public int getUVCDevInfo(int[] devInfo)
	{
		LibraryLog.s(LibraryLog.getMethodName());

		int ret = mUVCCamera != null ? mUVCCamera.GetUVCDevInfo(devInfo) : -1;

		LibraryLog.e(LibraryLog.getMethodName());
		return ret;
	}

	/**
	 * Opens a throwaway NativeCamera on the session's descriptor only to read its info, then
	 * closes it; null when the device has no session.
	 */
	public int[] getUVCDevInfo(UsbDevice device)
	{
		LibraryLog.s(LibraryLog.getMethodName());

		int[] devInfo = new int[1021];
		UsbDeviceSession session = mUSBMonitor.getSession(device);
		if (session == null)
		{
			return null;
		}

		NativeCamera camera = new NativeCamera();
		USBDeviceInfo usbDevInfo = camera.getUSBDevInfo();
		usbDevInfo.setDevPath(session.getDeviceName());
		usbDevInfo.setFd(session.getFileDescriptor());
		usbDevInfo.setPid(session.getProductId());
		usbDevInfo.setVid(session.getVendorId());
		camera.open(usbDevInfo);
		LibraryLog.l(LibraryLog.getMethodName(), "FD : %d", session.getFileDescriptor());
		camera.GetUVCDevInfo(devInfo);
		camera.close();

		LibraryLog.e(LibraryLog.getMethodName());
		return devInfo;
	}

	/**
	 * One line per scanned device, giving index, description, name and hex ids. HashMap key order
	 * is unspecified, so these indices need not match positions in the USB list. Null when nothing
	 * has been scanned or an exception occurs.
	 */
	public String[] getSelectCamera()
	{
		LibraryLog.s(LibraryLog.getMethodName());

		String sList[] = null;

		try {
			HashMap<String, VaultUsbDevice> deviceList = hubManager.getDevices();

			String arrayKeySet[] = deviceList.keySet().toArray(new String[deviceList.keySet().size()]);

			LibraryLog.l(LibraryLog.getMethodName(), "size_size_length %d %d %d", deviceList.size(), deviceList.keySet().size(), arrayKeySet.length);

			if (deviceList.size() > 0 ) {
				sList = new String[deviceList.size()];

				for(int i = 0; i < arrayKeySet.length; i++)
				{
					VaultUsbDevice vaultUsbDevice = deviceList.get(arrayKeySet[i]);

					sList[i] = String.format("%s %s %s (0x%s,0x%s)",
							i, vaultUsbDevice.getDescription(), vaultUsbDevice.getReportedProductName(),
							vaultUsbDevice.getVendorIdString(), vaultUsbDevice.getProductIdString());
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
			LibraryLog.err(LibraryLog.getMethodName(), LibraryLog.getStackTraceToString(e));
		}

		LibraryLog.e(LibraryLog.getMethodName());

		return sList;
	}

	/**
	 * The names come from the formats parsed into deviceSettings by the preview job.
	 */
	public String[] getVideoSize()
	{
		LibraryLog.s(LibraryLog.getMethodName());

		String sList[] = deviceSettings.getDeviceNames();

		LibraryLog.e(LibraryLog.getMethodName());

		return sList;
	}

	public String[] getAudioSampleRate()
	{
		LibraryLog.s(LibraryLog.getMethodName());

		String sList[] = deviceSettings.getAudioNames();

		LibraryLog.e(LibraryLog.getMethodName());

		return sList;
	}

	public void parseVaultAudioInfo(int[] audioInfo)
	{
		LibraryLog.s(LibraryLog.getMethodName());

		deviceSettings.loadAudioInfo(audioInfo);

		LibraryLog.e(LibraryLog.getMethodName());
	}

	/**
	 * Set by onPermissionResult and read as an index into listUsbDevices by the preview job and
	 * the device checks.
	 */
	public int getCurCameraLocation()
	{
		LibraryLog.s(LibraryLog.getMethodName());

		// The camera's position in the USB device list.
		int location = deviceSettings.getCameraLocation();

		LibraryLog.e(LibraryLog.getMethodName());

		return location;
	}

	public void setCurCameraLocation(int location)
	{
		LibraryLog.s(LibraryLog.getMethodName());

		deviceSettings.setCameraLocation(location);

		LibraryLog.e(LibraryLog.getMethodName());
	}

	public int getCurDeviceLocation()
	{
		LibraryLog.s(LibraryLog.getMethodName());

		int location = deviceSettings.getCurrentDeviceIndex();

		LibraryLog.e(LibraryLog.getMethodName());

		return location;
	}

	/**
	 * Selects a format index and saves it under the vendor_product_name key that the preview job
	 * reads on its next start.
	 */
	public void setCurDeviceLocation(int location)
	{
		LibraryLog.s(LibraryLog.getMethodName());

		deviceSettings.setCurrentDeviceIndex(location);

		UsbDevice device = getUSBMonitor().listUsbDevices().get(getCurCameraLocation());

		String deviceKey = String.format("%04X_%04X_%s", device.getVendorId(), device.getProductId(), getNewReportedProductName(device));

		ResolutionPreferences.putResolution(activity, deviceKey, location);

		LibraryLog.e(LibraryLog.getMethodName());
	}

	public int getCurAudioLocation()
	{
		LibraryLog.s(LibraryLog.getMethodName());

		int location = deviceSettings.getCurrentAudioIndex();

		LibraryLog.e(LibraryLog.getMethodName());

		return location;
	}

	/**
	 * Selects a sample-rate index and saves it under the same device key in SampleRatePreferences.
	 */
	public void setCurAudioLocation(int location)
	{
		LibraryLog.s(LibraryLog.getMethodName());

		deviceSettings.setCurrentAudioIndex(location);

		UsbDevice device = getUSBMonitor().listUsbDevices().get(getCurCameraLocation());

		String deviceKey = String.format("%04X_%04X_%s", device.getVendorId(), device.getProductId(), getNewReportedProductName(device));

		SampleRatePreferences.putSampleRate(activity, deviceKey, location);

		LibraryLog.e(LibraryLog.getMethodName());
	}

	/**
	 * How formats are parsed depends on the vaultDeviceType given to create.
	 */
	public void parseVaultDeviceInfo(int[] devInfo)
	{
		LibraryLog.s(LibraryLog.getMethodName());

		deviceSettings.loadDeviceInfo(devInfo, vaultDeviceType);

		LibraryLog.e(LibraryLog.getMethodName());
	}

	/**
	 * Sets the gate's running flag; while it is true, startPreview, captures and getBitmap refuse
	 * with a replug message, and detach clears it.
	 */
	public void setUSBStatus(boolean running)
	{
		LibraryLog.s(LibraryLog.getMethodName());

		vaultMonitor.setRunning(running);

		LibraryLog.e(LibraryLog.getMethodName());
	}

	/**
	 * Draws the base, scales the watermark to a third of the base width while keeping its aspect,
	 * and centres it at the bottom. For a 1920x1080 base and a 400x100 mark this gives 640x160 at
	 * (640, 920). On a drawing exception, whatever was drawn so far is returned.
	 */
	private Bitmap overlayWatermark(Bitmap bmpBase, Bitmap image2Overlay){
		LibraryLog.s(LibraryLog.getMethodName());

		Bitmap bmpOverlay = Bitmap.createBitmap(bmpBase.getWidth(), bmpBase.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bmpOverlay);
		try {
			canvas.drawBitmap(bmpBase, 0, 0, null);
			int width = bmpBase.getWidth() / 3;
			image2Overlay = Bitmap.createScaledBitmap(image2Overlay, width, image2Overlay.getHeight() * width / image2Overlay.getWidth(), true);
			final Point position = new Point(
					(bmpBase.getWidth() - image2Overlay.getWidth()) / 2,
					bmpBase.getHeight() - image2Overlay.getHeight());
			canvas.drawBitmap(image2Overlay, position.x, position.y, null);
		} catch (Exception e) {
			LibraryLog.l(LibraryLog.getMethodName(), e.toString());
			LibraryLog.err(LibraryLog.getMethodName(), LibraryLog.getStackTraceToString(e));
		}

		LibraryLog.e(LibraryLog.getMethodName());

		return bmpOverlay;
	}

	/**
	 * Draws the source shifted by the rect's top-left corner, so the rect (100,50)-(740,530)
	 * yields a 640x480 bitmap of that region.
	 */
	private Bitmap cropBitmap(Bitmap bmpBase, Rect previewRect){
		LibraryLog.s(LibraryLog.getMethodName());

		Bitmap bmpOverlay = Bitmap.createBitmap(previewRect.width(), previewRect.height(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bmpOverlay);
		try {
			canvas.drawBitmap(bmpBase, 0.0f - previewRect.left, 0.0f - previewRect.top, null);
		} catch (Exception e) {
			LibraryLog.l(LibraryLog.getMethodName(), e.toString());
			LibraryLog.err(LibraryLog.getMethodName(), LibraryLog.getStackTraceToString(e));
		}

		LibraryLog.e(LibraryLog.getMethodName());

		return bmpOverlay;
	}

	/**
	 * The overlay position is multiplied by previewWidth on both axes, acting as one scale factor;
	 * position (10, 20) with 1.5 draws at (15, 30).
	 */
	public Bitmap addImageToImage(Bitmap mainBitmap, Bitmap image2Overlay, Point position, float previewWidth) {
		Bitmap bmpOverlay = Bitmap.createBitmap(mainBitmap.getWidth(), mainBitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bmpOverlay);
		try {
			canvas.drawBitmap(mainBitmap, 0, 0, null);
			canvas.drawBitmap(image2Overlay, position.x * previewWidth, position.y * previewWidth, null);
		} catch (Exception e) {
			LibraryLog.l(LibraryLog.getMethodName(), e.toString());
			LibraryLog.err(LibraryLog.getMethodName(), LibraryLog.getStackTraceToString(e));
		}

		return bmpOverlay;
	}

	/**
	 * The host app's versionName, or empty on error.
	 */
	public static String getVersionName() {
		LibraryLog.s(LibraryLog.getMethodName());

		String versionName = "";
		try {
			versionName = appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0).versionName;
		} catch (Exception e) {
			LibraryLog.l(LibraryLog.getMethodName(), e.toString());
			LibraryLog.err(LibraryLog.getMethodName(), LibraryLog.getStackTraceToString(e));
		}

		LibraryLog.e(LibraryLog.getMethodName());

		return versionName;
	}

	/**
	 * True when create received a view; it chooses between the surface listener and the
	 * vtech_connection thread.
	 */
	private boolean useTextureView = true;
	private boolean autoStart;
	private String photoDirectory;
	private String videoDirectory;
	/**
	 * The shutter starts disabled, and startPreview enables it.
	 */
	public void loadShutterImageView(ImageView shutterImageView)
	{
		this.shutterImageView = shutterImageView;
		if(this.shutterImageView != null)
		{
			this.shutterImageView.setEnabled(false);
		}
	}

	private NativeCamera mUVCCamera = null;

	public void setUVCCamera(NativeCamera camera)
	{
		mUVCCamera = camera;
	}

	public void setUVCCamera_null(){
		mUVCCamera = null;
		LibraryLog.l(LibraryLog.getMethodName(), "mUVCCamera = null;");
	}

	private Surface previewSurface = null;

	/**
	 * The latest session from onPermissionResult.
	 */
	private UsbDeviceSession mCtrlBlock;

	/**
	 * Level-meter state shared by every instance and updated from native volume callbacks.
	 */
	static int frameCounter = 0;
	static long maxSampleValue = 0;
	static int audioInputLevel = 0;
	static long fullScale8Bit = 128;
	static long fullScale16Bit = 32768;
	static long fullScale24Bit = 8388608;

	/**
	 * Peak absolute value of little-endian signed 8-, 16- or 24-bit samples; any other width stops
	 * at the first sample and returns 0. For the 16-bit bytes 00 80: low is 0 and high is 0x80
	 * with the sign set, so the sample is 0x8000 | (-1 << 16) = -32768 and the peak is 32768.
	 */
	public static long GetMaximumSampleValue(byte[] data, int len, int bit, int channels) {
		int bytesPerSample = bit / 8;
		int sampleCount = len / bytesPerSample;
		long max = 0;

		for (int n = 0; n < sampleCount; n++)
		{
			int pos = n * bytesPerSample;
			int sample;
			// A set top bit in the last byte fills every bit above the sample width, which extends
			// the sign.
			int signExtened = ((data[(bytesPerSample - 1) + pos] & 0x80) == 0x80) ? -1 << bit : 0;

			if (bit == 8) {
				sample = (data[pos] & 0xFF) | signExtened;
			} else if (bit == 16) {
				int low = (data[pos++] & 0xFF);
				int high = (data[pos] & 0xFF);
				sample = (high << 8) | (low << 0) | signExtened;
			} else if (bit == 24) {
				int low = (data[pos++] & 0xFF);
				int medium = (data[pos++] & 0xFF);
				int high = (data[pos] & 0xFF);
				sample = ((high << 16) | (medium << 8) | (low << 0)) | signExtened;
			} else {
				break;
			}
			max = (max < Math.abs(sample)) ? Math.abs(sample) : max;
		}
		return max;
	}

	/**
	 * Native callbacks for picture results, audio level, still-trigger images and errors;
	 * startPreview sets this listener on each new camera.
	 */
	private NativeCBListener nativeListener = new NativeCBListener() {

		@Override
		public void sendPictureTake(int action, boolean result) {
			CameraFi.sendPictureTakefunc(action, result);
		}

		// Only every fifth buffer is measured. The level is the peak as a percent of full scale: a
		// 16-bit peak of 16384 gives 16384/32768 = 0.5, a level of 50. maxSampleValue keeps the
		// largest peak seen.
		@Override
		public void VolumeCallback(byte[] buffer, int mSamples, int channel, int sampleBitPerFrame)
		{
			frameCounter++;

			final int skip = 5;
			if(frameCounter % skip == 0)
			{
				long sample = GetMaximumSampleValue(buffer, mSamples, sampleBitPerFrame, channel);
				maxSampleValue = (maxSampleValue < sample) ? sample : maxSampleValue;

				float skipAverage = 0;
				if (sampleBitPerFrame == 8) {
					skipAverage = (float) sample / fullScale8Bit;
				} else if (sampleBitPerFrame == 16) {
					skipAverage = (float) sample / fullScale16Bit;
				} else if (sampleBitPerFrame == 24) {
					skipAverage = (float) sample / fullScale24Bit;
				}

				audioInputLevel = (int) (skipAverage * 100);
			}
		}

		// Saves an image pushed by the camera. Format 1 is an RGBA buffer sized by the current
		// format, and any other format is decoded as JPEG. The result goes to the picture listener
		// with action 1, where captureStillToFile uses action 0.
		@Override
		public void StillTriggerCallback(byte[] bufImage, int bufSize, int format) {
			LibraryLog.s(LibraryLog.getMethodName());

			LibraryLog.l(LibraryLog.getMethodName(), "bufSize : %d", bufSize);

			boolean result = true;
			FileOutputStream fos = null;
			try {
				VideoFormat currentFormat = deviceSettings.getCurrentDevice();

				Bitmap bmpResult;
				File photoFile;

				if (format == 1)
				{
					int width = currentFormat.getWidth();
					int height = currentFormat.getHeight();

					LibraryLog.l(LibraryLog.getMethodName(), "recv rgba buffer\n");

					photoFile = createMediaFile(Environment.DIRECTORY_DCIM, ".jpg", "");
					fos = new FileOutputStream(photoFile);

					int[] pixels = new int[resolution];

					for (int i = 0; i < bufSize / 4; ++i) {
						int R = 0xFF & bufImage[4 * i + 0];
						int G = 0xFF & bufImage[4 * i + 1];
						int B = 0xFF & bufImage[4 * i + 2];
						// alpha becomes 0xFF when the high bit of the fourth byte is set, else 0
						int A = bufImage[4 * i + 3] & 0xFF000000;
						pixels[i] = A | (R << 16) | (G << 8) | (B << 0);
					}

					bmpResult = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
					if (bmpResult == null) {
						LibraryLog.l(LibraryLog.getMethodName(), "createBitmap fail");

						fos.close();
						sendPictureTakefunc(1, false);
						return;
					}
					bmpResult.setPixels(pixels, 0, width, 0, 0, width, height);
				} else {
					LibraryLog.l(LibraryLog.getMethodName(), "recv jpeg buffer\n");
					photoFile = createMediaFile(Environment.DIRECTORY_DCIM, ".jpg", "");
					fos = new FileOutputStream(photoFile);
					bmpResult = BitmapFactory.decodeByteArray(bufImage, 0, bufSize);
				}

				if (vaultLicense.isWatermarkEnabled()) {
					String watermarkPath = appContext.getCacheDir().getAbsolutePath() + "/watermark.png";
					ResourceCopier.copyResource("/watermark/watermark.png", watermarkPath);
					Bitmap watermarkImage = ((BitmapDrawable) BitmapDrawable.createFromPath(watermarkPath)).getBitmap();
					bmpResult = overlayWatermark(bmpResult, watermarkImage);
				}

				if (!bmpResult.compress(Bitmap.CompressFormat.JPEG, 100, fos)) {
					LibraryLog.l(LibraryLog.getMethodName(), "bitmat compress fail");
					result = false;
				}

				fos.close();

				LibraryLog.l(LibraryLog.getMethodName(), "file.getPath() : %s", photoFile.getPath());
				if (useMediaScan) {
					if (oldMediaScan) {
						SharedMediaScanner.getInstance(appContext, photoFile.getPath());
					} else {
						new MediaFileScanner(appContext, photoFile.getPath()).startScan();
					}
				}

				if (DEBUG && mShowToastMessage) {
					Toast.makeText(appContext, String.format("width : %d, height : %d", bmpResult.getWidth(), bmpResult.getHeight()), Toast.LENGTH_SHORT).show();
				}

				if (mShowToastMessage) {
					Toast.makeText(appContext, "still image captured.", Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				final String msg = e.getMessage();
				LibraryLog.l(LibraryLog.getMethodName(), msg);

				e.printStackTrace();

				LibraryLog.err(LibraryLog.getMethodName(), LibraryLog.getStackTraceToString(e));
				if (fos != null) try { fos.close(); } catch (IOException ignored) { }
				result = false;
			}

			sendPictureTakefunc(1, result);

			LibraryLog.e(LibraryLog.getMethodName());
		}

		@Override
		public void ErrorCallback(long rcasttime, int errorcode, byte[] msg) {
			// Only these two codes are logged by name. Every error is forwarded to onError.
			if(errorcode == 16777217)
			{
				LibraryLog.l(LibraryLog.getMethodName(), "VL_ERROR_SOCKET_READ");
			}
			else if(errorcode == 16777218)
			{
				LibraryLog.l(LibraryLog.getMethodName(), "VL_ERROR_SOCKET_WRITE");
			}

			managerListener.onError(rcasttime, errorcode, msg);
		}
	};

	/**
	 * Static form of the listener's callback, reaching the instance's license, resolution and file
	 * helpers through getInstance.
	 */
	public static void StillTriggerCallback(byte[] bufImage, int bufSize, int format) {
		LibraryLog.s(LibraryLog.getMethodName());

		LibraryLog.l(LibraryLog.getMethodName(), "bufSize : %d", bufSize);

		CameraFi camera = getInstance();

		boolean result = true;
		FileOutputStream fos = null;
		try {
			VideoFormat currentFormat = deviceSettings.getCurrentDevice();

			Bitmap bmpResult;
			File photoFile;

			if (format == 1)
			{
				int width = currentFormat.getWidth();
				int height = currentFormat.getHeight();

				LibraryLog.l(LibraryLog.getMethodName(), "recv rgba buffer\n");

				photoFile = camera.createMediaFile(Environment.DIRECTORY_DCIM, ".jpg", "");
				fos = new FileOutputStream(photoFile);

				int[] pixels = new int[camera.resolution];

				for (int i = 0; i < bufSize / 4; ++i) {
					int R = 0xFF & bufImage[4 * i + 0];
					int G = 0xFF & bufImage[4 * i + 1];
					int B = 0xFF & bufImage[4 * i + 2];
					// alpha becomes 0xFF when the high bit of the fourth byte is set, else 0
					int A = bufImage[4 * i + 3] & 0xFF000000;
					pixels[i] = A | (R << 16) | (G << 8) | (B << 0);
				}

				bmpResult = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
				if (bmpResult == null) {
					LibraryLog.l(LibraryLog.getMethodName(), "createBitmap fail");

					fos.close();
					sendPictureTakefunc(1, false);
					return;
				}
				bmpResult.setPixels(pixels, 0, width, 0, 0, width, height);
			} else {
				LibraryLog.l(LibraryLog.getMethodName(), "recv jpeg buffer\n");
				photoFile = camera.createMediaFile(Environment.DIRECTORY_DCIM, ".jpg", "");
				fos = new FileOutputStream(photoFile);
				bmpResult = BitmapFactory.decodeByteArray(bufImage, 0, bufSize);
			}

			if (camera.vaultLicense.isWatermarkEnabled()) {
				String watermarkPath = appContext.getCacheDir().getAbsolutePath() + "/watermark.png";
				ResourceCopier.copyResource("/watermark/watermark.png", watermarkPath);
				Bitmap watermarkImage = ((BitmapDrawable) BitmapDrawable.createFromPath(watermarkPath)).getBitmap();
				bmpResult = camera.overlayWatermark(bmpResult, watermarkImage);
			}

			if (!bmpResult.compress(Bitmap.CompressFormat.JPEG, 100, fos)) {
				LibraryLog.l(LibraryLog.getMethodName(), "bitmat compress fail");
				result = false;
			}

			fos.close();

			LibraryLog.l(LibraryLog.getMethodName(), "file.getPath() : %s", photoFile.getPath());
			if (useMediaScan) {
				if (oldMediaScan) {
					SharedMediaScanner.getInstance(appContext, photoFile.getPath());
				} else {
					new MediaFileScanner(appContext, photoFile.getPath()).startScan();
				}
			}

			if (DEBUG && mShowToastMessage) {
				Toast.makeText(appContext, String.format("width : %d, height : %d", bmpResult.getWidth(), bmpResult.getHeight()), Toast.LENGTH_SHORT).show();
			}

			if (mShowToastMessage) {
				Toast.makeText(appContext, "still image captured.", Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			final String msg = e.getMessage();
			LibraryLog.l(LibraryLog.getMethodName(), msg);

			e.printStackTrace();

			LibraryLog.err(LibraryLog.getMethodName(), LibraryLog.getStackTraceToString(e));
			if (fos != null) try { fos.close(); } catch (IOException ignored) { }
			result = false;
		}

		sendPictureTakefunc(1, result);

		LibraryLog.e(LibraryLog.getMethodName());
	}

	/**
	 * Static, so every instance shares these media-scan switches.
	 */
	private static boolean oldMediaScan = false;
	private static boolean useMediaScan = true;

	/**
	 * MODE_VIDEO until setRecLiveMode is called; live mode changes the audio setup, frame rate,
	 * bitrate and recording target throughout the class.
	 */
	private int recType = RecType.MODE_VIDEO;

	public String RtmpUrl = "";

	/**
	 * These values are passed to the native camera's RecType call as well as compared here.
	 */
	static class RecType {

		static final int MODE_VIDEO = 0x0010;

		static final int MODE_VLIVE = 0x0020;
	}

	private CameraFi_Native cameraFiNative = new CameraFi_Native();

	/**
	 * Switches both this object and the native layer to live mode.
	 */
	public void setRecLiveMode() {
		recType = RecType.MODE_VLIVE;
		cameraFiNative.setVLive(true);
	}

	/**
	 * Stored here as well, because applyPreviewLayout uses the same band.
	 */
	public void setUVCCameraTextureViewPortraitPosition(int top, int bottom) {
		portraitTop = top;
		portraitBottom = bottom;
		mUVCCameraView.setUVCCameraTextureViewPortraitPosition(top, bottom);
	}

	/**
	 * Uses the top edge of the window's visible display frame as the status-bar height.
	 */
	private int getStatusBarHeight() {
		LibraryLog.s(LibraryLog.getMethodName());

		Rect rectgle = new Rect();
		activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(rectgle);
		int statusBarHeight = rectgle.top;

		LibraryLog.l(LibraryLog.getMethodName(), "statusBarHeight:%d", statusBarHeight);
		LibraryLog.e(LibraryLog.getMethodName());
		return statusBarHeight;
	}

	private Handler hideViewHandler = new Handler(){
		@Override
		public void handleMessage(Message msg){
			mUVCCameraView.setVisibility(View.INVISIBLE);
		}
	};

	public void setOnPictureTakeListener(ModeListener listener)
	{
		pictureTakenListener = listener;
	}

	private static ModeListener pictureTakenListener = null;

	/**
	 * Static so that native and static callbacks can report; nothing happens without a listener.
	 */
	public static void sendPictureTakefunc(int mode_id, boolean bstatus)
	{
		LibraryLog.s(LibraryLog.getMethodName());

		LibraryLog.l(LibraryLog.getMethodName(), "action:%d, result:"+bstatus, mode_id);

		if(pictureTakenListener!= null)
		{
			pictureTakenListener.onPictureTaken(mode_id, bstatus);
		}

		LibraryLog.e(LibraryLog.getMethodName());
	}

	private ActionListener previewFailListener;

	public void setOnPreviewFailListener(ActionListener listener)
	{
		previewFailListener = listener;
	}

	/**
	 * Passes the failure tag, such as ACTION_FAIL_START_PREVIEW, and extra text to the listener;
	 * the one-argument form sends an empty extra.
	 */
	public void sendPreviewFailfunc(String action, String add)
	{
		LibraryLog.s(LibraryLog.getMethodName());

		Log.d("sendPreviewFailfunc", String.format("action:%s, add:", action, add));

		if(previewFailListener != null)
		{
			previewFailListener.onAction(action, add);
		}

		LibraryLog.e(LibraryLog.getMethodName());
	}

	public void sendPreviewFailfunc(String action)
	{
		sendPreviewFailfunc(action,"");
	}

	/**
	 * Forwards built-in microphone chunks to the native camera; empty chunks and chunks arriving
	 * without a camera are dropped.
	 */
	public void capturedAudioReceived(final byte[] audio, final int size, final long presentationTimeUs) {
		if (mUVCCamera != null && size != 0) {
			mUVCCamera.audioDataCallback_internal(audio, size);
		}
	}

	/**
	 * These pass-throughs use mUVCCamera directly, so callers must have an open camera.
	 */
	public int SetVideoFPS(int fps) {
		return mUVCCamera.SetVideoFPS(fps);
	}

	public int SetVideoBitrate(int bitrate) {
		return mUVCCamera.SetVideoBitrate(bitrate);
	}

	public int SetCameraProcessingUnitControl(int control, int value) {
		return mUVCCamera.SetCameraProcessingUnitControl(control, value);
	}

	public int GetCameraProcessingUnitControl(int control) {
		return mUVCCamera.GetCameraProcessingUnitControl(control);
	}

	public int SetCameraInputTerminalControl(int control, int value) {
		return mUVCCamera.SetCameraInputTerminalControl(control, value);
	}

	public int GetCameraInputTerminalControl(int control) {
		return mUVCCamera.GetCameraInputTerminalControl(control);
	}

	/**
	 * Matches the current camera by fixed vendor id, product id and reported name; a camera
	 * position outside the list yields false.
	 */
	private boolean isSmartPhoneEye()
	{
		boolean ret = false;

		try
		{
			UsbDevice device = getUSBMonitor().listUsbDevices().get(getCurCameraLocation());

			String reportedProductName = getNewReportedProductName(device);

			if(device.getVendorId() == 1614 &&
					device.getProductId() == 39211 &&
					reportedProductName.equals("SmartPhone Eye"))
			{
				ret = true;
			}
		}
		catch (IndexOutOfBoundsException e)
		{
			e.printStackTrace();
		}

		return ret;
	}

	/**
	 * Matches the current camera by fixed vendor id, product id and reported name; a null or empty
	 * list returns false.
	 */
	public boolean isFebonDevice()
	{
		List<UsbDevice> deviceList = mUSBMonitor.listUsbDevices();

		if (deviceList != null && deviceList.size() > 0)
		{
			UsbDevice device = deviceList.get(getCurCameraLocation());

			String reportedProductName = getNewReportedProductName(device);

			if(device.getVendorId() == 1276 &&
			device.getProductId() == 1 &&
			reportedProductName.equals("HD TV CAM"))
			{
				return true;
			}
		}

		return false;
	}

	/**
	 * True when the camera reports at least one audio sample rate, read from the count in entry 0.
	 */
	public boolean includeMic()
	{
		LibraryLog.s(LibraryLog.getMethodName());

		boolean ret = false;
		if (mUVCCamera != null)
		{
			int[] samplerateList = new int[32];
			getAudioSamplerateList(samplerateList);
			if (samplerateList[0] > 0)
			{
				ret = true;
			}
		}
		else
		{
			LibraryLog.l(LibraryLog.getMethodName(), "mUVCCamera is null");
		}

		LibraryLog.e(LibraryLog.getMethodName());
		return ret;
	}

	/**
	 * True for one camera identified by fixed ids and a reported name; startPreview and
	 * startRecording then fall back to video only. Any exception yields false.
	 */
	public boolean notAvailableMic()
	{
		boolean ret = false;

		try
		{
			UsbDevice device = getUSBMonitor().listUsbDevices().get(getCurCameraLocation());

			String reportedProductName = getNewReportedProductName(device);

			if (device.getVendorId() == 1118 && device.getProductId() == 1906
					&& reportedProductName.equals("Microsoft\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd LifeCam Studio(TM)"))
			{
				ret = true;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return ret;
	}

	/**
	 * Composes a still from caller images on a width by height canvas. The view's own bitmap is
	 * drawn at the view position when prefix is non-empty and isMirror is false, then bmpImage at
	 * (previewWidth, previewHeight). The watermark is added before cropping to the preview rect in
	 * view mode 1. Failures only log; the toast and the exit marker follow success.
	 */
	public void takePicture(int width, int height, Bitmap bmpImage, float previewWidth, float previewHeight, String prefix, boolean isMirror){

		AppState.currentPath = "takePicture(bitmap) S";

		FileOutputStream fos = null;
		try {
			File photoFile = createMediaFile(Environment.DIRECTORY_DCIM, ".jpg", prefix);
			fos = new FileOutputStream(photoFile);

			Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			if (!prefix.equals("") && !isMirror){
				canvas.drawBitmap(mUVCCameraView.getBitmap(), mUVCCameraView.getX(), mUVCCameraView.getY(), null);
			}
			canvas.drawBitmap(bmpImage, previewWidth, previewHeight, null);

			if (vaultLicense.isWatermarkEnabled()) {
				String watermarkPath = appContext.getCacheDir().getAbsolutePath() + "/watermark.png";
				ResourceCopier.copyResource("/watermark/watermark.png", watermarkPath);
				Bitmap watermarkImage = ((BitmapDrawable) BitmapDrawable.createFromPath(watermarkPath)).getBitmap();
				bitmap = overlayWatermark(bitmap, watermarkImage);
			}

			int previewMode = mUVCCameraView.getViewMode();

			if(previewMode == 1) {
				bitmap = cropBitmap(bitmap, mUVCCameraView.getPreviewRect());
			}

			if(!bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos)){
				LibraryLog.l(LibraryLog.getMethodName(), "bitmat compress fail");
				fos.close();
				return;
			}
			fos.close();

			LibraryLog.l(LibraryLog.getMethodName(), "file.getPath() : %s", photoFile.getPath());
			if(useMediaScan){
				if(oldMediaScan){
					SharedMediaScanner.getInstance(appContext, photoFile.getPath());
				}else{
					new MediaFileScanner(appContext, photoFile.getPath()).startScan();
				}
			}
		} catch (Exception e) {
			LibraryLog.l(LibraryLog.getMethodName(), e.toString());
			LibraryLog.err(LibraryLog.getMethodName(), LibraryLog.getStackTraceToString(e));
			if (fos != null) try { fos.close(); } catch (IOException ignored) { }
			return;
		}

		if(mShowToastMessage){
			Toast.makeText(appContext, "still image captured.", Toast.LENGTH_SHORT).show();
		}

		AppState.currentPath = "takePicture(bitmap) E";
	}

	public void setHideUVCCameraTextureView(boolean hideUVCCameraTextureView)
	{
		LibraryLog.s(LibraryLog.getMethodName());
		LibraryLog.l(LibraryLog.getMethodName(), "hideUVCCameraTextureView:" + hideUVCCameraTextureView);

		mUVCCameraView.setHideUVCCameraTextureView(hideUVCCameraTextureView);

		LibraryLog.e(LibraryLog.getMethodName());
	}

	public double getViewFPS()
	{
		return mUVCCamera == null ? 0.0 : mUVCCamera.getviewFPS();
	}

	/**
	 * Live-mode audio setup: the rec mode ends at the stored audio_recording value, with 16-bit
	 * mono at 48000 Hz for isFebonDevice and 44100 Hz otherwise, plus volume 70 for
	 * isSmartPhoneEye.
	 */
	private void configureVliveAudio() {
		mUVCCamera.SetRecMode(2);
		mUVCCamera.SetRecMode(getAudioRecording());
		mUVCCamera.SetAudioBit_internal(16);

		if(isFebonDevice())
		{
			mUVCCamera.SetAudioChannels_internal(1);
			mUVCCamera.SetAudioSamplerate_internal(48000);
		}
		else if(isSmartPhoneEye())
		{
			mUVCCamera.SetAudioChannels_internal(1);
			mUVCCamera.SetAudioSamplerate_internal(44100);
			mUVCCamera.SetAudioVolume(70);
		}
		else
		{
			mUVCCamera.SetAudioChannels_internal(1);
			mUVCCamera.SetAudioSamplerate_internal(44100);
		}
	}

	private int resolution;

	/**
	 * Has the native camera fill bitmap from frame; does nothing without a camera.
	 */
	public void transformPixels(Bitmap bitmap, byte[] frame) {
		NativeCamera camera = getUVCCamera();
		if(camera != null)
		{
			camera.SetPixels(bitmap,frame);
		}
	}

	public void Setpantiltrel(final int[] ptrel_array) {
		if(mUVCCamera != null)
		{
			mUVCCamera.Setpantiltrel(ptrel_array);
		}
	}

	/**
	 * Changed only by SetUsingRawCallback, and only when the license allows another texture view.
	 */
	private boolean usingRawCallback = false;

	public void SetPreviewListener(NativePreviewCBListener nativePreviewListener)
	{
		previewListener = nativePreviewListener;
	}

	/**
	 * true means the base index has already been used; setting false lets setBaseCurDeviceLocation
	 * apply again on the next preview start.
	 */
	public void setFirstRun(boolean bFirst)
	{
		firstRun = bFirst;
	}

	public void setBaseCurDeviceLocation(int index)
	{
		baseDeviceLocation = index;
	}

	/**
	 * -1 means no base index was given.
	 */
	private int baseDeviceLocation = -1;
	private boolean firstRun = false;

	public boolean getUsingMediaLibrary()
	{
		return mediaLibraryEnabled;
	}

	public boolean isEnabledShutterImageView()
	{
		return shutterEnabled;
	}

	public void SetUsingRawCallback(boolean raw)
	{
		if(vaultLicense.isUseOtherTextureView()) {
			usingRawCallback = raw;
		}
	}

	VideoFormat curVaultDeviceInfo;

	public VideoFormat getCurVaultDeviceInfo()
	{
		return curVaultDeviceInfo;
	}

	/**
	 * Style 0 switches the license's intro flag and style 1 its watermark flag, which the still
	 * paths read; other styles do nothing.
	 */
	public void setAddWatermark(boolean bAddWatermark, int water_style)
	{
		if(water_style == 0)
			vaultLicense.setAddIntro(bAddWatermark);
		else if(water_style == 1)
			vaultLicense.setWatermarkEnabled(bAddWatermark);
	}

	/**
	 * Updates the static flag, the log level and the native debug flag. In live mode with a camera
	 * it also sets the native live log level to 4 in debug and 0 otherwise.
	 */
	public void setDebugMode(boolean bDebug)
	{
		CameraFi.DEBUG = bDebug;
		TextLog.level = (bDebug ? Log.DEBUG : 0);

		if(CameraFi.mShowToastMessage) {
			Toast.makeText(activity, (bDebug ? "Debug" : "Release") + " mode", Toast.LENGTH_SHORT).show();
		}

		setDebugLogging(bDebug);

		if(recType == RecType.MODE_VLIVE && mUVCCamera != null) {
			if(DEBUG) {
				mUVCCamera.setVliveLogLevel(4);
			}else{
				mUVCCamera.setVliveLogLevel(0);
			}
		}
	}

	/**
	 * Without an open camera, a temporary NativeCamera carries the flag to the native layer and is
	 * then destroyed.
	 */
	private void setDebugLogging(boolean bDebug)
	{
		if(mUVCCamera != null)
		{
			mUVCCamera.setDeug(bDebug);
		}
		else
		{
			NativeCamera cam = new NativeCamera();
			cam.setDeug(bDebug);
			cam.destroy();
		}
	}

	/**
	 * Reads the version through a temporary NativeCamera and destroys it afterwards.
	 */
	public String getLibraryVersion()
	{
		NativeCamera cam = new NativeCamera();
		String version = cam.GetLibraryVersion();
		cam.destroy();

		return version;
	}

	public String getJarVersion()
	{
		return jarVersion;
	}

	/**
	 * Name and description of the scanned device, matched as in lookupReportedProductName; debug
	 * builds add the ids, device number and debug info. With an empty scan map the result is
	 * Unknown Device(-); with a null device or no match it is empty.
	 */
	public String getCameraName(UsbDevice device)
	{
		LibraryLog.s(LibraryLog.getMethodName());

		String cameraName = "";

		if (device != null)
		{
			try
			{
				HashMap<String, VaultUsbDevice> deviceList = hubManager.getDevices();

				String arrayKeySet[] = deviceList.keySet().toArray(new String[deviceList.keySet().size()]);

				LibraryLog.l(LibraryLog.getMethodName(), "size_size_length %d %d %d", deviceList.size(), deviceList.keySet().size(), arrayKeySet.length);

				if (deviceList.size() > 0)
				{
					String vid = String.format("%04x", device.getVendorId());
					String pid = String.format("%04x", device.getProductId());
					int ss = device.getDeviceId() % 1000;

					for (int i = 0; i < arrayKeySet.length; i++)
					{
						LibraryLog.l(LibraryLog.getMethodName(), "arrayKeySet[i] : %s", arrayKeySet[i]);
						VaultUsbDevice vaultUsbDevice = deviceList.get(arrayKeySet[i]);

						String ssStr = vaultUsbDevice.getDeviceNumber();
						int ss2 = ssStr.equals("") ? 0 : Integer.parseInt(ssStr);

						LibraryLog.l(LibraryLog.getMethodName(), "i:%d, ss:%s, vaultUsbDevice vid:%s, pid:%s", i, ssStr,
								vaultUsbDevice.getVendorIdString(), vaultUsbDevice.getProductIdString());

						if (vaultUsbDevice.getVendorIdString().equals(vid) && vaultUsbDevice.getProductIdString().equals(pid) && ss2 == ss)
						{
							cameraName = String.format("%s(%s)", vaultUsbDevice.getReportedProductName(), vaultUsbDevice.getDescription());
							cameraName = DEBUG
									? String.format("(%s:%s:%s:%d:%s)%s(%s)(%s)", ssStr, vid, pid,
									device.getDeviceId(), vaultUsbDevice.getDeviceNumber(), vaultUsbDevice.getReportedProductName(),
									vaultUsbDevice.getDescription(), vaultUsbDevice.getDebugInfo()) : cameraName;
							break;
						}
					}
				}
				else
				{
					String vid = String.format("%04x", device.getVendorId());
					String pid = String.format("%04x", device.getProductId());
					cameraName = String.format("Unknown Device(-)");
					cameraName = DEBUG
							? String.format("(----:%s:%s:%d:----)Unknown Device(-)(-)", vid, pid, device.getDeviceId()) : cameraName;
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
				LibraryLog.err(LibraryLog.getMethodName(), LibraryLog.getStackTraceToString(e));
			}
		}

		LibraryLog.e(LibraryLog.getMethodName());
		return cameraName;
	}

	/**
	 * Matches the current camera to a scanned device; the address gets the vendor id string, the
	 * name the product id string and the description the native hash code. The fields stay unset
	 * when nothing matches.
	 */
	public VaultInfo getCameraInfo()
	{
		LibraryLog.s(LibraryLog.getMethodName());

		VaultInfo info = new VaultInfo();

		try
		{
			List<UsbDevice> deviceList = getUSBMonitor().listUsbDevices();

			if(deviceList != null && deviceList.size() > 0) {
				UsbDevice usbDevice = deviceList.get(getCurCameraLocation());

				HashMap<String, VaultUsbDevice> vaultDevices = hubManager.getDevices();

				String arrayKeySet[] = vaultDevices.keySet().toArray(new String[vaultDevices.keySet().size()]);

				LibraryLog.l(LibraryLog.getMethodName(), "size_size_length %d %d %d", vaultDevices.size(), vaultDevices.keySet().size(), arrayKeySet.length);

				if (vaultDevices.size() > 0) {
					String vid = String.format("%04x", usbDevice.getVendorId());
					String pid = String.format("%04x", usbDevice.getProductId());
					int ss = usbDevice.getDeviceId() % 1000;

					for (int i = 0; i < arrayKeySet.length; i++) {
						LibraryLog.l(LibraryLog.getMethodName(), "arrayKeySet[i] : %s", arrayKeySet[i]);
						VaultUsbDevice vaultUsbDevice = vaultDevices.get(arrayKeySet[i]);

						LibraryLog.l(LibraryLog.getMethodName(), "vaultUsbDevice:" + vaultUsbDevice);

						if (vaultUsbDevice != null) {
							String ssStr = vaultUsbDevice.getDeviceNumber();

							int ss2 = ssStr.equals("") ? 0 : Integer.parseInt(ssStr);

							LibraryLog.l(LibraryLog.getMethodName(), "i:%d, ss:%s, vaultUsbDevice vid:%s, pid:%s", i, ssStr,
									vaultUsbDevice.getVendorIdString(), vaultUsbDevice.getProductIdString());

							if (vaultUsbDevice.getVendorIdString().equals(vid) && vaultUsbDevice.getProductIdString().equals(pid) && (ss2 == ss)) {
								info.setAddress(vaultUsbDevice.getVendorIdString());
								info.setName(vaultUsbDevice.getProductIdString());

								String key = getDeviceHashCode();
								LibraryLog.l(LibraryLog.getMethodName(), "getNewHashCode():%s", key);
								info.setDescription(key);
								break;
							}
						}
					}
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			LibraryLog.err(LibraryLog.getMethodName(), LibraryLog.getStackTraceToString(e));
		}

		LibraryLog.e(LibraryLog.getMethodName());
		return info;
	}

	/**
	 * Empty without an open camera.
	 */
	private String getDeviceHashCode() {
		LibraryLog.s(LibraryLog.getMethodName());

		String hashCode = (mUVCCamera != null ? mUVCCamera.getUSBDevInfo().getNewHashCode() : "");

		LibraryLog.e(LibraryLog.getMethodName());

		return hashCode;
	}

	/**
	 * Runs on the caller's thread and must follow onPermissionResult, which stores mCtrlBlock. It
	 * gets a camera for the session, fills its device info, opens it, sets the record mode and the
	 * audio layouts, releases the gate and queues the preview job.
	 */
	public void startPreview()
	{
		AppState.currentPath = "startPreview S";
		LibraryLog.s(LibraryLog.getMethodName());

		if (mUVCCamera != null && vaultMonitor.getRunning())
		{
			if (mShowToastMessage) {
				Toast.makeText(activity, "usb status is unstable. please unplug & plug your USB Device", Toast.LENGTH_SHORT).show();
			}
			return;
		}

		if (mUVCCamera != null)
		{
			LibraryLog.l(LibraryLog.getMethodName(), "Exist UVCCamera -> VID : %x, PID : %x", mUVCCamera.getVID(), mUVCCamera.getPID());
		}

		// A camera left selected by an earlier preview is destroyed and unregistered, and its
		// surface released, before a new one is made.
		if (cameraManager.hasSelectedCamera())
		{
			LibraryLog.l(LibraryLog.getMethodName(), "find running camera");
			NativeCamera camera = cameraManager.getSelectedCamera();
			camera.destroy();
			cameraManager.clearSelectedCamera();
			cameraManager.removeCamera(camera);

			if (previewSurface != null) {
				previewSurface.release();
				previewSurface = null;
			}
		}

		mUVCCamera = cameraManager.getOrCreateCamera(mCtrlBlock.getProductId(), mCtrlBlock.getVendorId(), mCtrlBlock.getFileDescriptor());
		if (mUVCCamera == null)
		{
			LibraryLog.l(LibraryLog.getMethodName(), "createCamera fail");
			return;
		}

		mUVCCamera.setListener(nativeListener);
		mUVCCamera.setPreviewListener(previewListener);

		LibraryLog.l(LibraryLog.getMethodName(), "FD : %d", mCtrlBlock.getFileDescriptor());
		LibraryLog.l(LibraryLog.getMethodName(), "mCtrlBlock -> VID : %x, PID : %x", mCtrlBlock.getVendorId(), mCtrlBlock.getProductId());
		LibraryLog.l(LibraryLog.getMethodName(), "created UVCCamera -> VID : %x, PID : %x", mUVCCamera.getVID(), mUVCCamera.getPID());

		USBDeviceInfo usbDevInfo = mUVCCamera.getUSBDevInfo();
		usbDevInfo.setDevPath(mCtrlBlock.getDeviceName());
		usbDevInfo.setFd(mCtrlBlock.getFileDescriptor());
		usbDevInfo.setPid(mCtrlBlock.getProductId());
		usbDevInfo.setVid(mCtrlBlock.getVendorId());

		try
		{
			// Without raw descriptors, or when setting them throws, the camera stays created but
			// unopened and no job is queued.
			if (mCtrlBlock.getRawDescriptors() == null)
			{
				LibraryLog.l(LibraryLog.getMethodName(), "raw descriptors is null");
				return;
			}
			usbDevInfo.setUsbRawDescriptor(mCtrlBlock.getRawDescriptors());
		}
		catch (Exception e)
		{
			e.printStackTrace();
			LibraryLog.l(LibraryLog.getMethodName(), "setUsbRawDescriptor fail");
			return;
		}

		int ret = mUVCCamera.open(usbDevInfo);
		if (ret != 0)
		{
			LibraryLog.l(LibraryLog.getMethodName(), "mUVCCamera open error(%d)", ret);
			return;
		}

		mUVCCamera.SetRecMode(getAudioRecording());
		// The gate is released only after a successful open.
		vaultMonitor.release();

		int audioVisibility;
		int builtInMicVisibility;
		// With the built-in mic only its layout shows. Otherwise audio shows only for mode 2 with
		// a camera microphone that notAvailableMic does not flag; the flagged case and mode 1
		// switch the camera to video only. audioDisableLayout shows exactly when the other two are
		// hidden.
		if (getUseBuiltInMicrophone())
		{
			audioVisibility = View.INVISIBLE;
			builtInMicVisibility = View.VISIBLE;
		}
		else
		{
			if (getAudioRecording() == 2 && includeMic())
			{
				if (!notAvailableMic())
				{
					audioVisibility = View.VISIBLE;
				}
				else
				{
					mUVCCamera.SetRecMode(1);
					mUVCCamera.RecVideoOnly(true);
					audioVisibility = View.INVISIBLE;
				}
			}
			else
			{
				if (getAudioRecording() == 1)
				{
					mUVCCamera.RecVideoOnly(true);
				}
				audioVisibility = View.INVISIBLE;
			}
			builtInMicVisibility = View.INVISIBLE;
		}

		if (audioLayout != null)
		{
			audioLayout.setVisibility(audioVisibility);
		}
		if (builtInMicLayout != null)
		{
			builtInMicLayout.setVisibility(builtInMicVisibility);
		}
		if (audioDisableLayout != null)
		{
			audioDisableLayout.setVisibility(audioVisibility != View.INVISIBLE || builtInMicVisibility != View.INVISIBLE ? View.INVISIBLE : View.VISIBLE);
		}

		// The shutter is enabled even when startPreviewThread returns false because a job is
		// already queued.
		startPreviewThread();

		if (shutterImageView != null)
		{
			shutterImageView.setEnabled(true);
			shutterEnabled = true;
		}

		LibraryLog.e(LibraryLog.getMethodName());
		AppState.currentPath = "startPreview E";
	}

	/**
	 * Stops and destroys the camera, puts the audio layouts back in the no-audio state and
	 * notifies the listeners. The shutter is disabled only while mIsExternal is set, and the
	 * capturer keeps running in live mode.
	 */
	public void stopPreview()
	{
		AppState.currentPath = "stopPreview S";
		LibraryLog.s(LibraryLog.getMethodName());

		if (mUVCCamera != null)
		{
			mUVCCamera.stopPreview();
			mUVCCamera.destroy();

			if (previewSurface != null) {
				previewSurface.release();
				previewSurface = null;
			}

			cameraManager.removeCamera(mUVCCamera);
			mUVCCamera = null;
			LibraryLog.l(LibraryLog.getMethodName(), "mUVCCamera = null;");
		}

		if (shutterImageView != null && mIsExternal)
		{
			shutterImageView.setEnabled(false);
			shutterEnabled = false;
		}

		if (audioLayout != null)
		{
			audioLayout.setVisibility(View.INVISIBLE);
		}
		if (builtInMicLayout != null)
		{
			builtInMicLayout.setVisibility(View.INVISIBLE);
		}
		if (audioDisableLayout != null)
		{
			audioDisableLayout.setVisibility(View.VISIBLE);
		}

		if (recType != RecType.MODE_VLIVE)
		{
			AudioCapturer.getInstance(instance).stopRecording();
		}

		managerListener.release();

		if (previewSuccessListener != null)
		{
			previewSuccessListener.onPreviewResult(false, null);
		}

		LibraryLog.e(LibraryLog.getMethodName());
		AppState.currentPath = "stopPreview E";
	}

	/**
	 * Sends the intro image, scaled to the current format, to the native camera; returns 1 when
	 * there is no camera or an exception occurs before the native call.
	 */
	public int setRecording()
	{
		LibraryLog.s(LibraryLog.getMethodName());

		int ret = 1;
		try
		{
			if (mUVCCamera != null)
			{
				byte[] introBuffer = loadWatermarkBuffer(prepareIntroImage());
				ret = mUVCCamera.SetRecording(introBuffer);
				LibraryLog.l(LibraryLog.getMethodName(), "ret:%d", ret);
			}
			else
			{
				LibraryLog.l(LibraryLog.getMethodName(), "mUVCCamera is null");
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			LibraryLog.err(LibraryLog.getMethodName(), LibraryLog.getStackTraceToString(e));
		}

		LibraryLog.e(LibraryLog.getMethodName());
		return ret;
	}

	/**
	 * Return codes: 600 on SDK 24 and newer, 3 when tampered, 1 without a camera or a format, 500
	 * for an invalid license, 2 when isWithinCutoffDate is true, the watermark result when setup
	 * stops early, otherwise the native StartRecording result. Settings go in a fixed order: fps,
	 * bitrate, camera and user watermarks, audio, then record type and target.
	 */
	public int startRecording()
	{
		AppState.currentPath = "startRecording S";
		LibraryLog.s(LibraryLog.getMethodName());

		if (Build.VERSION.SDK_INT >= 24)
		{
			LibraryLog.l(LibraryLog.getMethodName(), "The recording is not supported on Android-N");
			return 600;
		}

		if (tampered)
		{
			return 3;
		}

		int ret;
		if (mUVCCamera != null)
		{
			if (vaultLicense.isValid())
			{
				if (!vaultLicense.isWithinCutoffDate())
				{
					configureVideoFps();
					if (!configureVideoBitrate())
					{
						return 1;
					}

					byte[] watermarkBuffer = cameraWatermark.getWatermarkPixels(appContext, curVaultDeviceInfo.getWidth(), curVaultDeviceInfo.getHeight(), recType);
					// RGBA length: a 200x50 watermark needs 200*50*4 = 40000 bytes.
					int watermarkLength = cameraWatermark.getWidth() * cameraWatermark.getHeight() * 4;
					int watermarkResult;
					if (watermarkBuffer != null)
					{
						mUVCCamera.SetWaterMarkInit(cameraWatermark.getWidth(), cameraWatermark.getHeight(),
								cameraWatermark.getPosX(), cameraWatermark.getPosY(), cameraWatermark.getOpacity());
						watermarkResult = mUVCCamera.SetWaterMarkBuf(watermarkBuffer, watermarkLength);
					}
					else
					{
						// 1 stands for no camera watermark; a user watermark result replaces it.
						watermarkResult = 1;
					}

					if (userWatermark.getBitmap() != null)
					{
						byte[] userWatermarkBuffer = userWatermark.getWatermarkPixels(appContext, curVaultDeviceInfo.getWidth(), curVaultDeviceInfo.getHeight(), recType);
						int userWatermarkLength = userWatermark.getWidth() * userWatermark.getHeight() * 4;
						if (userWatermarkBuffer != null)
						{
							mUVCCamera.SetUserWaterMarkInit(userWatermark.getWidth(), userWatermark.getHeight(),
									userWatermark.getPosX(), userWatermark.getPosY(), userWatermark.getOpacity());
							watermarkResult = mUVCCamera.SetUserWaterMarkBuf(userWatermarkBuffer, userWatermarkLength);
						}
					}

					// The built-in mic records in audio mode 2 at 44100 Hz, mono, 16-bit.
					if (getUseBuiltInMicrophone())
					{
						mUVCCamera.SetRecMode(2);
						mUVCCamera.SetAudioSamplerate_internal(44100);
						mUVCCamera.SetAudioChannels_internal(1);
						mUVCCamera.SetAudioBit_internal(16);
					}
					else
					{
						try
						{
							mUVCCamera.SetRecMode(getAudioRecording());
							if (notAvailableMic())
							{
								mUVCCamera.SetRecMode(1);
							}
							configureAudio();
						}
						catch (IndexOutOfBoundsException e)
						{
							LibraryLog.err(LibraryLog.getMethodName(), LibraryLog.getStackTraceToString(e));
							return watermarkResult;
						}
					}

					if (recType == RecType.MODE_VLIVE)
					{
						mUVCCamera.SetVliveWaitTime(10000);
					}

					File dir_;
					if (getSaveLocation() == 0)
					{
						dir_ = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), videoDirectory);
					}
					else
					{
						dir_ = new File(getMicroSDCardDirectory(), videoDirectory);
					}

					boolean result = dir_.mkdirs();
					LibraryLog.l(LibraryLog.getMethodName(), "dir_.mkdirs():" + result);

					Date currDate = new Date(System.currentTimeMillis());
					// Files are named video prefix + yyMMdd_HHmmss + .mp4 under videoDirectory, in
					// DCIM or on the microSD path.
					SimpleDateFormat sdf = new SimpleDateFormat("yyMMdd_HHmmss");
					mRecordePath = dir_.getPath();
					mRecordePath = mRecordePath + "/" + getPrefix(1) + sdf.format(currDate) + ".mp4";

					if (deviceSettings.getCurrentDevice() == null)
					{
						return watermarkResult;
					}

					mUVCCamera.RecType(recType);
					mUVCCamera.setVliveMode(RtmpUrl.contains("rtmp://") ? 1 : 2);
					String streamingUrl = RtmpUrl.contains("rtmp://") ? RtmpUrl : "rtsp://localhost/" + RtmpUrl;
					ret = mUVCCamera.StartRecording(vaultLicense.getRecordingKey(), recType != RecType.MODE_VLIVE ? mRecordePath : streamingUrl);
					LibraryLog.l(LibraryLog.getMethodName(), "ret:%d", ret);
				}
				else
				{
					LibraryLog.l(LibraryLog.getMethodName(), "License for the record has expired.");
					ret = 2;
				}
			}
			else
			{
				ret = 500;
				LibraryLog.l(LibraryLog.getMethodName(), "License has expired.");
			}
		}
		else
		{
			LibraryLog.l(LibraryLog.getMethodName(), "mUVCCamera is null");
			ret = 1;
		}

		if (DEBUG && mShowToastMessage && recType != RecType.MODE_VLIVE)
		{
			Toast.makeText(appContext, String.format("ret:%d", ret), Toast.LENGTH_SHORT).show();
		}

		LibraryLog.e(LibraryLog.getMethodName());
		AppState.currentPath = "startRecording E";
		return ret;
	}

	/**
	 * Live mode uses vlive_fps from setVlive_fps; file recording is fixed at 25.
	 */
	private void configureVideoFps()
	{
		LibraryLog.s(LibraryLog.getMethodName());

		if (mUVCCamera != null)
		{
			if (recType == RecType.MODE_VLIVE)
			{
				mUVCCamera.SetVideoFPS(vlive_fps);
			}
			else
			{
				mUVCCamera.SetVideoFPS(25);
			}
		}
		else
		{
			LibraryLog.l(LibraryLog.getMethodName(), "mUVCCamera is null");
		}

		LibraryLog.e(LibraryLog.getMethodName());
	}

	/**
	 * The file bitrate steps by pixel count: up to 307200 (640x480) it is 1000000, up to 921600
	 * (1280x720) 3000000, and above that 10000000, so 1920x1080 = 2073600 gets 10000000. Live mode
	 * uses vlive_bitrate. Returns false without a current format, which makes startRecording
	 * return 1.
	 */
	private boolean configureVideoBitrate()
	{
		LibraryLog.s(LibraryLog.getMethodName());

		VideoFormat currentFormat = deviceSettings.getCurrentDevice();
		if (currentFormat != null)
		{
			int pixelCount = currentFormat.getWidth() * currentFormat.getHeight();
			int bitrate = pixelCount <= 307200 ? 1000000 : pixelCount <= 921600 ? 3000000 : 10000000;
			if (recType == RecType.MODE_VLIVE)
			{
				mUVCCamera.SetVideoBitrate(vlive_bitrate);
			}
			else
			{
				mUVCCamera.SetVideoBitrate(bitrate);
			}
			return true;
		}
		return false;
	}

	/**
	 * Entry 0 holds the count and the rates follow from entry 1, as configureAudio reads them;
	 * returns -0x10000 without a camera and leaves the array untouched.
	 */
	public int getAudioSamplerateList(int[] samplerateList)
	{
		LibraryLog.s(LibraryLog.getMethodName());

		int ret;
		if (mUVCCamera != null)
		{
			ret = mUVCCamera.GetAudioSamplerateList(samplerateList);
			LibraryLog.l(LibraryLog.getMethodName(), "ret : %d", ret);
			for (int i = 0; i < samplerateList[0] + 2; i++)
			{
				LibraryLog.l(LibraryLog.getMethodName(), "samplerateList[%d] : %d\n", i, samplerateList[i]);
			}
		}
		else
		{
			LibraryLog.l(LibraryLog.getMethodName(), "mUVCCamera is null");
			ret = -0x10000;
		}

		LibraryLog.e(LibraryLog.getMethodName());
		return ret;
	}

	/**
	 * With reported rates, isFebonDevice forces 48000, and otherwise the rate nearest per
	 * deviceSettings is used, so index 0 picks entry 1; live mode then applies
	 * configureVliveAudio. With no rates, file mode records video only. Live mode then records
	 * device audio at 44100 Hz mono 16-bit when audio_recording is not 1, video only when it is 1,
	 * and leaves the mode as it is for the built-in mic.
	 */
	private void configureAudio()
	{
		LibraryLog.s(LibraryLog.getMethodName());

		int audioMode = 0;
		if (mUVCCamera != null)
		{
			int[] samplerateList = new int[32];
			getAudioSamplerateList(samplerateList);
			if (samplerateList[0] > 0)
			{
				LibraryLog.l(LibraryLog.getMethodName(), "mUVCCamera.SetAudioSamplerate(samplerateList[1]);");
				if (isFebonDevice())
				{
					mUVCCamera.SetAudioSamplerate(48000);
					mUVCCamera.setForceAudioSamplerate(48000);
				}
				else
				{
					parseVaultAudioInfo(samplerateList);
					int defaultAudioLocation = deviceSettings.findClosestSampleRateIndex();
					int samplerate = samplerateList[defaultAudioLocation + 1];
					LibraryLog.l(LibraryLog.getMethodName(), "defaultAudioLocation:%d, ", defaultAudioLocation, samplerate);
					mUVCCamera.SetAudioSamplerate(samplerate);
				}

				if (recType == RecType.MODE_VLIVE)
				{
					configureVliveAudio();
				}
			}
			else
			{
				LibraryLog.l(LibraryLog.getMethodName(), "mUVCCamera.SetRecMode(UVCCamera.REC_MODE_VIDEO);");
				if (recType == RecType.MODE_VIDEO)
				{
					mUVCCamera.SetRecMode(1);
				}
				else if (recType == RecType.MODE_VLIVE)
				{
					int audioRecording = getAudioRecording();
					if (getUseBuiltInMicrophone())
					{
						audioMode = 2;
					}
					else if (audioRecording != 1)
					{
						audioMode = 1;
					}

					if (audioMode == 1)
					{
						mUVCCamera.SetRecMode(2);
						mUVCCamera.SetAudioSamplerate(44100);
						mUVCCamera.SetAudioChannels_internal(1);
						mUVCCamera.SetAudioBit_internal(16);
					}
					else if (audioMode == 0)
					{
						mUVCCamera.SetRecMode(1);
					}
				}
			}
		}
		else
		{
			LibraryLog.l(LibraryLog.getMethodName(), "mUVCCamera is null");
		}

		LibraryLog.e(LibraryLog.getMethodName());
	}

	/**
	 * Returns 1 without a camera, otherwise the native result.
	 */
	public int stopRecording()
	{
		AppState.currentPath = "stopRecording S";
		LibraryLog.s(LibraryLog.getMethodName());

		int ret;
		if (mUVCCamera != null)
		{
			ret = mUVCCamera.StopRecording();
			LibraryLog.l(LibraryLog.getMethodName(), "ret:%d", ret);
		}
		else
		{
			LibraryLog.l(LibraryLog.getMethodName(), "mUVCCamera is null");
			ret = 1;
		}

		// The media scan runs even when StopRecording failed, but only for a recorded file.
		if (useMediaScan && mRecordePath != null)
		{
			if (oldMediaScan)
			{
				SharedMediaScanner.getInstance(appContext, mRecordePath);
			}
			else
			{
				new MediaFileScanner(appContext, mRecordePath).startScan();
			}
		}

		if (DEBUG && mShowToastMessage && recType != RecType.MODE_VLIVE)
		{
			Toast.makeText(appContext, String.format("ret:%d", ret), Toast.LENGTH_SHORT).show();
		}

		LibraryLog.e(LibraryLog.getMethodName());
		AppState.currentPath = "stopRecording E";
		return ret;
	}

	public void setOldMediaScan(boolean enabled)
	{
		oldMediaScan = enabled;
	}

	public void setUseMediaScan(boolean enabled)
	{
		useMediaScan = enabled;
	}

	public void setSaveScaleRotate(boolean _saveScaleRotate)
	{
		saveScaleRotate = _saveScaleRotate;
	}

	/**
	 * -0x10000 is the result used when no camera is open, here and in the sample-rate,
	 * still-resolution and extension-message calls.
	 */
	public int setAudioVolume(int volume)
	{
		LibraryLog.s(LibraryLog.getMethodName());

		int ret = -0x10000;

		NativeCamera camera = getUVCCamera();
		if(camera != null)
		{
			ret = camera.SetAudioVolume(volume);
		}

		LibraryLog.l(LibraryLog.getMethodName(), "ret:%d", ret);
		LibraryLog.e(LibraryLog.getMethodName());

		return ret;
	}

	/**
	 * These return constants only; nothing is sent to the camera.
	 */
	public int SetMJPEG()
	{
		return 9;
	}

	public int SetYUYV()
	{
		return 3;
	}

	/**
	 * 2 and 1 are the audio_recording and SetRecMode values for video with audio and for video
	 * only.
	 */
	public int SetVideoAudio()
	{
		return 2;
	}

	public int SetVideoOnly()
	{
		return 1;
	}

	public void setStillResolutionIdx(int width, int height, int pixel) {
		LibraryLog.s(LibraryLog.getMethodName());

		NativeCamera camera = getUVCCamera();
		if(camera != null)
		{
			camera.SetStillResolutionIdx(width, height, pixel);
		}

		LibraryLog.e(LibraryLog.getMethodName());
	}

	public int getStillResolution(int[] resolutionList) {
		LibraryLog.s(LibraryLog.getMethodName());

		int ret = -0x10000;

		NativeCamera camera = getUVCCamera();
		if(camera != null)
		{
			ret = camera.GetStillResolution(resolutionList);
		}

		LibraryLog.e(LibraryLog.getMethodName());
		return ret;
	}

	private LicenseChecker vaultLicense;

	public int GetEnableControl(int[] pData, int[] pEnable) {
		return mUVCCamera.GetEnableControl(pData, pEnable);
	}

	private ImageView shutterImageView;

	/**
	 * Receives onPreviewStart once the job has found a device, onPreviewResult(true, raw
	 * descriptors) when the job finishes, and onPreviewResult(false, null) from stopPreview.
	 */
	private AudioDataListener previewSuccessListener = null;

	public void setPreviewSuccessListener(AudioDataListener callback)
	{
		previewSuccessListener = callback;
	}

	/**
	 * Reads the state and microphone extras and acts only when microphone is 1: state 1 calls
	 * setMicSource(true) and state 0 calls setMicSource(false), after restarting the capturer if
	 * it is recording.
	 */
	public void restartAudioCapturer(Intent intent)
	{
		LibraryLog.s(LibraryLog.getMethodName());

		int isConnected = intent.getIntExtra("state", -1);
		int isMicrophone = intent.getIntExtra("microphone", -1);
		LibraryLog.l(LibraryLog.getMethodName(), "isConnected:%d, isMicrophone:%d", isConnected, isMicrophone);

		switch(isConnected)
		{
			case 0:
				if(isMicrophone == 1)
				{
					resetAudioCapturer();
					AudioCapturer.getInstance(this).setMicSource(false);
				}
				break;

			case 1:
				if(isMicrophone == 1)
				{
					resetAudioCapturer();
					AudioCapturer.getInstance(this).setMicSource(true);
				}
				break;

			default:
				break;
		}

		LibraryLog.e(LibraryLog.getMethodName());
	}

	/**
	 * Restarts the capturer only if it is already recording.
	 */
	private void resetAudioCapturer()
	{
		LibraryLog.s(LibraryLog.getMethodName());

		if(AudioCapturer.getInstance(this).isRecording())
		{
			LibraryLog.l(LibraryLog.getMethodName(), "AudioCapturer is recording");
			AudioCapturer.getInstance(this).stopRecording();
			AudioCapturer.getInstance(this).startRecording();
		}

		LibraryLog.e(LibraryLog.getMethodName());
	}

	public void onSurfaceTextureDestroyed()
	{
		surfaceListener.releaseCamera();
	}

	/**
	 * Copies the bundled image into the cache each time and returns the cache path even when the
	 * copy failed.
	 */
	private String getNotSupportedImagePath()
	{
		String notSupport = appContext.getCacheDir().getAbsolutePath()+"/notsupport.png";

		try
		{
			ResourceCopier.copyResource("/watermark/notsupport.png",notSupport);
		}
		catch (IOException e)
		{
			e.printStackTrace();
			LibraryLog.err(LibraryLog.getMethodName(), LibraryLog.getStackTraceToString(e));
		}

		LibraryLog.e(LibraryLog.getMethodName());

		return notSupport;
	}

	/**
	 * Picks an intro image by the aspect ratio times 100, truncated: 640x480 gives 133 and
	 * intro_133, 720x480 gives 150 and intro_150, and 1280x720 gives 177 and intro_177. Needs a
	 * current format.
	 */
	private String prepareIntroImage()
	{
		LibraryLog.s(LibraryLog.getMethodName());

		String dst;
		String src;

		VideoFormat currentFormat = deviceSettings.getCurrentDevice();

		int width = currentFormat.getWidth();
		int height = currentFormat.getHeight();
		int iRate = (int) ((((double)width/height)*100));

		if(iRate <= 133)
		{
			dst = appContext.getCacheDir().getAbsolutePath()+ "/intro_133.png";
			src = "/watermark/intro_133.png";

			LibraryLog.l(LibraryLog.getMethodName(), "width : %d,  height : %d, rate : %d, intro : %s", width, height, iRate, dst);
		}
		else if (iRate <= 150)
		{
			dst = appContext.getCacheDir().getAbsolutePath()+"/intro_150.png";
			src = "/watermark/intro_150.png";

			LibraryLog.l(LibraryLog.getMethodName(), "width : %d,  height : %d, rate : %d, intro : %s", width, height, iRate, dst);
		}
		else
		{
			dst = appContext.getCacheDir().getAbsolutePath()+"/intro_177.png";
			src = "/watermark/intro_177.png";

			LibraryLog.l(LibraryLog.getMethodName(), "width : %d,  height : %d, rate : %d, intro : %s", width, height, iRate, dst);
		}

		try
		{
			ResourceCopier.copyResource(src, dst);
		}
		catch (IOException e)
		{
			e.printStackTrace();
			LibraryLog.err(LibraryLog.getMethodName(), LibraryLog.getStackTraceToString(e));
		}

		LibraryLog.e(LibraryLog.getMethodName());

		return dst;
	}

	/**
	 * Scales the image to the current format and returns its raw pixels; the length is the
	 * bitmap's byte count.
	 */
	private byte[] loadWatermarkBuffer(String imagePath)
	{
		LibraryLog.s(LibraryLog.getMethodName());

		Bitmap bitmap = ((BitmapDrawable) BitmapDrawable.createFromPath(imagePath)).getBitmap();

		ByteBuffer buffer = null;

		try
		{
			VideoFormat currentFormat = deviceSettings.getCurrentDevice();

			bitmap = Bitmap.createScaledBitmap(bitmap, currentFormat.getWidth(), currentFormat.getHeight(), true);

			buffer = ByteBuffer.allocate(bitmap.getByteCount());
			bitmap.copyPixelsToBuffer(buffer);
		}
		catch (Exception e){
			LibraryLog.l(LibraryLog.getMethodName(), e.toString());
			LibraryLog.err(LibraryLog.getMethodName(), LibraryLog.getStackTraceToString(e));
		}

		LibraryLog.e(LibraryLog.getMethodName());

		return buffer.array();
	}

	/**
	 * Same steps as loadWatermarkBuffer, but at a fixed 720x480.
	 */
	private byte[] loadPreviewBuffer(String imagePath)
	{
		LibraryLog.s(LibraryLog.getMethodName());

		Bitmap bitmap = ((BitmapDrawable) BitmapDrawable.createFromPath(imagePath)).getBitmap();

		ByteBuffer buffer = null;

		try
		{
			bitmap = Bitmap.createScaledBitmap(bitmap, 720, 480, true);

			buffer = ByteBuffer.allocate(bitmap.getByteCount());
			bitmap.copyPixelsToBuffer(buffer);
		}
		catch (Exception e){
			LibraryLog.l(LibraryLog.getMethodName(), e.toString());
			LibraryLog.err(LibraryLog.getMethodName(), LibraryLog.getStackTraceToString(e));
		}

		LibraryLog.e(LibraryLog.getMethodName());

		return buffer.array();
	}

	/**
	 * Gate shared with UsbDeviceManager and the connection threads. Acquire and release guard
	 * connecting, signal wakes awaitSignal, acquireCount guards the preview job, and running holds
	 * the state set by setUSBStatus.
	 */
	private SignalGate vaultMonitor;
	/**
	 * Passed from create to the format parser.
	 */
	private int vaultDeviceType;

	public int getTouchFocus()
	{
		return touchFocusMode;
	}

	public void setTouchFocus(int setting)
	{
		touchFocusMode = setting;
	}

	/**
	 * Only stored; static, so it is shared by every instance.
	 */
	private static int touchFocusMode;

	/**
	 * Type 0 reads image_prefix and any other value reads video_prefix; the default is empty.
	 */
	public String getPrefix(int type)
	{
		LibraryLog.s(LibraryLog.getMethodName());
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(activity);
		String result = sharedPref.getString(type == 0 ? "image_prefix" : "video_prefix", "");
		LibraryLog.e(LibraryLog.getMethodName());
		return result;
	}

	public void setPrefix(int type, String prefix)
	{
		LibraryLog.s(LibraryLog.getMethodName());

		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(activity);

		SharedPreferences.Editor prefEditor = sharedPref.edit();
		prefEditor.putString(type == 0 ? "image_prefix" : "video_prefix", prefix);
		prefEditor.commit();

		LibraryLog.e(LibraryLog.getMethodName());
	}

	/**
	 * Only stored and returned; the default is 0.
	 */
	public int getVolumeKeyFunction()
	{
		LibraryLog.s(LibraryLog.getMethodName());

		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(activity);

		int result = sharedPref.getInt("volume_key_function", 0);

		LibraryLog.e(LibraryLog.getMethodName());
		return result;
	}

	public void setVolumeKeyFunction(int keyFunction)
	{
		LibraryLog.s(LibraryLog.getMethodName());

		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(activity);

		SharedPreferences.Editor prefEditor = sharedPref.edit();
		prefEditor.putInt("volume_key_function", keyFunction);
		prefEditor.commit();

		LibraryLog.e(LibraryLog.getMethodName());
	}

	/**
	 * 0, the default, saves under public DCIM; any other value uses getMicroSDCardDirectory.
	 */
	public int getSaveLocation()
	{
		LibraryLog.s(LibraryLog.getMethodName());

		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(activity);

		int result = sharedPref.getInt("save_location", 0);

		LibraryLog.e(LibraryLog.getMethodName());
		return result;
	}

	public void setSaveLocation(int saveLocation)
	{
		LibraryLog.s(LibraryLog.getMethodName());

		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(activity);

		SharedPreferences.Editor prefEditor = sharedPref.edit();
		prefEditor.putInt("save_location", saveLocation);
		prefEditor.commit();

		LibraryLog.e(LibraryLog.getMethodName());
	}

	public int sendExtensionMsg(int[] in, int sizeOfSetupPkt) {
		LibraryLog.s(LibraryLog.getMethodName());

		int ret = -0x10000;

		NativeCamera camera = getUVCCamera();
		if(camera != null)
		{
			ret = camera.sendExtensionMsg(in, sizeOfSetupPkt);
		}

		LibraryLog.e(LibraryLog.getMethodName());

		return ret;
	}

	public int recvExtensionMsg(int[] out, int sizeOfSetupPkt) {
		NativeCamera camera = getUVCCamera();
		return camera != null ? camera.recvExtensionMsg(out, sizeOfSetupPkt) : -0x10000;
	}

	/**
	 * On KitKat and newer, the second app-specific external files directory is used, and only when
	 * exactly two exist and the second is not null; otherwise the path is empty. Older systems ask
	 * MicroSdLocator.
	 */
	public String getMicroSDCardDirectory()
	{
		LibraryLog.s(LibraryLog.getMethodName());

		String path = "";
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
		{
			File[] externalFilesDirs = ContextCompat.getExternalFilesDirs(activity.getApplicationContext(), null);
			LibraryLog.l(LibraryLog.getMethodName(), "file.length : %d", externalFilesDirs.length);
			if (externalFilesDirs.length == 2 && externalFilesDirs[1] != null)
			{
				path = externalFilesDirs[1].toString();
			}
		}
		else
		{
			path = MicroSdLocator.getMicroSdPath();
		}

		LibraryLog.e(LibraryLog.getMethodName());
		return path;
	}

	/**
	 * Type 0 returns the photo directory, anything else the video directory.
	 */
	public String getSaveDirectory(int type)
	{
		return type == 0 ? photoDirectory : videoDirectory;
	}

	public static boolean getShowToastMessage()
	{
		return mShowToastMessage;
	}

	/**
	 * The latest level from VolumeCallback, as a percent of full scale; clearAudioInputStregth
	 * resets it to 0.
	 */
	public int getAudioInputStrength()
	{
		return audioInputLevel;
	}

	public void clearAudioInputStregth()
	{
		audioInputLevel = 0;
	}
}

/*
 * Finds attached USB Video Class cameras, gets the user's permission for them and keeps one
 * UsbDeviceSession per opened device in deviceSessions. A BroadcastReceiver installed by register
 * or registerDetachReceiver drives most of the flow. On an attach it checks the device for UVC
 * interfaces, asks connectGate and matches the static supported list before the callback hears of
 * it. On a permission grant it opens a session, and on a detach it removes and closes that
 * session. connect asks for permission either directly or on a PermissionThread that polls first,
 * and closeAllSessions stops that thread, unregisters and closes every stored session.
 */
package com.dradalia.usb;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import com.dradalia.camerafi.CameraFi;
import com.dradalia.camerafi.DebugLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import unnamed.AppState;
import unnamed.FeatureEntry;
import unnamed.SignalGate;

/**
 * Finds UVC devices, manages USB permissions and keeps the open device sessions.
 */
public class UsbDeviceManager {

    /**
     * Receives USB device events.
     */
    public interface UsbDeviceCallback {
        /**
         * Called only from openDevice, always with false as the last argument, after the session
         * has been stored in deviceSessions.
         */
        public void onPermissionResult(UsbDevice device, UsbDeviceSession session, boolean chk_property);
        public void onDeviceAttached(UsbDevice device);
        /**
         * Called from UsbDeviceSession.close before its interfaces and connection are released;
         * during a detach it arrives after onDeviceDetached.
         */
        public void onDeviceDisconnected(UsbDevice device, UsbDeviceSession session);
        /**
         * session is null when the detached device was never opened through this manager.
         */
        public void onDeviceDetached(UsbDevice device, UsbDeviceSession session);
    }

    private static final String TAG = UsbDeviceManager.class.getSimpleName();

    /**
     * open sessions by device
     */
    private final HashMap<UsbDevice, UsbDeviceSession> deviceSessions = new HashMap<UsbDevice, UsbDeviceSession>();
    private final UsbManager usbManager;
    private final UsbDeviceCallback listener;
    private final Context context;
    /**
     * The same action string builds the PendingIntent that UsbManager fires with the permission
     * result and the receiver's filter, so both uses must stay equal.
     */
    private static final String USB_PERMISSION_ACTION = "com.dradalia.USB_PERMISSION";
    /**
     * Non-null only while usbReceiver is registered, and unregister uses it as that flag.
     * Permission requests are skipped while it is null.
     */
    private PendingIntent permissionIntent;
    /**
     * Only tryAcquire is used here; an attach event reaches the listener only when it returns
     * true.
     */
    private SignalGate connectGate;
    /**
     * Static so that matchesDeviceEntry can read it without an instance; every constructor
     * overwrites it, and null means every device passes the check.
     */
    private static List<FeatureEntry> supportedDevices;

    /**
     * At most one background permission request, replaced by startPermissionThread and cleared by
     * stopPermissionThread.
     */
    private PermissionThread permissionThread = null;

    /**
     * Set once at construction; connect branches on it for every device.
     */
    private boolean useThread;
    /**
     * Volatile because the PermissionThread reads it in its polling loop while other threads set
     * it.
     */
    private volatile boolean stopRequested = false;
    /** whether accept attached event or not */
    private boolean enabled = true;

    /**
     * Supplies camera names for the saved device info and receives the report when a permission
     * request throws.
     */
    private CameraFi cameraFi;

    /**
     * @param listener receives attach, permission and detach events
     * @param connectGate gates the handling of attach events
     * @param useThread request the permission on a background thread
     */
    public UsbDeviceManager(final Context context, final CameraFi cameraFi, final UsbDeviceCallback listener,
                            final SignalGate connectGate, List<FeatureEntry> _supportedDevices, boolean useThread) {
        // The UsbManager is fetched once here, and all device lists, permission checks and session
        // opens go through it.
        this.context = context;
        this.cameraFi = cameraFi;
        usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        this.listener = listener;
        this.connectGate = connectGate;
        this.supportedDevices = _supportedDevices;
        this.useThread = useThread;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Only the attach branch of usbReceiver reads this flag; permission results and detaches are
     * handled either way.
     */
    public void setEnabled(final boolean enable) {
        this.enabled = enable;
    }

    /**
     * release all connection to USB devices
     */
    public void closeAllSessions() {
        // The permission thread is stopped and the receiver removed before the map is emptied, so
        // later broadcasts no longer reach openDevice.
        stopPermissionThread();
        unregister();
        synchronized (deviceSessions) {
            final Set<UsbDevice> devices = deviceSessions.keySet();
            if (devices != null) {
                UsbDeviceSession session;
                // iterate over a copy because sessions are removed from the map
                for (final UsbDevice device: new ArrayList<UsbDevice>(devices)) {
                    // Each removed session is closed, which reports onDeviceDisconnected to the
                    // listener for that device.
                    session = deviceSessions.remove(device);
                    session.close();
                }
            }
        }
    }

    public void register() {
        // Unregistering first keeps the same receiver from being registered twice when register is
        // called again.
        unregister();
        // Setting permissionIntent also marks the receiver as registered for unregister.
        permissionIntent = PendingIntent.getBroadcast(context, 0, new Intent(USB_PERMISSION_ACTION), 0);
        final IntentFilter filter = new IntentFilter(USB_PERMISSION_ACTION);
        // The attach action is filtered only above API 16 (JELLY_BEAN); on older releases this
        // receiver gets only permission results and detaches.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
            filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
        }
        filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
        // Registration uses the stored Context, so unregister removes it from that same context.
        context.registerReceiver(usbReceiver, filter);
    }

    public void unregister() {
        if (permissionIntent != null) {
            try {
                context.unregisterReceiver(usbReceiver);
            } catch (final Exception e) {
                Log.d("unregister()", e.toString());
                DebugLog.err(DebugLog.getMethodName()
                        , DebugLog.getStackTraceToString(e));
            }
            permissionIntent = null;
        }
    }

    /**
     * One receiver handles three actions; which of them arrive depends on whether register or
     * registerDetachReceiver installed it.
     */
    private final BroadcastReceiver usbReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(final Context context, final Intent intent) {
            DebugLog.l(DebugLog.getMethodName(), "mUsbReceiver onReceive S->");

            final String action = intent.getAction();
            AppState.currentName = action;
            DebugLog.l(DebugLog.getMethodName(), "mUsbReceiver onReceive action:%s", action);
            if (USB_PERMISSION_ACTION.equals(action)) {
                final UsbDevice device = (UsbDevice) intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                // A denied request, or a missing extra that defaults to false, is ignored, so no
                // session is opened and no callback is made.
                if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
                    if (device != null && isUvcDevice(device)) {
                        // access permission has been granted
                        openDevice(device);
                    }
                }
            } else if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(action)) {

                if (listener != null) {
                    final UsbDevice device = (UsbDevice) intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                    // Attach events are dropped while setEnabled(false) is in effect or when the
                    // device lacks either a UVC control or a UVC streaming interface.
                    if (isEnabled() && isUvcDevice(device)) {
                        DebugLog.l(DebugLog.getMethodName(), "find UVC Device vid : 0x%04x, pid : 0x%04x", device.getVendorId(), device.getProductId());

                        // check whether the device is supported device or not
                        if (connectGate.tryAcquire()) {
                            // Reached only when connectGate.tryAcquire() succeeds; when it fails
                            // the event is dropped without a dialog.
                            if (isSupportedCamera(device) == true) {
                                // device is supported device
                                listener.onDeviceAttached(device);
                            }
                            else {
                                // An unsupported camera gets CameraFi's not-supported dialog
                                // instead of an attach callback.
                                CameraFi.showNotSupportedDialog(device, 3);
                            }
                        }
                    }
                }

            } else if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) {
                // The permission thread is stopped before the session is looked up. The wait runs
                // in 100 ms steps until the thread exits and can last about a second, since the
                // thread's one-second sleeps are not interrupted.
                stopPermissionThread();
                final UsbDevice device = (UsbDevice) intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                DebugLog.l(DebugLog.getMethodName(), "Detach receive");
                if (device != null) {
                    UsbDeviceSession session;
                    synchronized (deviceSessions) {
                        // Only the removal holds the lock; the callback and close below run
                        // outside it.
                        session = deviceSessions.remove(device);
                    }
                    if (listener != null) {
                        // The listener hears onDeviceDetached first, and close below then triggers
                        // onDeviceDisconnected, so the detach callback always comes before the
                        // disconnect callback.
                        listener.onDeviceDetached(device, session);
                    }
                    if (session != null) {
                        session.close();
                    }
                }
            }
            DebugLog.l(DebugLog.getMethodName(), "mUsbReceiver onReceive E->");
        }
    };

    /**
     * @return the connected UVC devices
     */
    public List<UsbDevice> listUsbDevices() {
        // A null filter leaves only the UVC test; the result is null when UsbManager returns no
        // device list.
        return filterDevices(null);
    }

    /**
     * Builds a fresh list of the devices that pass the optional DeviceFilter and isUvcDevice,
     * skipping any that fail either.
     */
    private List<UsbDevice>filterDevices(final DeviceFilter filter) {
        List<UsbDevice> result = null;
        final HashMap<String, UsbDevice> devices = usbManager.getDeviceList();
        if (devices != null) {
            result = new ArrayList<UsbDevice>();
            for (final UsbDevice device: devices.values()) {
                if (    (filter != null && !filter.matches(device))
                     || !isUvcDevice(device)
                    )
                    continue;
                result.add(device);
            }
        }
        return result;
    }

    /**
     * @return true if the device is in the supported device list
     */
    public boolean isSupportedCamera(final UsbDevice device) {
        boolean isSupported = false;

        // The name comes from CameraFi; an "unknown" reply is asked for once more, and that second
        // answer is used whatever it is.
        String productName = CameraFi.getNewReportedProductName(device);
        if (productName.equals("unknown")) {
            DebugLog.l(DebugLog.getMethodName(), "reportedProductName is unknown");
            productName = CameraFi.getNewReportedProductName(device);
            if (CameraFi.DEBUG && CameraFi.mShowToastMessage) Toast.makeText(context, String.format("unknown => %s", productName), Toast.LENGTH_SHORT).show();
        }
        // Ids become four lowercase hex digits to match the formatting in matchesDeviceEntry;
        // vendor 0x46d becomes "046d".
        String szVid = String.format("%04x", device.getVendorId());
        String szPid = String.format("%04x", device.getProductId());
        isSupported = matchesDeviceEntry(szVid, szPid, productName);

        if (CameraFi.DEBUG && CameraFi.mShowToastMessage) Toast.makeText(context, String.format("reportedProductName:%s", productName), Toast.LENGTH_SHORT).show();

        return isSupported;
    }

    /**
     * Scans the supported list in order and stops at the first entry whose vid and pid match and
     * whose label accepts the reported name. A null list accepts every device, while an empty list
     * accepts none.
     */
    public static boolean matchesDeviceEntry(String vid, String pid, String reportedProductName) {
        DebugLog.s(DebugLog.getMethodName());

        // without a supported device list every device is accepted
        boolean isNewSupported = true;
        if (supportedDevices != null) {
            isNewSupported = false;
            // read device vendorID and productID, productName
            int size = supportedDevices.size();

            for (int i = 0; i < size; i++) {
                FeatureEntry supportedDevice = supportedDevices.get(i);
                // getCode is compared as the vendor id and getValue as the product id, formatted
                // the same way as in isSupportedCamera so that string equality works; code 0x46d
                // and value 0x825 give "046d" and "0825".
                String supportedVid= String.format("%04x", supportedDevice.getCode());
                String supportedPid = String.format("%04x", supportedDevice.getValue());
                String productName = supportedDevice.getLabel();

                DebugLog.l(DebugLog.getMethodName(), "productName:%s, reportedProductName:%s", productName, reportedProductName);
                 // The name test passes when the entry's label is empty, when it equals the
                 // reported name, or when the reported name is "unknown", so an unreadable name
                 // never blocks a vid and pid match.
                 if ((vid.equals(supportedVid) == true) && (pid.equals(supportedPid) == true)
                        && (("".equals(productName)) || (reportedProductName.equals(productName) == true) || (reportedProductName.equals("unknown") == true))) {
                    isNewSupported = true;
                    break;
                }
            }
        }

        DebugLog.e(DebugLog.getMethodName());
        return isNewSupported;
    }

    /**
     * @return iterator over all connected USB devices, or null
     */
    public Iterator<UsbDevice> getDeviceIterator() {
        // Returns an iterator over UsbManager's map values with no UVC filtering, or null when
        // there is no map.
        final HashMap<String, UsbDevice> list = usbManager.getDeviceList();
        return list != null ? list.values().iterator() : null;
    }

    /**
     * logs the connected USB devices
     */
    public void logDeviceList() {
        // Logs one line per entry of UsbManager's device list, UVC or not.
        final HashMap<String, UsbDevice> list = usbManager.getDeviceList();
        if (list != null) {
            final Set<String> keys = list.keySet();
            if (keys != null && keys.size() > 0) {
                for (final String key: keys) {
                    Log.i(TAG, "key=" + key + ":" + list.get(key));
                }
            } else {
                Log.i(TAG, "no device");
            }
        } else {
            Log.i(TAG, "no device");
        }

    }

    /**
     * @param device
     * @return true: already acquired access permission to the device
     */
    public boolean hasPermission(final UsbDevice device) {
        return usbManager.hasPermission(device);
    }

    /**
     * type is passed on only on the threaded path, where it decides whether to poll and whether to
     * request permission; the direct path ignores it.
     */
    public void connect(final UsbDevice device, int type) {
        if (useThread == true) {
            startPermissionThread(device, type);
        }
        else {
            requestDevicePermission(device);
        }
    }

    private void requestDevicePermission(UsbDevice device) {

        if (device != null) {
            // The device summary is written to preferences before any permission step, so it is
            // stored even if permission is never granted.
            String deviceInfo = buildDeviceInfo(device);
            saveDeviceInfo(context, deviceInfo);

            // A request needs permissionIntent, which exists only while the receiver is
            // registered; the grant then returns through usbReceiver to openDevice.
            if (permissionIntent != null && !usbManager.hasPermission(device)) {
                usbManager.requestPermission(device, permissionIntent);
            } else {
                // With permission already held the session is opened at once; with neither
                // permission nor a registered receiver, nothing happens.
                if (usbManager.hasPermission(device)) {
                            openDevice(device);
                }
            }
        }
    }

    /**
     * Reuses the session already stored for the device, or creates one, which opens the USB
     * connection, and stores it; the listener is called after the lock is released.
     */
    private final void openDevice(final UsbDevice device) {
        UsbDeviceSession session;
        synchronized(deviceSessions) {
            session = deviceSessions.get(device);
            if (session == null) {
                session = new UsbDeviceSession(device, usbManager, listener);
                deviceSessions.put(device, session);
            }
        }
        if (listener != null) {
            listener.onPermissionResult(device, session, false);
        }
    }

    /**
     * @param device
     * @return session, or null without permission
     */
    public UsbDeviceSession getSession(final UsbDevice device) {
        // Returns the stored session when one exists; otherwise it builds a new session that is
        // not put in deviceSessions, so closeAllSessions and detach handling do not close it.
        if (usbManager.hasPermission(device)) {
            synchronized(deviceSessions) {
                UsbDeviceSession session = deviceSessions.get(device);
                if (session == null) {
                    session = new UsbDeviceSession(device, usbManager, listener);
                }

                return session;
            }
        }
        return null;
    }

    /**
	 * 
	 * @param device
	 * @return true: device is UVC (USB Video Class)
	 */
    public boolean isUvcDevice(final UsbDevice device) {
        boolean result = false;

        int foundControl = 0;
        int foundStreaming = 0;
        // Interface class 14 is the USB Video class. A device counts as UVC only if some interface
        // has subclass 1 (video control) and some has subclass 2 (video streaming), in any order:
        // interfaces (14,1) and (14,2) pass, while (14,2) alone fails.
        for(int i=0; i < device.getInterfaceCount(); i++) {
            UsbInterface intf = device.getInterface(i);
            if(intf.getInterfaceClass() == 14 &&
                    intf.getInterfaceSubclass() == 1 ) {
                foundControl = 1;
            }
            if(intf.getInterfaceClass() == 14 &&
                    intf.getInterfaceSubclass() == 2 ) {
                foundStreaming = 1;
            }
        }
        if(foundControl == 1 && foundStreaming == 1) {
            result = true;
        }
        else {
            result = false;
        }

        return result;
    }

    public boolean isDevicePresent(String szVID, String szPID) {
        boolean isPresent = false;
        UsbDevice device = null;
        List<UsbDevice> listDevices = listUsbDevices();

        // Ids are compared as four-digit lowercase hex strings, so a caller must pass "046d", not
        // "46d" or "046D".
        for (int i = 0, n = listDevices.size(); i < n; i++) {
            UsbDevice candidate = listDevices.get(i);
            String szVendorId = String.format("%04x", candidate.getVendorId());
            String szProductId = String.format("%04x", candidate.getProductId());
            if (szVID.equals(szVendorId) == true && szPID.equals(szProductId) == true) {
                device = candidate;
                break;
            }
        }

        if (device != null) {
            // The matched device already came from listUsbDevices, which applied the same UVC
            // test.
            isPresent = isUvcDevice(device);
        }

        return isPresent;
    }

    private String buildDeviceInfo(UsbDevice device) {
        String deviceInfo = "";

        deviceInfo += "[Connected camera info]\n";
        // For vendor 0x46d and product 0x825 this line reads "VID : 0x046d, PID : 0x0825".
        deviceInfo += String.format("VID : 0x%04x, PID : 0x%04x\n", device.getVendorId(), device.getProductId());
        deviceInfo += String.format("Camera name : %s\n", cameraFi.getCameraName(device));

        return deviceInfo;
    }

    private void saveDeviceInfo(Context context, String deviceInfo) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = pref.edit();
        // commit writes at once and replaces the previous value under this key each time a device
        // goes through connect.
        editor.putString("connected_camera_info", deviceInfo);
        editor.commit();
    }

    /**
     * listens only for detach events and permission results
     */
    public void registerDetachReceiver() {
        // Replaces any full registration, so attach broadcasts stop arriving.
        // permissionIntent is set so unregister removes this registration too.
        unregister();

        permissionIntent = PendingIntent.getBroadcast(context, 0, new Intent(USB_PERMISSION_ACTION), 0);
        IntentFilter filter = new IntentFilter(USB_PERMISSION_ACTION);
        // No attach action is added, so in this mode only permission results and detaches are
        // handled.
        filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
        context.registerReceiver(usbReceiver, filter);
    }

    public UsbDeviceSession createNetworkSession() {
        synchronized(deviceSessions) {
            // Builds a session with fixed ids 0xFFFF and 0xEEEE and no USB device or connection;
            // it is not stored in deviceSessions.
            return new UsbDeviceSession(0xFFFF, 0xEEEE, "192.168.4.1:5000");
        }
    }

    private void startPermissionThread(UsbDevice device, int type) {
        DebugLog.s(DebugLog.getMethodName());

        // Any running thread is stopped and waited for before a new one starts, so this manager
        // runs at most one permission thread at a time.
        if (permissionThread != null) {
            stopPermissionThread();
        }

        // Reset after stopping, since stopPermissionThread leaves it true and the new thread's
        // polling loop would otherwise exit at once.
        stopRequested = false;

        permissionThread = new PermissionThread(device, type);
        permissionThread.start();

        DebugLog.e(DebugLog.getMethodName());
    }

    private void stopPermissionThread() {
        DebugLog.s(DebugLog.getMethodName());

        // Set before waiting so the thread's loop leaves at its next check.
        stopRequested = true;

        if (permissionThread != null) {
            // Polls isAlive every 100 ms instead of joining; the calling thread blocks until the
            // worker ends.
            while(permissionThread.isAlive() == true) {
                try {
                    DebugLog.l(DebugLog.getMethodName(), "wait valutThread end");
                    Thread.sleep(100);
                } catch (Exception e) {
                    e.printStackTrace();
                    DebugLog.err(DebugLog.getMethodName()
                            , DebugLog.getStackTraceToString(e));
                }
            }
        }

        // Cleared even when no thread existed, so the next start sees no previous thread.
        permissionThread = null;

        DebugLog.e(DebugLog.getMethodName());
    }

    /**
     * waits for or requests the USB permission, then opens the device
     */
    class PermissionThread extends Thread {
        private UsbDevice device;
        private int type;

        public PermissionThread(UsbDevice _device, int _type) {
            device = _device;
            type = _type;
        }

        public void run() {
            super.run();
            Log.d("requestPermission", "S->");

            if (device != null) {
                String deviceInfo = buildDeviceInfo(device);
                saveDeviceInfo(context, deviceInfo);

                Log.d("requestPermission", "mPermissionIntent:" + permissionIntent);

                // Type 6 skips polling. Any other type checks up to five times at one-second
                // intervals, because the post-decrement lets the body run while count goes from 5
                // down to 1.
                int count = type == 6 ? 0 : 5;
                Log.d("requestPermission", "mUsbManager.hasPermission(device):" + usbManager.hasPermission(device) + ", type:" + type);
                // The loop ends early once permission is held or stopRequested is set; a stop
                // takes effect only after the current sleep.
                while(usbManager.hasPermission(device) == false && count-- > 0 && stopRequested == false) {
                    Log.d("requestPermission", "mUsbManager.hasPermission(device) == false, type:" + type);
                    try {
                        Thread.sleep(1000);
                    } catch (Exception e) {
                        e.printStackTrace();
                        DebugLog.err(DebugLog.getMethodName()
                                , DebugLog.getStackTraceToString(e));
                    }
                }

                // After polling, a request is sent only if the receiver is registered, permission
                // is still missing and type is 1 or 6; any other type ends here without a request.
                if (permissionIntent != null && !usbManager.hasPermission(device)) {
                    Log.d("requestPermission", "mUsbManager.requestPermission(device, mPermissionIntent);");

                    if (type == 1 || type == 6) {
                        try {
                            usbManager.requestPermission(device, permissionIntent);
                        }
                        catch (Exception e) {
                            Log.d("requestPermission", "mUsbManager.requestPermission(device, mPermissionIntent); fail : " + e.toString());
                            // A throwing requestPermission is reported to CameraFi as
                            // ACTION_FAIL_REQUEST_PERMISSION, and no session is opened.
                            cameraFi.sendPreviewFailfunc("ACTION_FAIL_REQUEST_PERMISSION");
                            DebugLog.err(DebugLog.getMethodName()
                                    , DebugLog.getStackTraceToString(e));
                        }
                    }
                } else {
                    // openDevice is posted to the UI thread through a cast of context to Activity,
                    // so this path needs the manager to be built with an Activity; any other
                    // Context throws ClassCastException.
                    if (usbManager.hasPermission(device)) {
                        ((Activity)context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                openDevice(device);
                            }
                        });
                        Log.d("requestPermission", "processConnect(device);");
                    }
                }
            }

            Log.d("requestPermission", "<-E");

        }
    }

}

/*
 * Keeps a list of NativeCamera objects, each identified by the three values pid, vid and fd. The
 * getOrCreate methods return an existing entry or create, store and return a new one, and the
 * remove methods drop entries by object, by those three values, or all at once. Alongside the list
 * the manager holds one UsbDevice and one selected camera, which callers set and clear separately
 * from the list. A licensed flag, true until disableLicense is called, makes
 * getOrCreateLicensedCamera return null once it is false; getOrCreateCamera ignores it.
 */
package com.dradalia.usb;

import android.hardware.usb.UsbDevice;
import android.util.Log;

import com.dradalia.camerafi.DebugLog;
import com.dradalia.camerafinative.CameraFi_Native;
import com.dradalia.camerafinative.NativeCamera;

import java.util.ArrayList;

public class UsbCameraManager {
    /**
     * Both getOrCreate methods return an existing match before adding, so they never add a second
     * entry for the same pid, vid and fd.
     */
    private ArrayList<NativeCamera> cameras = null;
    private UsbDevice usbDevice = null;
    private NativeCamera selectedCamera = null;
    /**
     * Only disableLicense changes this flag, and it only sets it to false, so once disabled no
     * method turns it back on.
     */
    private boolean licensed = true; // default to true
    public UsbCameraManager() {
        if (cameras == null) {
            cameras = new ArrayList<NativeCamera>();
        }
    }

    /**
     * Scans the whole list without stopping at the first match, and returns false for an empty
     * list.
     */
    public boolean hasCamera(int pid, int vid, int fd) {
        boolean hasCamera = false;
        for(int i = 0; i < cameras.size(); i++) {
            NativeCamera cam = cameras.get(i);

            if (cam.getPID() == pid && cam.getVID() == vid && cam.getFD() == fd) {
                hasCamera =  true;
            }
        }

        return hasCamera;
    }


    /**
     * For example, calling this twice with (1, 2, 3) returns the same object both times, and the
     * list grows by one only. Any exception during lookup or creation is logged and makes the
     * method return null.
     */
    public NativeCamera getOrCreateCamera(int pid, int vid, int fd) {
        NativeCamera foundCamera = null;

        try {
            for (int i = 0; i < cameras.size(); i++) {
                NativeCamera cam = cameras.get(i);

                if (cam.getPID() == pid && cam.getVID() == vid && cam.getFD() == fd) {
                    foundCamera = cam;
                    return foundCamera;
                }
            }
            // create camera object as no such object has been found
            foundCamera = new NativeCamera();

            foundCamera.setPID(pid);
            foundCamera.setVID(vid);
            foundCamera.setFD(fd);
            cameras.add(foundCamera);
        }
        catch (Exception e) {
            Log.d("libUVCCamera", "exception : " + e.getMessage());
            foundCamera = null;
            DebugLog.err(DebugLog.getMethodName(), DebugLog.getStackTraceToString(e));
        }

        return foundCamera;
    }


    /**
     * The field licensed gates the whole call, while the License argument only reaches the
     * constructor of a new camera. An existing match is returned whatever License is passed.
     */
    public NativeCamera getOrCreateLicensedCamera(int pid, int vid, int fd, boolean License) {
        NativeCamera foundCamera = null;

        try {
            if(!licensed){
                Log.d("libUVCCamera", "License is false");

                return null;
            }

            for (int i = 0; i < cameras.size(); i++) {
                NativeCamera cam = cameras.get(i);

                if (cam.getPID() == pid && cam.getVID() == vid && cam.getFD() == fd) {
                    foundCamera = cam;
                    return foundCamera;
                }
            }
            // create camera object as no such object has been found
            foundCamera = new NativeCamera(License);

            foundCamera.setPID(pid);
            foundCamera.setVID(vid);
            foundCamera.setFD(fd);
            cameras.add(foundCamera);
        }
        catch (Exception e) {
            Log.d("libUVCCamera", "exception : " + e.getMessage());
            foundCamera = null;
            DebugLog.err(DebugLog.getMethodName(), DebugLog.getStackTraceToString(e));
        }

        return foundCamera;
    }

    public void removeCamera(CameraFi_Native camera) {
        // List.remove(Object) matches by equals and does nothing if the camera is not in the list.
        cameras.remove(camera);
    }

    public void removeCameraByIds(int pid, int vid, int fd) {
        for(int i = 0; i < cameras.size(); i ++) {
            NativeCamera cam = cameras.get(i);

            // Null entries are skipped, and only the first matching entry is removed before the
            // loop stops.
            if (cam != null) {
                if (cam.getPID() == pid && cam.getVID() == vid && cam.getFD() == fd) {
                    cameras.remove(cam);
                    break;
                }
            }
        }
    }

    public void clearCameras() {
        // iterate backwards so removals don't skip elements
        for (int i = cameras.size() - 1; i >= 0; i--) {
            CameraFi_Native cam = cameras.get(i);
            // Null entries are left in the list, so getCameraCount can be nonzero after clearing.
            if (cam != null) {
                cameras.remove(cam);
            }
        }
    }

    public int getCameraCount() {
        return cameras.size();
    }

    public boolean hasUsbDevice() {
        boolean hasDevice = false;
        if (this.usbDevice != null) {
            hasDevice = true;
        }
        return hasDevice;
    }

    /**
     * The device is stored apart from the camera list, so setting or clearing it adds or removes
     * no cameras.
     */
    public void setUsbDevice(UsbDevice usbDevice) {
        this.usbDevice = usbDevice;
    }

    public UsbDevice getUsbDevice() {
        if (this.usbDevice != null) {
            return this.usbDevice;
        } else {
            return null;
        }
    }

    public NativeCamera getSelectedCamera() {
        return selectedCamera;
    }

    public void setSelectedCamera(NativeCamera selectedCamera) {
        this.selectedCamera = selectedCamera;
    }

    public boolean hasSelectedCamera() {
       return (this.selectedCamera != null);
    }

    /**
     * Clearing the selection leaves the camera in the list, and removing a camera from the list
     * does not clear the selection.
     */
    public void clearSelectedCamera() {
        this.selectedCamera = null;
    }

    public void disableLicense(){
        licensed = false;
    }
}

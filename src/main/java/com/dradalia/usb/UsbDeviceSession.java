/*
 * Wraps one opened USB device connection and caches the interfaces fetched through it so that
 * close can release all of them. The USB constructor opens the connection at once through
 * UsbManager. The id-only constructor has neither device nor connection, and the id getters fall
 * back to the stored values. close notifies the listener, releases every cached interface, closes
 * the connection and nulls it, after which the accessors that depend on the connection return 0 or
 * null.
 */
package com.dradalia.usb;

import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.util.SparseArray;

public final class UsbDeviceSession {
	private final UsbDevice device;
	private UsbDeviceConnection connection;
	/**
	 * Keyed by interface index; only interfaces fetched through getInterface land here, and only
	 * those are released on close.
	 */
	private final SparseArray<UsbInterface> interfaces = new SparseArray<UsbInterface>();
	private UsbDeviceManager.UsbDeviceCallback listener;
	/** is already initialized? false -> not initialised*/
	private boolean initialized = false;

	public UsbDeviceSession(final UsbDevice device, final UsbManager usbManager, final UsbDeviceManager.UsbDeviceCallback listener) {
		this.device = device; 
		// UsbManager.openDevice returns null when the device cannot be opened, which leaves the
		// session with no connection.
		this.connection = usbManager.openDevice(device);
		this.listener = listener; 
	}

	public boolean isInitialized() {
		return initialized;
	}

    /**
     * Read only when device is null, as in sessions built by the id-only constructor.
     */
    private int vendorId;
    private int productId;
    public UsbDeviceSession(int vid, int pid, String ipAddr) {
        device = null;
        connection = null;
        this.vendorId = vid;
        this.productId = pid;
    }


	public UsbDeviceConnection getConnection() {
		return connection;
	}

	public int getFileDescriptor() {
		// Returns 0 when there is no connection, including after close.
		return connection != null ? connection.getFileDescriptor() : 0;
	}

	public byte[] getRawDescriptors() {
		return connection != null ? connection.getRawDescriptors() : null;
	}

    public int getVendorId() {
        if (device != null) {
            return device.getVendorId();
        }
        else {
            return vendorId;
        }
    }

    public int getProductId() {

        if (device != null) {
            return device.getProductId();
        }
        else {
            return productId;
        }
    }

    /**
     * @return device path such as /dev/bus/usb/xxx/yyy
     */
    public String getDeviceName() {
        // Null once closed or never opened, even when device itself is set.
        return connection != null ? device.getDeviceName() : null;
    }

    public UsbInterface getInterface(final int index) {
    	UsbInterface intf;
    	synchronized(interfaces) {
    		intf = interfaces.get(index);
    	}
    	// On a cache miss the interface is read from the device and remembered, so later calls and
    	// close use the same object.
    	if (intf == null) {
			intf = device.getInterface(index);
			if (intf != null) {
    			synchronized(interfaces) {
    				interfaces.append(index, intf);
    			}
			}
    	}
    	return intf;
    }
    
    public void releaseInterface(final int index) {
    	synchronized(interfaces) {
    		final UsbInterface intf = interfaces.get(index);
    		if (intf != null) {
    			// Dropped from the cache first so that close will not release it a second time.
    			interfaces.delete(index);
    			connection.releaseInterface(intf);
    		}
    	}
    }
    
    /**
     * Does nothing after the first call or without a connection. onDeviceDisconnected is called
     * before any interface is released.
     */
    public void close() {
    	if (connection != null) {
            if (listener != null) {
                listener.onDeviceDisconnected(device, UsbDeviceSession.this);
            }
    		synchronized(interfaces) {
	    		final int n = interfaces.size();
	    		int key;
	    		UsbInterface intf;
	    		for (int i = 0; i < n; i++) {
	    			key = interfaces.keyAt(i);
	    			intf = interfaces.get(key);
	    			connection.releaseInterface(intf);
	    		}
	    		interfaces.clear();
    		}
    		connection.close();
    		// Nulling the connection turns later close calls into no-ops and makes the accessors
    		// above return 0 or null.
    		connection = null;
    	}
    }
}

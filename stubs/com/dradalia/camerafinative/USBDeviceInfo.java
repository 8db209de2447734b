// Stand-in for the maker's native camera library (JNI): the description of the device the library
// opens (USB path, file descriptor, ids and raw USB descriptors).
package com.dradalia.camerafinative;

import java.util.Arrays;

public class USBDeviceInfo {
	private String devPath;
	private int fd;
	private int vid;
	private int pid;
	private byte[] rawDescriptor;

	public void setDevPath(String devPath) {
		this.devPath = devPath;
	}

	public void setFd(int fd) {
		this.fd = fd;
	}

	public void setVid(int vid) {
		this.vid = vid;
	}

	public void setPid(int pid) {
		this.pid = pid;
	}

	public void setUsbRawDescriptor(byte[] rawDescriptor) {
		this.rawDescriptor = rawDescriptor;
	}

	/** A key for this very camera: its ids and a hash of its USB descriptors. */
	public String getNewHashCode() {
		return String.format("%04x%04x%08x", vid, pid, Arrays.hashCode(rawDescriptor));
	}

	int getVid() {
		return vid;
	}

	int getPid() {
		return pid;
	}
}

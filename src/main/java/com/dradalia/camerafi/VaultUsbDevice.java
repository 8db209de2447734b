/*
 * A plain holder whose fields all start as empty strings, so a getter returns null only after a
 * setter was given null. Several getters expose one field under two names: getVendorIdString and
 * getProductIdString repeat the id getters, getReportedProductName repeats getProduct, and
 * getDescription returns the manufacturer.
 */
package com.dradalia.camerafi;

/**
 * One USB device as UsbDeviceScanner read it, from the USB manager or from /sys/bus/usb/devices. Every
 * value is text: ids as four hex digits, classes as two, the device number in decimal.
 */
public class VaultUsbDevice {
	/**
	 * Ids are held only as text; nothing here parses or checks them.
	 */
	private String vendorId = "";
	private String productId = "";
	private String deviceClass = "";
	private String deviceSubClass = "";
	private String deviceNumber = "";
	private String product = "";
	private String manufacturer = "";
	private String path = "";
	private String descriptorHash = "";

	public String getVendorId() {
		return vendorId;
	}

	public void setVendorId(String vendorId) {
		this.vendorId = vendorId;
	}

	public String getProductId() {
		return productId;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}

	/**
	 * Same text as getVendorId, since the id is already stored as a string.
	 */
	public String getVendorIdString() {
		return vendorId;
	}

	public String getProductIdString() {
		return productId;
	}

	public String getDeviceClass() {
		return deviceClass;
	}

	public void setDeviceClass(String deviceClass) {
		this.deviceClass = deviceClass;
	}

	public void setDeviceSubClass(String deviceSubClass) {
		this.deviceSubClass = deviceSubClass;
	}

	public String getDeviceNumber() {
		return deviceNumber;
	}

	public void setDeviceNumber(String deviceNumber) {
		this.deviceNumber = deviceNumber;
	}

	public String getProduct() {
		return product;
	}

	public void setProduct(String product) {
		this.product = product;
	}

	/** The product name the device reports. */
	public String getReportedProductName() {
		return product;
	}

	public void setManufacturer(String manufacturer) {
		this.manufacturer = manufacturer;
	}

	/** The maker the device reports. */
	public String getDescription() {
		return manufacturer;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public void setDescriptorHash(String descriptorHash) {
		this.descriptorHash = descriptorHash;
	}

	/** Class, subclass, sysfs path and descriptor hash, for debug names. */
	public String getDebugInfo() {
		// Example: class ef, subclass 02, path 1-1, hash ab gives "ef/02 1-1 #ab"; unset parts
		// stay empty, so a new object gives "/  #".
		return String.format("%s/%s %s #%s", deviceClass, deviceSubClass, path, descriptorHash);
	}
}

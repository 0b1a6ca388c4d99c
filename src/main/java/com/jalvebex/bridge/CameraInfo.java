/*
 * Copies a native DeviceInfo into Java strings tagged with a Brand. Numeric versions become
 * decimal text, and each fixed byte field is decoded through NativeStrings.readString.
 */
package com.jalvebex.bridge;

import com.jalvebex.ptp.DeviceInfo;

import java.io.UnsupportedEncodingException;

public class CameraInfo {
	private String standardVersion;
	private String vendorExtensionId;
	private String vendorExtensionVersion;
	private String vendorExtensionDescription;
	private String manufacturer;
	private Brand brand;
	private String model;
	private String deviceVersion;
	private String serialNumber;

	/**
	 * UnsupportedEncodingException is only declared here, so it comes from string decoding and
	 * passes straight to the caller.
	 */
	public CameraInfo(DeviceInfo.DeviceInfoByReference deviceInfo, Brand brand) throws UnsupportedEncodingException {
		standardVersion = Short.toString(deviceInfo.standardVersion);
		vendorExtensionId = Integer.toString(deviceInfo.venderExtensionId);
		vendorExtensionVersion = Short.toString(deviceInfo.venderExtensionVersion);
		// 256 matches the length of every byte array field in DeviceInfo.
		vendorExtensionDescription = NativeStrings.readString(deviceInfo.venderExtensionDescription, 256);
		manufacturer = NativeStrings.readString(deviceInfo.manufacturer, 256);
		this.brand = brand;
		model = NativeStrings.readString(deviceInfo.model, 256);
		deviceVersion = NativeStrings.readString(deviceInfo.deviceVersion, 256);
		serialNumber = NativeStrings.readString(deviceInfo.serialNumber, 256);
	}

	public Brand getBrand() {
		return brand;
	}

	public String getModel() {
		return model;
	}
}

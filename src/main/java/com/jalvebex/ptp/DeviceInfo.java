/*
 * Mirrors a native device-info struct for JNA. It holds version numbers, 256-entry arrays for
 * operations, events, properties and formats, each preceded by a count, and 256-byte text fields.
 * getFieldOrder fixes the memory layout, so its names and order must match the native struct.
 */
package com.jalvebex.ptp;

import com.sun.jna.Structure;

import java.util.Arrays;
import java.util.List;

public class DeviceInfo extends Structure {
	public short standardVersion;
	public int venderExtensionId;
	public short venderExtensionVersion;
	public byte venderExtensionDescription[] = new byte[256];
	public short functionalMode;

	public int numSupportedOperations;
	public short supportedOperations[] = new short[256];

	public int numSupportedEvents;
	public short supportedEvents[] = new short[256];

	public int numSupportedProperties;
	public short supportedProperties[] = new short[256];

	public int numCaptureFormats;
	public short captureFormats[] = new short[256];

	public int numImageFormats;
	public short imageFormats[] = new short[256];

	public byte manufacturer[] = new byte[256];
	public byte model[] = new byte[256];
	public byte deviceVersion[] = new byte[256];
	public byte serialNumber[] = new byte[256];

	/**
	 * The array sizes are part of the layout; changing any 256 here shifts the offset of every
	 * later field.
	 */
	@Override
	protected List getFieldOrder() {
		return Arrays.asList(new String[] { "standardVersion", "venderExtensionId", "venderExtensionVersion", "venderExtensionDescription", "functionalMode", "numSupportedOperations",
				"supportedOperations", "numSupportedEvents", "supportedEvents", "numSupportedProperties", "supportedProperties", "numCaptureFormats", "captureFormats", "numImageFormats",
				"imageFormats", "manufacturer", "model", "deviceVersion", "serialNumber" });
	}

	/**
	 * Passed as a pointer when used as a native argument; CameraInfo reads this form.
	 */
	public static class DeviceInfoByReference extends DeviceInfo implements ByReference {}
}

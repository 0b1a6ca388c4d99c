/*
 * Mirrors a native storage-info struct for JNA: type, filesystem and access codes, capacity and
 * free space, and two 256-byte text fields in getFieldOrder's order.
 */
package com.jalvebex.ptp;

import com.sun.jna.Structure;

import java.util.Arrays;
import java.util.List;

public class StorageInfo extends Structure {
	public short storageType;
	public short filesystemType;
	public short accessCapability;
	/**
	 * JNA maps Java long to a 64-bit native integer, so both sizes take eight bytes.
	 */
	public long maxCapacity;
	public long freeSpaceInBytes;
	public int freeSpaceInImages;
	public byte[] storageDescription = new byte[256];
	public byte[] volumeLabel = new byte[256];

	public StorageInfo() {}

	public StorageInfo(short storageType, short filesystemType, short accessCapability, long maxCapacity, long freeSpaceInBytes, int freeSpaceInImages, byte[] storageDescription,
			byte[] volumeLabel) {
		super();
		this.storageType = storageType;
		this.filesystemType = filesystemType;
		this.accessCapability = accessCapability;
		this.maxCapacity = maxCapacity;
		this.freeSpaceInBytes = freeSpaceInBytes;
		this.freeSpaceInImages = freeSpaceInImages;
		// Arrays of any other length are rejected with IllegalArgumentException, because JNA sizes
		// the struct from the array each field holds. The arrays given are stored as they are, not
		// copied.
		if (storageDescription.length != this.storageDescription.length) throw new IllegalArgumentException("Wrong array size !");
		this.storageDescription = storageDescription;
		if (volumeLabel.length != this.volumeLabel.length) throw new IllegalArgumentException("Wrong array size !");
		this.volumeLabel = volumeLabel;
	}

	@Override
	protected List getFieldOrder() {
		return Arrays.asList(new String[] { "storageType", "filesystemType", "accessCapability", "maxCapacity", "freeSpaceInBytes", "freeSpaceInImages", "storageDescription",
				"volumeLabel" });
	}
}

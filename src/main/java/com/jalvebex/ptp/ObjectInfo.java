package com.jalvebex.ptp;

import com.sun.jna.Structure;

import java.util.Arrays;
import java.util.List;

public class ObjectInfo extends Structure {
	public int objectId; // The object id of the object. It is also the
							// thumbnail id.
	public int objectFormat; // in ptp format
	public short protectionStatus;
	public int objectCompressedSize; // compressed size, bytes, not thumbnail
	public short thumbFormat; // in ptp format
	public int thumbCompressedSize;
	public int thumbPixWidth;
	public int thumbPixHeight;
	public int imagePixWidth;
	public int imagePixHeight;
	public int imageBitDepth;
	public int parentObject;
	public short associationType;
	public int associationDesc;
	public int sequenceNumber;
	/**
	 * JNA takes an inline array's length from the instance at construction, so these 256-byte
	 * buffers fix the struct size. Assigning an array of a different length breaks the layout.
	 */
	public byte[] fileName = new byte[256];
	public short fileNameLength;
	public PtpLibrary.OpaqueHandle captureDate;
	public PtpLibrary.OpaqueHandle modificationDate;
	public byte[] keywords = new byte[256];
	public byte orientation;

	// the second is by value and the first is by reference.
	public static class ObjectInfoByReference extends ObjectInfo implements ByReference {}

	public static class ObjectInfoByValue extends ObjectInfo implements ByValue {}

	/**
	 * This order, not declaration order, sets each field's offset and must track the native struct
	 * exactly.
	 */
	@Override
	protected List getFieldOrder() {
		return Arrays.asList(new String[] { "objectId", "objectFormat", "protectionStatus", "objectCompressedSize", "thumbFormat", "thumbCompressedSize", "thumbPixWidth",
				"thumbPixHeight", "imagePixWidth", "imagePixHeight", "imageBitDepth", "parentObject", "associationType", "associationDesc", "sequenceNumber", "fileName", "fileNameLength",
				"captureDate", "modificationDate", "keywords", "orientation" });
	}
}

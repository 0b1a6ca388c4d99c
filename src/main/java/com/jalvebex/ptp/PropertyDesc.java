/*
 * Describes one camera property as a JNA struct: its code, a name pointer and length, data type
 * and integer value, a value-name pointer and length, and the valid values with their counts.
 */
package com.jalvebex.ptp;

import com.sun.jna.Pointer;
import com.sun.jna.Structure;

import java.util.Arrays;
import java.util.List;

public class PropertyDesc extends Structure {
	public int propertyCode;
	public Pointer name;
	public int nameLength;

	public int dataType;
	public int intValue;
	public Pointer valueName;
	public int valueNameLength;

	public byte numValidValues;
	public int validValuesLength;
	public Pointer validValues;

	public byte writeEnabled;

	@Override
	protected List getFieldOrder() {
		return Arrays.asList(new String[] { "propertyCode", "name", "nameLength", "dataType", "intValue", "valueName", "valueNameLength", "numValidValues", "validValuesLength",
				"validValues", "writeEnabled" });
	}

	/**
	 * The by-value and by-reference subclasses choose copy or pointer passing;
	 * NativeComms.blockForEvent takes the by-reference form.
	 */
	public static class PropertyDescByValue extends PropertyDesc implements ByValue {}

	public static class PropertyDescByReference extends PropertyDesc implements ByReference {}
}

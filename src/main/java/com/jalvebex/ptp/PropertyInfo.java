/*
 * Names a property code with a name pointer and a type, and embeds one ValueEntry, in the field
 * order JNA lays out.
 */
package com.jalvebex.ptp;

import com.sun.jna.Pointer;
import com.sun.jna.Structure;

import java.util.Arrays;
import java.util.List;

public class PropertyInfo extends Structure {
	public int propertyCode;
	public Pointer name;
	public int type;
	/**
	 * Embedded by value: one name/value pair, not a pointer to a list.
	 */
	public ValueEntry valueNames;

	public PropertyInfo() {}

	public PropertyInfo(int propertyCode, Pointer name, int type, ValueEntry valueNames) {
		super();
		this.propertyCode = propertyCode;
		this.name = name;
		this.type = type;
		this.valueNames = valueNames;
	}

	@Override
	protected List getFieldOrder() {
		return Arrays.asList(new String[] { "propertyCode", "name", "type", "valueNames" });
	}

	public static class PropertyInfoByValue extends PropertyInfo implements ByValue {}
}

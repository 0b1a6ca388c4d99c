/*
 * Carries one event from native code: a type code, an inline ObjectInfo and PropertyDesc, and an
 * integer value, laid out in getFieldOrder's order.
 */
package com.jalvebex.ptp;

import com.sun.jna.Structure;

import java.util.Arrays;
import java.util.List;

public class PropertyEvent extends Structure {
	public int type;
	/**
	 * Both nested structures are embedded by value, so their full size is part of this struct.
	 */
	public ObjectInfo newObject;
	public PropertyDesc property;
	public int intValue;

	public PropertyEvent() {}
	
	public PropertyEvent(int type, ObjectInfo newObject, PropertyDesc property, int intValue) {
		super();
		this.type = type;
		this.newObject = newObject;
		this.property = property;
		this.intValue = intValue;
	}

	@Override
	protected List getFieldOrder() {
		return Arrays.asList(new String[] { "type", "newObject", "property", "intValue" });
	}

	public static class PropertyEventByValue extends PropertyEvent implements ByValue {}
}

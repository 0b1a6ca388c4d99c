/*
 * Describes a property for JNA, holding its value in a union of an int and a string pointer. One
 * ValueEntry is embedded as validValues, and fields are laid out in getFieldOrder's order.
 */
package com.jalvebex.ptp;

import com.sun.jna.Pointer;
import com.sun.jna.Structure;
import com.sun.jna.Union;

import java.util.Arrays;
import java.util.List;

public class PropertyDescriptor extends Structure {
	public int propertyCode;
	public Pointer name;
	public int dataType;
	public PropertyValueUnion value;
	public Pointer valueName;
	public byte numValidValues;
	/**
	 * Held inline, so the struct contains one name/value pair rather than a pointer to a list.
	 */
	public ValueEntry validValues;
	public byte writeEnabled;

	public PropertyDescriptor() {}

	public PropertyDescriptor(int propertyCode, Pointer name, int dataType, PropertyValueUnion value, Pointer valueName, byte numValidValues, ValueEntry validValues, byte writeEnabled) {
		super();
		this.propertyCode = propertyCode;
		this.name = name;
		this.dataType = dataType;
		this.value = value;
		this.valueName = valueName;
		this.numValidValues = numValidValues;
		this.validValues = validValues;
		this.writeEnabled = writeEnabled;
	}

	@Override
	protected List getFieldOrder() {
		return Arrays.asList(new String[] { "propertyCode", "name", "dataType", "value", "valueName", "numValidValues", "validValues", "writeEnabled" });
	}

	/**
	 * Shares one memory slot between an int and a pointer. The typed constructors call setType so
	 * that JNA uses that member, while the no-argument constructor selects none.
	 */
	public static class PropertyValueUnion extends Union {
		public int intValue;
		public Pointer string;

		public PropertyValueUnion() {}

		public PropertyValueUnion(int intValue) {
			this.intValue = intValue;
			setType(int.class);
		}

		public PropertyValueUnion(Pointer string) {
			this.string = string;
			setType(Pointer.class);
		}
	}

	public static class PropertyDescriptorByValue extends PropertyDescriptor implements ByValue {}
}

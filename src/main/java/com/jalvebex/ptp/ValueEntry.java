/*
 * Pairs a native name pointer with an integer value; PropertyDescriptor and PropertyInfo each
 * embed one inline.
 */
package com.jalvebex.ptp;

import com.sun.jna.Pointer;
import com.sun.jna.Structure;

import java.util.Arrays;
import java.util.List;

public class ValueEntry extends Structure {
	public Pointer name;
	public int value;

	public ValueEntry() {}

	public ValueEntry(Pointer name, int value) {
		super();
		this.name = name;
		this.value = value;
	}

	@Override
	protected List getFieldOrder() {
		return Arrays.asList(new String[] { "name", "value" });
	}

}

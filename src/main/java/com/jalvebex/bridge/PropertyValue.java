/*
 * One valid value of a camera property: an integer code parsed from text, plus its label.
 */
package com.jalvebex.bridge;

public class PropertyValue {

	private String label;
	private int code;

	public PropertyValue(String code, String label) {
		this.label = label;
		// A non-numeric code throws NumberFormatException.
		this.code = Integer.parseInt(code);
	}
	
	public String getLabel() {
		return label;
	}

	public int getCode() {
		return code;
	}

}

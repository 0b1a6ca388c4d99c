/*
 * Immutable snapshot of one camera property read from the native PTP layer. getPropertyByCode and
 * fromNative turn a native PropertyDesc into a name, the current value, a display label and the
 * list of valid values, and return an empty instance on any failure. The static code getters map a
 * Brand to the property code for each setting, and getCameraManufacturer decides which brand
 * applies. getCameraInfo asks the native layer to refresh device info and then wraps the result.
 */
package com.jalvebex.bridge;

import android.util.Log;

import com.jalvebex.ptp.DeviceInfo.DeviceInfoByReference;
import com.jalvebex.ptp.PropertyDesc;
import com.jalvebex.ptp.PtpLibrary;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

public class CameraProperty {
	
    public static boolean defaultEnabled;

	final private String name, valueName;
	final private int    value, propertyCode;
	final private String displayValue;
	/**
	 * Not final, but only the constructors assign it.
	 */
	private ArrayList<PropertyValue> validValues;
	private final boolean writable;
	
	/**
	 * Empty property with code 0, empty strings and no valid values; it is also the fallback
	 * result on every failure path.
	 */
	public CameraProperty() {
		this("", "", 0, 0, "", new ArrayList<PropertyValue>(), false);
	} 
	
	/**
	 * A copy constructor
	 * @param that
	 */
	public CameraProperty(CameraProperty that) {
	    this.name = that.name;
	    this.valueName = that.valueName;
	    this.value = that.value;
	    this.propertyCode = that.propertyCode;
	    this.displayValue = that.displayValue;
	    // The list is shared, not copied, so a change made through either instance's
	    // getValidValues shows in both.
	    this.validValues = that.validValues;
	    this.writable = that.isWritable();
	}
	
	public CameraProperty(String name, String valueName, int value, int propertyCode, String displayValue, ArrayList<PropertyValue> validValues, boolean writable) {
		this.name = name;
		this.valueName = valueName;
		this.value = value;
		this.propertyCode = propertyCode;
		this.displayValue = displayValue;
		this.validValues = validValues;
		this.writable = writable;
	}
	
    /**
     * Fetches the property with the given code from the native layer
     *
     * @param propCode The property code to look up
     * @return A {@link CameraProperty} object containing all the relevant information, or an empty one if the
     * native layer returned no property
     */
    public static CameraProperty getPropertyByCode(int propCode) {
        PropertyDesc.PropertyDescByValue propDesc = PtpLibrary.INSTANCE.PtpGenericInterface_GetJniProperty(propCode);

        // A property code of 0 in the returned struct means the native layer had nothing for
        // propCode.
        if (propDesc.propertyCode == 0) {
            return new CameraProperty(); // return empty property - unable to create
        }
        return fromNative(propDesc);
    }

	/**
	 * A factory method to create an instance of {@link CameraProperty} based on a native <code>PropDesc</code> struct
	 * 
	 * @param propDesc A native <code>PropDesc</code> struct pointer, containing values retrieved from the native layer
	 * @return A {@link CameraProperty} object containing all the relevant information
	 */
	public static CameraProperty fromNative (PropertyDesc propDesc) {
	    // Declared outside the try so the catch block can log whichever strings were read before
	    // the failure.
	    String name = null, valueName = null, stringForPropertyCodeValue = null;
	    try {
	        // read all strings from the native structs
	        name = "N/A";
	        if (propDesc.name != null)
	            name = NativeStrings.readString(propDesc.name, propDesc.nameLength);
                valueName = "N/A";
	        if (propDesc.valueName != null)
                    valueName = NativeStrings.readString(propDesc.valueName, propDesc.valueNameLength);
	        // Asks the native layer for the label of the current integer value; a null answer
	        // becomes "N/A" on the next line.
	        stringForPropertyCodeValue = PtpLibrary.INSTANCE.PtpGenericInterface_StringForPropertyCodeValue(propDesc.propertyCode, propDesc.intValue);
	        stringForPropertyCodeValue = stringForPropertyCodeValue == null ? "N/A" : stringForPropertyCodeValue;
	        ArrayList<PropertyValue> validValues = new ArrayList<PropertyValue>();
	        // Valid values arrive as one string of "code,label" pairs separated by colons; for
	        // example "1,Auto:2,Manual" gives PropertyValue(1,"Auto") and
	        // PropertyValue(2,"Manual"). A pair with no comma or with a non-numeric code throws,
	        // and the whole property falls back to empty. The count only decides whether parsing
	        // happens and is not checked against the number of pairs.
	        if (propDesc.numValidValues != 0) {   
	            String[] validValuesArray = NativeStrings.readString(propDesc.validValues, propDesc.validValuesLength).split(":");
	            for (String keyValue : validValuesArray) {
        		    String[] kv = keyValue.split(",");
        		    validValues.add(new PropertyValue(kv[0], kv[1]));		
        		}

	        }
		// Any non-zero native flag counts as writable.
		boolean writable = propDesc.writeEnabled != 0;
		return new CameraProperty(name, valueName, propDesc.intValue, propDesc.propertyCode, stringForPropertyCodeValue, validValues, writable);
	    } catch (Exception e) {
	    	Log.w("Property", String.format("Exception trying to parse property code: 0x%s, name: %s, valueName: %s, stringForPropertyCodeValue: %s", Integer.toHexString(propDesc.propertyCode), name, valueName, stringForPropertyCodeValue));
            e.printStackTrace();
	    }
	    // Reached only after an exception; callers get the empty property, which can be recognised
	    // only by its code 0.
	    return new CameraProperty();
	}
	
	/**
	 * All code getters follow this pattern: Brand.NIKON gets its own code, and every other brand
	 * value, including UKNOWN, gets the second code.
	 */
	public static int getShutterSpeedCode(Brand brand) {
		if (brand == Brand.NIKON){
            return 0x5007;
        } else {
            return 0xD101; 
        }
	}

	public static int getApertureCode(Brand brand) {
		if (brand == Brand.NIKON){
            return 0x500E;
        } else {
            return 0xD105; 
        }
	}

	public static int getExposureCompCode(Brand brand) {
		if (brand == Brand.NIKON){
            return 0xD1F1;
        } else {
            return 0xD11B; 
        }
	}
	
	public static int getWhiteBalanceCode(Brand brand) {
		if (brand == Brand.NIKON){
            return 0x5001;
        } else {
            return 0xD111; 
        }
	}
	
	public static int getImageQualityCode(Brand brand) {
		if (brand == Brand.NIKON){
            return 0x5013;
        } else {
            return 0xD106; 
        }
	}
	
	public static int getDriveModeCode(Brand brand) {
		if (brand == Brand.NIKON){
            return 0xD0C1;
        } else {
            return 0xD1D9; 
        }
	}
	
	public static int getMeteringCode(Brand brand) {
		if (brand == Brand.NIKON){
            return 0x5010;
        } else {
            return 0xD104; 
        }
	}
		
			
	public static int getFocusModeCode(Brand brand) {
		if (brand == Brand.NIKON){
            // The Nikon focus mode code is asked from the native layer on each call rather than
            // taken from a constant.
            return PtpLibrary.INSTANCE.PtpNikonInterface_GetFocusModePropertyCode();
        } else {
            return 0xD108; 
        }
	}

	public static int getImageSizeCode(Brand brand) {
		if (brand == Brand.NIKON){
            return 0x5004;
        } else {
            return 0xD120; 
        }
	}

	public static int getIsoCode(Brand brand) {
		if (brand == Brand.NIKON){
            // As with focus mode, the Nikon ISO code is queried natively on every call.
            return PtpLibrary.INSTANCE.PtpNikonInterface_IsoPropertyCode();
        } else {
            return 0xD103; 
        }
	}
		
	public static int getBatteryCode(Brand brand) {
		if (brand == Brand.NIKON){
            return 0x500B;
        } else {
            return 0xD107; 
        }
	}

	public static int getTimerCode(Brand brand) {
		if (brand == Brand.NIKON){
            return 0xD100;
        } else {
            return 0xD102; 
        }
	}

	public static int getFlashCode(Brand brand) {
		if (brand == Brand.NIKON){
            return 0x5005;
        } else {
            return 0xD109; 
        }
	}
	
	public int getPropertyCode() {
		return propertyCode;
	}
	
	public String getName() {
		return name;
	}

	public ArrayList<PropertyValue> getValidValues() {
		return this.validValues;
	}

	public int getValue() { return value; }
	public String getValueName() { return valueName; }

	/**
	 * The label of the current value, as the native layer describes it.
	 */
	public String getStringValue() { return displayValue; }
	
	public boolean isWritable() {
		return writable;
	}

	/**
	 * Only the exact Canon code gives CANON; every other code, including unrecognised ones, maps
	 * to NIKON, so UKNOWN is never returned.
	 */
	public static Brand getCameraManufacturer() {
		Brand brand = Brand.UKNOWN;
		int manufacturerCode = PtpLibrary.INSTANCE.PtpGenericInterface_CameraManufacturer();

		if (manufacturerCode == PtpLibrary.CANON) {
			brand = Brand.CANON;
		}else{
			brand = Brand.NIKON;
		}
        return brand;
	}

	/*
	 * Tell native layer to freshly query camera for device info then parse and return
	 */
	public static CameraInfo getCameraInfo(){
		DeviceInfoByReference deviceInfoStruct = new DeviceInfoByReference();
		// The native call fills deviceInfoStruct in place; its return value is ignored, so the
		// struct is wrapped whether or not the query worked.
		PtpLibrary.INSTANCE.PtpGenericInterface_GetCameraInfo(deviceInfoStruct);
		
		try{
		    return new CameraInfo(deviceInfoStruct, getCameraManufacturer());
		} catch(UnsupportedEncodingException e){
		    e.printStackTrace();
		    // Callers get null when CameraInfo can't decode the strings in the struct.
		    return null;
		}
	}
    
}

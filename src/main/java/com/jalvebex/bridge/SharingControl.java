/*
 * Static wrappers that forward sharing, watermark and image-send requests to the native comms
 * layer, turning booleans into 1 or 0 bytes and treating any positive native result as success.
 */
package com.jalvebex.bridge;

import com.jalvebex.ptp.ObjectInfo;
import com.jalvebex.ptp.PtpLibrary;

public class SharingControl {
	
	public static boolean setSharing(Boolean state){
	    // A null Boolean throws NullPointerException when unboxed here.
	    return PtpLibrary.INSTANCE.Sharing_ToggleSharing(state.booleanValue() ? (byte)1 : (byte)0) > 0;
	}

	public static boolean setLiveViewSharingObject(Boolean state){
            // Same native call as setLiveViewSharing; the two differ only in taking a boxed or a
            // primitive argument.
            return PtpLibrary.INSTANCE.Comms_ToggleLiveViewSharing(state.booleanValue() ? (byte)1 : (byte)0) > 0;
        }

	public static boolean disableWatermarkForClients(){
		return PtpLibrary.INSTANCE.sendWatermarkDisableToClients() > 0;
	}
    public static boolean sendImageToClients(ObjectInfo objInfo){
        return PtpLibrary.INSTANCE.Comms_SendImageToClients(objInfo) > 0;
    }

    public static boolean sendWatermarkToClients(String watermarkText, byte textLength, byte secondByte){
            return PtpLibrary.INSTANCE.Comms_SendWatermarkToClients(watermarkText, textLength, secondByte) > 0;
    }

    public static boolean setLiveViewSharing(boolean state){
        return PtpLibrary.INSTANCE.Comms_ToggleLiveViewSharing(state ? (byte)1 : (byte)0) > 0;
    }
}

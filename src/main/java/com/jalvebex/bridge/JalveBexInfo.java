/*
 * Reads unit details from the native library, caching the hardware version once it has been read.
 */
package com.jalvebex.bridge;

import com.jalvebex.ptp.PtpLibrary;

import java.nio.ByteBuffer;

public class JalveBexInfo {

	private static int hardwareVersion;
	
	public static int getHardwareVersion(){
		// Zero doubles as "not read yet", so a zero answer is fetched again on each call.
		if(hardwareVersion == 0)
			hardwareVersion = PtpLibrary.INSTANCE.Comms_HardwareVersion();
		return hardwareVersion;		
	}
	
	
	public static int readSerialNumber(ByteBuffer bba, int size ){
		
		int numBytes = PtpLibrary.INSTANCE.GetJalveBexSerialNumber(bba,size);
	
		
		return numBytes;
		
	}
	
}

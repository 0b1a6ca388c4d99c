/*
 * Static pass-throughs that start or stop movie mode natively and return the native result code
 * unchanged.
 */
package com.jalvebex.bridge;

import com.jalvebex.ptp.PtpLibrary;

public class MovieMode {
	
	static public int stopMovieMode() {
		return PtpLibrary.INSTANCE.PtpGenericInterface_StopMovieMode();
	}

	static public int startMovieMode() {
		return PtpLibrary.INSTANCE.PtpGenericInterface_StartMovieMode();
	}
}

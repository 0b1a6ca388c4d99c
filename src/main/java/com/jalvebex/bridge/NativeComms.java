/*
 * Exposes the native socket and PTP calls for connecting, starting a session, waiting for events
 * and out-of-band data, and stopping the event loop as static methods.
 */
package com.jalvebex.bridge;

import com.jalvebex.ptp.ObjectInfo;
import com.jalvebex.ptp.PropertyDesc;
import com.jalvebex.ptp.PtpLibrary;

import com.sun.jna.ptr.PointerByReference;

public class NativeComms {
	public static boolean connectToServer(String address,int port,int timeout) {
		// Returns true exactly when the native call returns a negative number.
		return PtpLibrary.INSTANCE.SocketComms_ConnectToServer(address,port,timeout) < 0;
	}

	public static int startSession(byte connectionMode) {
		return PtpLibrary.INSTANCE.PtpGenericInterface_StartSession(connectionMode);
	}

	/**
	 * Both structures are passed by reference so the native side can write into them; its return
	 * code is passed through unchanged.
	 */
	public static int blockForEvent(PropertyDesc.PropertyDescByReference pdbr, ObjectInfo.ObjectInfoByReference oibr) {
		return PtpLibrary.INSTANCE.PtpJniInterface_BlockForEvent(pdbr, oibr);
	}

	public static int blockForOob(PointerByReference oob) {
		return PtpLibrary.INSTANCE.PtpJniInterface_BlockForOob(oob);
	}

	public static void stopEventCheckLoop() {
		PtpLibrary.INSTANCE.PtpGenericInterface_StopEventCheckLoop();
	}
}

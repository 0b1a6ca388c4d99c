/*
 * Static wrappers over the native live-view calls that return native result codes unchanged.
 * Enable and disable pass 1 or 0 to the same toggle, and getLiveViewImage hands over caller-owned
 * buffers for image data and size.
 */
package com.jalvebex.bridge;

import com.jalvebex.ptp.PtpLibrary;

import java.nio.ByteBuffer;
import java.nio.IntBuffer;

public class LiveViewControl {

	//PtpGenericInterface_GetLiveViewImageWithBuffer
	static public int getLiveViewImage(ByteBuffer bufout, IntBuffer sizeout) {
		return PtpLibrary.INSTANCE.PtpGenericInterface_GetLiveViewImageWithBuffer(bufout, sizeout);
	}
	
	//PtpGenericInterface_ToggleLiveView
	static public int disableLiveView() {
		return PtpLibrary.INSTANCE.PtpGenericInterface_ToggleLiveView(0);
	}

    static public int enableLiveView() {
		return PtpLibrary.INSTANCE.PtpGenericInterface_ToggleLiveView(1);
	}
}

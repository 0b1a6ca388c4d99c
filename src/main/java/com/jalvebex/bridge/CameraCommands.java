/*
 * Wraps single calls into the native PTP library as static Java methods, converting buffers and
 * return codes into Java values. getObjectHandles is the only method here that reports failure: it
 * posts an error SettingEntry to the EventBus and returns null.
 */
package com.jalvebex.bridge;

import com.jalvebex.CRApplication;
import com.jalvebex.event.SettingEntry;
import com.jalvebex.gui.fragments.MessageHelper;
import com.jalvebex.ptp.PtpLibrary;

import com.sun.jna.ptr.PointerByReference;

import java.nio.FloatBuffer;
import java.nio.IntBuffer;

import org.greenrobot.eventbus.EventBus;

public class CameraCommands {

	public static void syncInitialize()
	{
		 PtpLibrary.INSTANCE.PtpJniInterface_SyncronousInitialize();
	}
	
	/**
	 * The native call returns an array pointer and its length through two out-parameters; the ints
	 * are copied into a Java array only when the result is PTP_Response_OK.
	 */
	public static int[] getObjectHandles() {
		PointerByReference ref = new PointerByReference();
		IntBuffer size = IntBuffer.allocate(1);
		int[] handles;
		int result = PtpLibrary.INSTANCE.PtpGenericInterface_GetObjectHandlesWrapper(ref, size);
		if (PtpLibrary.PTP_Response_OK == result) {
			// Reads the pointer the native side stored, then reads size.get() ints from it.
			handles = ref.getValue().getIntArray(0, size.get());
		} else {
			// The message's fourth argument is false, and the entry goes out on the EventBus with
			// ERROR severity rather than being thrown.
			EventBus.getDefault().post(
					new SettingEntry(CRApplication.describeWithCode("Failed to get thumbnail info.", result), null, MessageHelper.Severity.ERROR, false));
			handles = null;
		}
		return handles;
	}

	public static boolean sendPackStepPropertyWithShots(int propertyCode, int startValue, int stepSize, int initialDelay, int extraDelay, int shotCount, byte offset, byte wait) {
		return PtpLibrary.INSTANCE.PtpGenericInterface_SendPackStepPropertyWithShots(propertyCode, startValue, stepSize, initialDelay, extraDelay, shotCount, offset, wait) == PtpLibrary.DELAY_TYPE_HDR;
	}

	public static float[] getExposureBracketingStops(float autoExposureStop) {
		// The buffer holds nine floats and the native call returns how many it wrote. That count
		// sizes the result, so zero gives an empty array and a count above nine makes the get
		// throw BufferUnderflowException.
		FloatBuffer values = FloatBuffer.allocate(9);
		int n = PtpLibrary.INSTANCE.PtpGenericInterface_GetExposureBracketingStops(autoExposureStop, values);
		float[] array = new float[n];
		values.get(array, 0, n);
		return array;
	}

	public static boolean isExposureCompensationEnabled() {
		return PtpLibrary.INSTANCE.PtpGenericInterface_IsExposureCompensationEnabled() != 0;
	}

	public static boolean isExposureBracketingEnabled() {
		return PtpLibrary.INSTANCE.PtpGenericInterface_IsExposureBracketingEnabled() != 0;
	}
}

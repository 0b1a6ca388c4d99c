/*
 * Enumerates the camera brands a CameraInfo can carry, including UKNOWN.
 */
package com.jalvebex.bridge;

public enum Brand {
	CANON, NIKON, UKNOWN
}

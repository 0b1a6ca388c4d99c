/*
 * A plain enum with no fields or logic. Its constants cover the WiFi, registration, box and camera
 * stages and their failure cases.
 */
package com.jalvebex;

/**
 * Where the connection to the box and its camera stands. Published wrapped in ConnectionHolder.
 */
public enum ConnectionState {
    DISCONNECTED,
    CONNECTING,
    CONNECTED,
    JALVEBEX_DISCONNECTED,
    INVALID_REGISTRATION,
    CAMERA_DISCONNECTED,
    CAMERA_UNSUPPORTED,
    SELECT_WIFI,
    UNREGISTERED,
    REGISTERED,
    NEW_REGISTRATION,
    WIFI_CONNECTING,
    WIFI_CONNECTED,
    RESTART
}

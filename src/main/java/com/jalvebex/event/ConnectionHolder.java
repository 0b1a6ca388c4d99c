/*
 * Wraps one connection state value, set in the constructor and returned unchanged by the getter.
 */
package com.jalvebex.event;

import com.jalvebex.ConnectionState;

public class ConnectionHolder {

    private ConnectionState connection;

    public ConnectionHolder(ConnectionState connection) {
        this.connection = connection;
    }

    public ConnectionState getConnection() {
        return connection;
    }
}

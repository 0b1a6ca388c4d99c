/*
 * Holds one boxed Boolean in a final field; it may be null.
 */
package com.jalvebex.event;

public class BooleanValue {
    public final Boolean value;

    public BooleanValue(Boolean value) {
        this.value = value;
    }
}

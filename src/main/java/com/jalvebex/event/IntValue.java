/*
 * Holds one int in a final public field set at construction.
 */
package com.jalvebex.event;

public class IntValue {
    public final int value;

    public IntValue(int value) {
        this.value = value;
    }
}

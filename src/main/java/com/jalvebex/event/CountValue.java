/*
 * Holds one int in a final public field set at construction.
 */
package com.jalvebex.event;

public class CountValue {
    public final int value;

    public CountValue(int value) {
        this.value = value;
    }
}

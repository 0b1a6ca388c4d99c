/*
 * Holds one boolean in a final public field set at construction.
 */
package com.jalvebex.event;

public class FlagHolder {

    public final boolean flag;

    public FlagHolder(boolean flag) {
        this.flag = flag;
    }
}

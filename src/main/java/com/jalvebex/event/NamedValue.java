/*
 * Holds one name string in a final public field.
 */
package com.jalvebex.event;

public class NamedValue {

    public final String name;

    public NamedValue(String name) {
        this.name = name;
    }
}

/*
 * Holds two strings in final public fields, set at construction.
 */
package com.jalvebex.event;

public class StringPair {
    public final String first;
    public final String second;

    public StringPair(String first, String second) {
        this.first = first;
        this.second = second;
    }
}

package com.jalvebex.event;

/**
 * Text plus its length and one more byte, stored exactly as passed.
 */
public class NamedBytes {
    public final String text;
    public final byte length;
    public final byte secondByte;

    public NamedBytes(String text, byte length, byte secondByte) {
        this.text = text;
        this.length = length;
        this.secondByte = secondByte;
    }
}

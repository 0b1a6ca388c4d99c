package com.jalvebex.event;

/**
 * Name plus two raw bytes, stored exactly as passed.
 */
public class NamedBytes {
    public final String name;
    public final byte firstByte;
    public final byte secondByte;

    public NamedBytes(String name, byte firstByte, byte secondByte) {
        this.name = name;
        this.firstByte = firstByte;
        this.secondByte = secondByte;
    }
}

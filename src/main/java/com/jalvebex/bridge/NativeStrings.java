/*
 * Turns native character buffers into Java strings by scanning for the first null byte and
 * decoding the bytes before it as UTF-8.
 */
package com.jalvebex.bridge;

import com.sun.jna.Pointer;

import java.io.UnsupportedEncodingException;

public class NativeStrings {

    /**
     * Reads a null terminated string from a native memory buffer
     * @param memBuffer The pointer to the memory buffer
     * @param length The length of the string, without the terminating null
     * @return An instance of a Java String representing the string at <code>memBuffer</code>
     * @throws UnsupportedEncodingException
     */
    public static String readString(Pointer memBuffer, int length) throws UnsupportedEncodingException {
        // Reads length + 1 bytes so the terminator is included; for example, length 3 reads 4
        // bytes, and "abc" followed by a null yields "abc". Bytes after the first null are
        // ignored.
        return readString(memBuffer.getByteArray(0, length + 1), length + 1);
    }

    /**
     * Reads a null terminated string from a byte array
     * @param byteArray The byte array
     * @param length The number of bytes to search for the terminating null
     * @return An instance of a Java String representing the string in <code>byteArray</code>, or an empty string if
     * no terminating null was found
     * @throws UnsupportedEncodingException
     */
    public static String readString(byte[] byteArray, int length) throws UnsupportedEncodingException {
        for (int i = 0; i < length; i++)
            if (byteArray[i] == 0)
                return new String(byteArray, 0, i, "UTF-8");
        // When no null appears in the first length bytes, the result is an empty string rather
        // than a cut-off one; a length larger than the array throws.
        return "";
    }
}

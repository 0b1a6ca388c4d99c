/*
 * Copies a file's bytes to another file in fixed-size chunks. The destination is created or
 * overwritten by FileOutputStream.
 */
package com.jalvebex.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtil {

    public static void copyFile(File sourceFile, File destFile) throws IOException {
        // Both streams are closed on every path, a failed copy included.
        try (InputStream sourceB = new FileInputStream(sourceFile);
             OutputStream destinationB = new FileOutputStream(destFile)) {
            // 1 << 10 is a 1024-byte buffer.
            byte buffer[] = new byte[1 << 10];
            int length;
            // read returns -1 at end of file, which ends the loop.
            while ((length = sourceB.read(buffer)) > 0) {
                destinationB.write(buffer, 0, length);
            }
        }
    }
}

/*
 * Holds size option fields and maps size names to codes.
 */
package com.jalvebex.event;

public class ImageSizeOption {
    public boolean enabled;
    public int mode;
    public int count;

    /**
     * Matches case-sensitively: "Medium" gives 2, "medium" gives 0; a null size throws.
     */
    public static int parseSize(final String size) {

        if (size.equals("Small"))
            return 1;
        if (size.equals("Medium"))
            return 2;
        if (size.equals("Large"))
            return 3;

        return 0;
    }
}

package com.jalvebex.util;

import java.util.concurrent.TimeUnit;

public class TimeFormat {
    public static String formatMinutesSeconds(long minutes, long seconds) {
        // Pads each part to two digits. For example, 5 and 7 give "05:07".
        return String.format("%02d:%02d", minutes, seconds);
    }

    private static long parseMinutesToSeconds(String time) {
        String[] groups = time.split(":");

        long minutes = Long.parseLong(groups[0]);

        long seconds = TimeUnit.SECONDS.convert(minutes, TimeUnit.MINUTES);

        return seconds;
    }

    /**
     * Parses "mm:ss" into total seconds. For example, "02:30" gives 150. Input without a colon
     * throws.
     */
    public static long parseDuration(String time) {
        String[] groups = time.split(":");

        long seconds = Long.parseLong(groups[1]);

        return parseMinutesToSeconds(time) + seconds;
    }
}

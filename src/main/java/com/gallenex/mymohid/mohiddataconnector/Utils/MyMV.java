package com.gallenex.mymohid.mohiddataconnector.Utils;

/**
 * Checks on the values the masjid's server sends.
 */
public class MyMV {

    /** True for a time given as words, such as "Sunset", rather than as "hh:mm" with or without AM/PM. */
    public static boolean isText(String time) {
        // "5:40pm" and "17:40" count as times, while "Sunset" counts as text. A null time throws.
        return !time.trim().matches("\\d{1,2}:\\d{2}(\\s*[AaPp][Mm])?");
    }
}

/*
 * Converts a byte array to uppercase hexadecimal text, two characters per byte with the high
 * nibble first. A null array yields null and an empty array yields an empty string.
 */
package com.welvelix.common.util;

import com.welvelix.common.ThLog;

public class ByteArrayUtils {
    private static final ThLog gDebug = ThLog.createCommonLogger(ThLog.getDecryptedLogTag(
            ""));

    private static final String DIGITS = "0123456789ABCDEF";

    public static String byteToHex(byte[] bytes) {
        if (bytes == null) {
            return null;
        }

        StringBuilder str = new StringBuilder(2 * bytes.length);
        for (byte b : bytes) {
            // Masking after the shift drops the sign bits: byte -1 shifts to -1 and masks to 15,
            // so it becomes "FF".
            str.append(DIGITS.charAt((b >> 4) & 0x0F));
            str.append(DIGITS.charAt(b & 0x0F));
        }
        return str.toString();
    }

}

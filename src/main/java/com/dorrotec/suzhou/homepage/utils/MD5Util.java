/*
 * Computes the lowercase hexadecimal MD5 digest of a string. The string is turned into bytes with
 * the given charset, or with the platform default charset when the name is null or empty.
 */
package com.dorrotec.suzhou.homepage.utils;

import java.security.MessageDigest;

public class MD5Util {
    private static final String[] hexDigits = {"0",
            "1", "2", "3", "4", "5", "6", "7", "8", "9", "a", "b",
            "c", "d", "e", "f"};

    private static String byteArrayToHexString(byte[] b) {
        StringBuffer resultSb = new StringBuffer();
        for (int i = 0; i < b.length; i++) {
            resultSb.append(byteToHexString(b[i]));
        }
        return resultSb.toString();
    }

    private static String byteToHexString(byte b) {
        // Java bytes are signed, so a negative value is shifted into 0..255 first: -1 becomes 255,
        // giving d1 = 15 and d2 = 15, which is "ff". Every byte yields exactly two characters.
        int n = b;
        if (n < 0) {
            n = 256 + n;
        }
        int d1 = n / 16;
        int d2 = n % 16;
        return hexDigits[d1] + hexDigits[d2];
    }


    public static String MD5Encode(String origin, String charsetName) {

        String resultString = null;
        try {
            resultString = new String(origin);
            MessageDigest md = MessageDigest.getInstance("MD5");
            if (charsetName == null || "".equals(charsetName)) {
                resultString = byteArrayToHexString(md.digest(resultString.getBytes()));
            } else {
                resultString = byteArrayToHexString(md.digest(resultString.getBytes(charsetName)));
            }
        } catch (Exception exception) {
        }
        return resultString;
    }

}

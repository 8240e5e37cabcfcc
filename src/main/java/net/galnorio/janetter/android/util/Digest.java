/*
 * Hashes a string with the named MessageDigest algorithm and returns lowercase hex, two characters
 * per byte. A null argument or an unknown algorithm returns null.
 */
package net.galnorio.janetter.android.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Digest {
    public static String digest(String targetString, String algorithm) {
        if (targetString == null || algorithm == null) {
            return null;
        }

        MessageDigest messageDigest;
        try {
            messageDigest = MessageDigest.getInstance(algorithm);
        } catch (NoSuchAlgorithmException e) {
            return null;
        }

        messageDigest.reset();
        // getBytes() uses the platform default charset, so hashes of non-ASCII text depend on it.
        messageDigest.update(targetString.getBytes());
        byte[] bytes = messageDigest.digest();
        StringBuffer digestStringBuffer = new StringBuffer();
        for (byte b : bytes) {
            // For byte 0xA5 (-91), b >> 4 sign-extends to -6, and & 0x0f gives 0xA; b & 0x0f gives
            // 5, so the output is "a5".
            digestStringBuffer.append(Integer.toHexString(b >> 4 & 0x0f));
            digestStringBuffer.append(Integer.toHexString(b & 0x0f));
        }

        return digestStringBuffer.toString();
    }

}

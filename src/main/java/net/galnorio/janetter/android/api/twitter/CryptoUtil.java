/*
 * Decrypts a hex string with AES keyed by the seed string's raw bytes and returns the plaintext as
 * a string, or null on failure.
 */
package net.galnorio.janetter.android.api.twitter;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Hex;

public class CryptoUtil {
    public static String decrypt(String seed, String encrypted) {
        try {
            final byte[] rawKey = seed.getBytes();
            final byte[] enc = Hex.decodeHex(encrypted.toCharArray());
            final SecretKeySpec skeySpec = new SecretKeySpec(rawKey, "AES");
            final Cipher cipher = Cipher.getInstance("AES");
            cipher.init(Cipher.DECRYPT_MODE, skeySpec);
            final byte[] result = cipher.doFinal(enc);
            return new String(result);
        } catch (Exception e) {
            // Any failure ends here as null: bad hex, a key that is not 16, 24 or 32 bytes long,
            // or a failed decryption.
            return null;
        }
    }
}

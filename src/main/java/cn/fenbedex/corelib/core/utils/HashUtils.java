package cn.fenbedex.corelib.core.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/** A stable file-name-safe key for a string: its MD5 in lower-case hex. */
public class HashUtils {
    /**
     * Turns a string into a 32-character lower-case hex key from the MD5 of its UTF-8 bytes; null
     * hashes like the empty string.
     */
    public static String hash(String text) {
        String value = text == null ? "" : text;
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] digest = md.digest(value.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                // Each byte gives two hex digits, high nibble first; masking with 0xF keeps
                // negative bytes from sign-extending.
                sb.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // Fallback: a shorter hex key from String.hashCode, so different strings collide more
            // easily.
            return Integer.toHexString(value.hashCode());
        }
    }
}

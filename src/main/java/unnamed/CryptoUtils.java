/*
 * Makes random alphanumeric strings and lower-case hex digests of UTF-8 text. hash and md5 both go
 * through digest, which looks up the algorithm by its standard name and writes each digest byte as
 * two hex digits.
 */
package unnamed;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

/** Nonces and digests for signed requests. */
public class CryptoUtils {

    private static final String ALPHABET = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
    /**
     * One SecureRandom instance is shared by every randomString call.
     */
    private static final SecureRandom random = new SecureRandom();

    /** length random letters and digits. */
    public static String randomString(int length) {
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            // Each character is drawn on its own from the 62 letters and digits, so a length of 0
            // gives "".
            sb.append(ALPHABET.charAt(random.nextInt(ALPHABET.length())));
        }
        return sb.toString();
    }

    /** SHA-1 of the UTF-8 text, as lower-case hex. */
    public static String hash(String text) {
        return digest("SHA-1", text);
    }

    public static String md5(String text) {
        return digest("MD5", text);
    }

    static String digest(String algorithm, String text) {
        try {
            byte[] bytes = MessageDigest.getInstance(algorithm).digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder(bytes.length * 2);
            for (byte b : bytes) {
                // b & 0xff maps the signed byte to 0–255, so byte -1 prints as "ff", and %02x
                // keeps a leading zero (0x0a gives "0a"). SHA-1 gives 40 characters and MD5 gives
                // 32.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // An unknown algorithm name becomes an unchecked exception that carries the name.
            throw new IllegalStateException(algorithm, e);
        }
    }
}

package unnamed;

/** The pay password is never sent as typed: only its MD5 (hex) leaves the device. */
public class PasswordEncoder {

    public static String encode(String password) {
        return CryptoUtils.md5(password == null ? "" : password);
    }
}

/*
 * encrypt and decrypt share crypt, which derives a 16-byte key from the key string's UTF-8 bytes
 * on every call. Any cipher or digest failure becomes an unchecked IllegalStateException.
 */
package app.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 加解密: AES，128 位密钥取自密钥串的 MD5；摘要为小写十六进制 MD5
 */
public class CryptoUtils {

    public static final String TAG = "CryptoUtils";

    public static byte[] encrypt(String text, String key) {
        return crypt(Cipher.ENCRYPT_MODE, text.getBytes(StandardCharsets.UTF_8), key);
    }

    public static byte[] decrypt(byte[] data, String key) {
        return crypt(Cipher.DECRYPT_MODE, data, key);
    }

    private static byte[] crypt(int mode, byte[] data, String key) {
        try {
            // ECB takes no IV, so decrypt needs only the same key string. PKCS5 padding rounds the
            // output up to the next 16-byte multiple: 20 bytes become 32, and 16 bytes also become
            // 32.
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            // MD5 yields 16 bytes, which selects AES-128.
            cipher.init(mode, new SecretKeySpec(md5(key.getBytes(StandardCharsets.UTF_8)), "AES"));
            // Decrypting with a different key usually fails the padding check, which surfaces as
            // IllegalStateException.
            return cipher.doFinal(data);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static String digest(String text) {
        StringBuilder hex = new StringBuilder();
        for (byte b : md5(text.getBytes(StandardCharsets.UTF_8))) {
            // For a byte, %x prints the unsigned value: -1 gives ff and 10 gives 0a, so 16 bytes
            // give 32 characters.
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    private static byte[] md5(byte[] data) {
        try {
            return MessageDigest.getInstance("MD5").digest(data);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}

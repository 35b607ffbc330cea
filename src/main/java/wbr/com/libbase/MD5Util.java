/*
 * md5 hashes the text's UTF-8 bytes and writes the 16-byte digest as two lowercase hex digits per
 * byte, giving 32 characters.
 */
package wbr.com.libbase;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5：返回32位小写十六进制串（登录、注册、改密都用它处理密码）。
 */
public class MD5Util {

    private static final char[] HEX = "0123456789abcdef".toCharArray();

    public static String md5(String text) {
        // Null is hashed as the empty string, so md5(null) equals md5("").
        if (text == null) {
            text = "";
        }
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] bytes = digest.digest(text.getBytes(StandardCharsets.UTF_8));
            char[] out = new char[bytes.length * 2];
            for (int i = 0; i < bytes.length; i++) {
                // The high nibble comes first. The mask drops the sign bits that >> copies in for
                // negative bytes, so a byte 0xAB gives "ab".
                out[i * 2] = HEX[(bytes[i] >> 4) & 0x0f];
                out[i * 2 + 1] = HEX[bytes[i] & 0x0f];
            }
            return new String(out);
        } catch (NoSuchAlgorithmException e) {
            // 每个Java/Android平台都必须提供MD5
            throw new IllegalStateException(e);
        }
    }
}

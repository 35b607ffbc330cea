// Stand-in for the maker's BLE library (com.dranotra.baseble.HexUtil): byte/hex helpers.
package com.dranotra.baseble;

public class HexUtil {

    private static final char[] DIGITS_LOWER = "0123456789abcdef".toCharArray();

    private HexUtil() {
    }

    /**
     * Lower-case hex of every byte, two digits each, e.g. {0x01, 0x2C} gives "012c".
     */
    public static String encodeHexStr(byte[] data) {
        if (data == null) {
            return "";
        }
        char[] out = new char[data.length * 2];
        for (int i = 0; i < data.length; i++) {
            out[2 * i] = DIGITS_LOWER[(data[i] >> 4) & 0x0f];
            out[2 * i + 1] = DIGITS_LOWER[data[i] & 0x0f];
        }
        return new String(out);
    }

    /**
     * The count bytes of src from index begin.
     */
    public static byte[] subBytes(byte[] src, int begin, int count) {
        byte[] bs = new byte[count];
        System.arraycopy(src, begin, bs, 0, count);
        return bs;
    }
}

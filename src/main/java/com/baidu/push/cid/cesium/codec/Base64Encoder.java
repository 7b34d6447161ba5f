/*
 * Encodes bytes as standard padded Base64 in one pass, writing ASCII bytes instead of a String.
 */
package com.baidu.push.cid.cesium.codec;

public final class Base64Encoder {
    private static final byte[] ALPHABET =
            "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".getBytes();

    /**
     * Standard Base64 with '=' padding and no line breaks: every 3 bytes give 4 characters.
     */
    public static byte[] encode(byte[] in) {
        // The output rounds up to whole 4-character groups: 5 bytes give (5+2)/3*4 = 8, and an
        // empty input gives an empty array.
        byte[] out = new byte[(in.length + 2) / 3 * 4];
        for (int i = 0, o = 0; i < in.length; i += 3, o += 4) {
            int n = in.length - i;
            // Packs up to three bytes into 24 bits, counting bytes past the end as zero. The lines
            // below turn the missing positions into '=', so one trailing byte yields two
            // characters plus "==".
            int vals = (in[i] & 0xFF) << 16 | (n > 1 ? (in[i + 1] & 0xFF) << 8 : 0) | (n > 2 ? in[i + 2] & 0xFF : 0);
            out[o] = ALPHABET[vals >> 18 & 0x3F];
            out[o + 1] = ALPHABET[vals >> 12 & 0x3F];
            out[o + 2] = n > 1 ? ALPHABET[vals >> 6 & 0x3F] : (byte) '=';
            out[o + 3] = n > 2 ? ALPHABET[vals & 0x3F] : (byte) '=';
        }
        return out;
    }
}

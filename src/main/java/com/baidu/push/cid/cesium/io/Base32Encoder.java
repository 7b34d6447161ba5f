/*
 * Encodes bytes as Base32 text using a caller-supplied alphabet, with optional '=' padding and
 * lower-casing. Input is read in groups of five bytes, and each group is split into eight 5-bit
 * indexes into the alphabet, so the alphabet needs at least 32 characters. A short last group
 * emits only as many characters as its bits need.
 */
package com.baidu.push.cid.cesium.io;

import java.io.ByteArrayOutputStream;

public class Base32Encoder {
    private String alphabet;
    private boolean padding;
    private boolean lowerCase;

    public Base32Encoder(String alphabet, boolean padding, boolean lowerCase) {
        this.alphabet = alphabet;
        this.padding = padding;
        this.lowerCase = lowerCase;
    }

    /**
     * Gives how many of a group's 8 characters to drop when it holds byteCount real bytes. For
     * example, 4 bytes are 32 bits, which need 7 characters, so 1 is dropped. encode only passes
     * 1..5, so it never gets -1.
     */
    private static int paddingCountFor(int byteCount) {
        switch (byteCount) {
            case 5:
                return 0;
            case 4:
                return 1;
            case 3:
                return 3;
            case 2:
                return 4;
            case 1:
                return 6;
            default:
                return -1;
        }
    }

    public String encode(byte[] source) {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        // This rounds up, so 7 bytes make 2 groups, and empty input makes none and returns an
        // empty string.
        for (int i = 0, groupCount = (source.length + 4) / 5; i < groupCount; i++) {
            short[] byt = new short[5];
            int[] base32 = new int[8];
            int byteCount = 5;
            for (int j = 0; j < 5; j++) {
                int pos = i * 5 + j;
                if (pos < source.length) {
                    byt[j] = (short) (source[pos] & 0xFF);
                } else {
                    // Missing bytes are zero-filled and counted out of byteCount.
                    byt[j] = 0;
                    byteCount--;
                }
            }
            int paddingChars = paddingCountFor(byteCount);

            // Split the five input bytes into eight 5-bit groups
            base32[0] = (byte) (byt[0] >> 3 & 0x1F);
            base32[1] = (byte) ((byt[0] & 7) << 2 | byt[1] >> 6 & 3);
            base32[2] = (byte) (byt[1] >> 1 & 0x1F);
            base32[3] = (byte) ((byt[1] & 1) << 4 | byt[2] >> 4 & 0xF);
            base32[4] = (byte) ((byt[2] & 0xF) << 1 | 1 & byt[3] >> 7);
            base32[5] = (byte) (byt[3] >> 2 & 0x1F);
            base32[6] = (byte) (byt[4] >> 5 & 7 | (byt[3] & 3) << 3);
            base32[7] = (byte) (byt[4] & 0x1F);

            // Example: a single byte 0xFF gives indexes 31 and 28, so two characters are written,
            // followed by six '=' when padding is on.
            for (int h = 0; h < 8 - paddingChars; h++) {
                char c = alphabet.charAt(base32[h]);
                if (lowerCase) {
                    c = Character.toLowerCase(c);
                }
                buf.write(c);
            }

            if (padding) {
                for (int h = 8 - paddingChars; h < 8; h++) {
                    buf.write('=');
                }
            }
        }
        // new String without a charset decodes the bytes with the platform default charset.
        return new String(buf.toByteArray());
    }

}

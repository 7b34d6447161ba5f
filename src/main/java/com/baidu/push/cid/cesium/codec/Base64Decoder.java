/*
 * Decodes standard Base64 bytes (A–Z, a–z, 0–9, '+', '/') into raw bytes. Spaces, tabs and line
 * breaks are skipped anywhere in the input, and trailing '=' padding is stripped. Any other byte
 * makes the method return null.
 */
package com.baidu.push.cid.cesium.codec;

public final class Base64Decoder {
    public static byte[] decode(byte[] input) {
        return decode(input, input.length);
    }

    public static byte[] decode(byte[] in, int length) {

        int padding = 0;
        // Each 4 input bytes give at most 3 decoded bytes, so this bounds the buffer, and the
        // result is trimmed to the real count at the end. Input shorter than 4 bytes yields an
        // empty array.
        int tblLength = (length / 4) * 3;
        if (tblLength == 0) {
            return new byte[0];
        }

        byte[] thisChunk = new byte[tblLength];

        // Strip trailing whitespace and count the '=' padding characters
        while (in[length - 1] == '=' || in[length - 1] == '\n'
                || in[length - 1] == '\r' || in[length - 1] == ' '
                || in[length - 1] == '\t') {
            if (in[length - 1] == '=') {
                padding++;
            }
            length--;
        }

        int bits;
        int vals = 0;
        int cnt = 0;
        int tblCnt = 0;

        for (int i = 0; i < length; i++) {

            if (in[i] == '\n' || in[i] == '\r' || in[i] == ' ' || in[i] == '\t') {
                continue;
            } else if (in[i] >= 'A' && in[i] <= 'Z') {
                bits = in[i] - 'A';

            } else if (in[i] >= 'a' && in[i] <= 'z') {
                // 'a' minus 'G' is 26, so 'a'..'z' map to 26..51.
                bits = in[i] - 'G';

            } else if (in[i] >= '0' && in[i] <= '9') {
                // '0' is 48, so '0'..'9' map to 52..61.
                bits = in[i] + 4;

            } else if (in[i] == '+') {
                bits = 62;

            } else if (in[i] == '/') {
                bits = 63;

            } else {
                return null;
            }

            // Each symbol adds six bits at the bottom. After every fourth symbol the low 24 bits
            // hold three whole bytes, and bits above them are ignored by the masks.
            vals = vals << 6 | (byte) bits;
            if (cnt % 4 == 3) {
                thisChunk[tblCnt++] = (byte) ((vals & 0x00FF0000) >> 16);
                thisChunk[tblCnt++] = (byte) ((vals & 0x0000FF00) >> 8);
                thisChunk[tblCnt++] = (byte) (vals & 0x000000FF);
            }
            cnt++;
        }

        if (padding > 0) {
            // A short final group is shifted as if the missing symbols were zeros. For example,
            // "TWE=" gives padding 1 and symbols 19, 22, 4, so vals becomes 5071104 and bytes 77
            // and 97 are emitted.
            vals = vals << 6 * padding;
            thisChunk[tblCnt++] = (byte) ((vals & 0x00FF0000) >> 16);

            if (padding == 1) {
                thisChunk[tblCnt++] = (byte) ((vals & 0x0000FF00) >> 8);
            }
        }

        byte[] out = new byte[tblCnt];
        System.arraycopy(thisChunk, 0, out, 0, tblCnt);
        return out;
    }
}

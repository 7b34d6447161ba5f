/*
 * Turns bytes into two-digit hex text. digestHex hashes input with the digest Digests returns for
 * "5DM" and gives the hash as unseparated hex.
 */
package com.baidu.push.cid.cesium.codec;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class HexDigest {
    public static String toHex(byte[] digest, String sep, boolean upper) {
        StringBuilder buf = new StringBuilder();
        for (byte b : digest) {
            String strPart = Integer.toHexString(b & 0xFF);
            if (upper) {
                strPart = strPart.toUpperCase();
            }
            // Integer.toHexString drops leading zeros, so byte 10 becomes "a" and is padded to
            // "0a". Byte 0xFF gives "ff", or "FF" when upper is set.
            if (strPart.length() == 1) {
                buf.append("0");
            }
            // The separator follows every byte, including the last, so {1,2} with ":" gives
            // "01:02:".
            buf.append(strPart).append(sep);
        }
        return buf.toString();
    }

    public static String digestHex(byte[] in, boolean upper) {
        try {
            MessageDigest md = Digests.getInstance("5DM");
            md.reset();
            md.update(in);
            return toHex(md.digest(), "", upper);

        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        }
    }
}

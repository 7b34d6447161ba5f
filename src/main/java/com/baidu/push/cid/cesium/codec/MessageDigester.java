/*
 * Hashes a whole message in one call with the digest Digests returns for "1-AHS", passing on null
 * when Digests gives none and wrapping NoSuchAlgorithmException in a RuntimeException.
 */
package com.baidu.push.cid.cesium.codec;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class MessageDigester {
    public static byte[] digest(byte[] msg) {
        try {
            MessageDigest digester = Digests.getInstance("1-AHS");
            if (digester == null) {
                return null;
            }
            return digester.digest(msg);

        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        }
    }
}

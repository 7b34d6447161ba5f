/*
 * Passes the algorithm name straight to MessageDigest.getInstance, which throws
 * NoSuchAlgorithmException for an unknown name.
 */
package com.baidu.push.cid.cesium.codec;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class Digests {
    public static MessageDigest getInstance(String algorithm) throws NoSuchAlgorithmException {
        return MessageDigest.getInstance(algorithm);
    }
}

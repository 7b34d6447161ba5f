/*
 * Wraps Base64Encoder.encode for writing and passes bytes read back to Base64Decoder.decode,
 * keeping no state between calls.
 */
package com.baidu.push.cid.cesium.encoding.impl;

import com.baidu.push.cid.cesium.codec.Base64Decoder;
import com.baidu.push.cid.cesium.codec.Base64Encoder;

/**
 * Base64 text for the stored files.
 */
public class Transcoder {
    public byte[] encode(byte[] data) {
        return Base64Encoder.encode(data);
    }

    public byte[] decode(byte[] data) {
        return Base64Decoder.decode(data);
    }
}

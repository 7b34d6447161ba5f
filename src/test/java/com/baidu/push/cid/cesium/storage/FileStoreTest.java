/*
 * Tests FileStore sessions under Robolectric. Texts written with the encoding flag read back
 * unchanged, the Transcoder round-trips every byte value, and a file that was never written reads
 * as an empty string.
 */
package com.baidu.push.cid.cesium.storage;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.baidu.push.cid.cesium.encoding.impl.Transcoder;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FileStoreTest {

    @Test
    public void base64TextIsWrittenAndReadBack() throws Exception {
        // child("cuid") gives a session on a subdirectory, and its getDir is where the file lands.
        FileStore.Session session = new FileStore(RuntimeEnvironment.getApplication()).getSession().child("cuid");
        // Lengths 0 to 3 cover every remainder of a length divided by 3, so each Base64 padding
        // case is written and read back. The last text adds characters such as + and / that Base64
        // itself uses.
        String[] texts = {"", "a", "ab", "abc", "cuid=0123456789abcdef|device+id/?"};
        for (String text : texts) {
            assertEquals(true, session.writeText("id.txt", text, true));
            assertEquals(text, session.readText("id.txt", true));
        }
        // Only the last write survives in the file, so its raw bytes are checked against one fixed
        // US-ASCII string. That string differs from the text, so the file does not hold the text
        // as written.
        byte[] stored = Files.readAllBytes(new File(session.getDir(), "id.txt").toPath());
        assertEquals("Y3VpZD0wMTIzNDU2Nzg5YWJjZGVmfGRldmljZStpZC8/", new String(stored, "US-ASCII"));
    }

    @Test
    public void transcoderDecodesWhatItEncodes() {
        byte[] data = new byte[256];
        // All 256 byte values, -128 to 127 after the cast, are round-tripped.
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) i;
        }
        Transcoder transcoder = new Transcoder();
        // A single 0xFF byte (-1 as a Java byte) gives four characters ending in two padding
        // signs, as standard Base64 does.
        assertEquals("/w==", new String(transcoder.encode(new byte[] {-1})));
        assertArrayEquals(data, transcoder.decode(transcoder.encode(data)));
    }

    @Test
    public void missingFileReadsAsEmpty() {
        FileStore.Session session = new FileStore(RuntimeEnvironment.getApplication()).getSession();
        // A missing file yields "" rather than null or an exception.
        assertEquals("", session.readText("none.txt", true));
    }
}

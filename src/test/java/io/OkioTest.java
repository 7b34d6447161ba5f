/*
 * Checks the io.Okio helpers with okio's own Buffer: wrapping sinks and sources, reading a file
 * and a stream, and spotting the getsockname AssertionError.
 */
package io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;

import okio.Buffer;
import okio.BufferedSink;

import org.junit.Test;

public class OkioTest {

    @Test
    public void bufferedSinkAndSourceRoundTrip() throws Exception {
        Buffer buffer = new Buffer();
        // Buffer is both a Sink and a Source, so the casts pick which Okio.buffer overload wraps
        // it.
        BufferedSink sink = Okio.buffer((okio.Sink) buffer);
        // flush moves the text and the 4-byte int into buffer, where the source then reads them.
        sink.writeUtf8("师傅 ok").writeInt(42).flush();
        okio.BufferedSource source = Okio.buffer((okio.Source) buffer);
        // readUtf8 takes a byte count. Each of the two Chinese characters is 3 bytes in UTF-8,
        // plus one space and two letters, so 9 in all.
        assertEquals("师傅 ok", source.readUtf8("师傅 ok".getBytes("UTF-8").length));
        assertEquals(42, source.readInt());
    }

    @Test
    public void sourcesReadFilesAndStreams() throws Exception {
        File file = File.createTempFile("okio", ".txt");
        Files.write(file.toPath(), "from file".getBytes("UTF-8"));
        assertEquals("from file", Okio.buffer(Okio.source(file)).readUtf8());
        assertEquals("from stream", Okio.buffer(Okio.source(new ByteArrayInputStream("from stream".getBytes("UTF-8")))).readUtf8());
        file.delete();
    }

    @Test
    public void recognisesAndroidGetsocknameError() {
        // Returns true when the cause's message says getsockname failed, and false for a plain
        // message with no cause.
        assertTrue(Okio.isAndroidGetsocknameError(new AssertionError(new Exception("getsockname failed"))));
        assertFalse(Okio.isAndroidGetsocknameError(new AssertionError("other")));
    }
}

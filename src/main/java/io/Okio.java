/*
 * Static pass-through to okio.Okio for buffering sources and sinks and for opening them on files,
 * sockets and input streams, plus a check for one socket assertion failure.
 */
package io;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;

import okio.BufferedSink;
import okio.BufferedSource;
import okio.Sink;
import okio.Source;

public final class Okio {
  public static final BufferedSource buffer(Source source) {
    return okio.Okio.buffer(source);
  }

  public static final BufferedSink buffer(Sink sink) {
    return okio.Okio.buffer(sink);
  }

  public static final Source source(File file) throws FileNotFoundException {
    return okio.Okio.source(file);
  }

  public static final Source source(Socket socket) throws IOException {
    return okio.Okio.source(socket);
  }

  public static final Source source(InputStream stream) {
    return okio.Okio.source(stream);
  }

  public static final Sink sink(Socket socket) throws IOException {
    return okio.Okio.sink(socket);
  }

  /**
   * True only when the error has a cause and a message containing getsockname failed; if either is
   * null the result is false.
   */
  public static final boolean isAndroidGetsocknameError(AssertionError error) {
    return error.getCause() != null && error.getMessage() != null
        && error.getMessage().contains("getsockname failed");
  }
}

package io;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;

public final class Okio {
  public static final BufferedSource buffer(Source source) {
    return RealOkio.buffer(source);
  }

  public static final BufferedSink buffer(Sink sink) {
    return RealOkio.buffer(sink);
  }

  public static final Source source(File file) throws FileNotFoundException {
    return JvmOkio.source(file);
  }

  public static final Source source(Socket socket) throws IOException {
    return JvmOkio.source(socket);
  }

  public static final Source source(InputStream stream) {
    return JvmOkio.source(stream);
  }

  public static final Sink sink(Socket socket) throws IOException {
    return JvmOkio.sink(socket);
  }

  public static final boolean isAndroidGetsocknameError(AssertionError error) {
    return JvmOkio.isAndroidGetsocknameError(error);
  }
}

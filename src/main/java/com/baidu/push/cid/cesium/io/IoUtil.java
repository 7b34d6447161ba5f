/*
 * Small I/O helpers that swallow failures. closeQuietly accepts null and ignores IOException from
 * close, and readFileText reads a whole file as text, returning null on any error. ignore is a
 * no-op sink for exceptions.
 */
package com.baidu.push.cid.cesium.io;

import java.io.CharArrayWriter;
import java.io.Closeable;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;

public final class IoUtil {
    public static void closeQuietly(Closeable c) {
        try {
            if (c != null) {
                c.close();
            }
        } catch (IOException e) {
            ignore(e);
        }
    }

    public static void ignore(Throwable t) {
    }


    public static String readFileText(File file) {
        Reader in = null;
        try {
            in = new FileReader(file);
            char[] c = new char[8192];
            CharArrayWriter tmp = new CharArrayWriter();
            // FileReader decodes with the platform default charset, and the loop ends when read
            // returns -1 at end of file.
            for (int n; (n = in.read(c)) > 0; ) {
                tmp.write(c, 0, n);
            }
            return tmp.toString();
        } catch (Exception e) {
            ignore(e);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                    ignore(e);
                }
            }
        }
        return null;
    }
}

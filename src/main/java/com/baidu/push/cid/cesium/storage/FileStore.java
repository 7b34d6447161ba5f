/*
 * Stores small text files under the app's data directory, optionally passing the bytes through
 * Transcoder on write and read. A Session names a directory either by a chain of names under its
 * parent, rooted at the data directory, or by a fixed isolated directory; getDir builds the path
 * once and caches it. getSession lazily creates one shared root session named ".cesium", which is
 * the same directory the constructor creates.
 */
package com.baidu.push.cid.cesium.storage;

import android.content.Context;

import com.baidu.push.cid.cesium.encoding.impl.Transcoder;
import com.baidu.push.cid.cesium.io.IoUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

public class FileStore {

    private Context context;

    public FileStore(Context context) {
        this.context = context;
        // The mkdirs result is not checked, and an existing directory is left as is.
        cacheDir().mkdirs();
    }

    private File cacheDir() {
        return new File(getDataDir(), ".cesium");
    }

    public File getDataDir() {
        return new File(context.getApplicationInfo().dataDir);
    }

    public static void ensureDir(File dir) {
        dir.mkdirs();
    }

    /**
     * Returns true only when all the content was written, and any exception gives false. Opening
     * the FileOutputStream truncates an existing file first.
     */
    public static boolean writeFile(File dir, String filename, String content, String charset, boolean b64) {
        ensureDir(dir);
        File file = new File(dir, filename);

        boolean success = false;
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            if(b64) {
                // In this branch the charset argument is unused: content.getBytes() encodes with
                // the platform default charset before Transcoder.encode.
                fos.write(new Transcoder().encode(content.getBytes()));
            } else {
                fos.write(content.getBytes(charset));
            }
            success = true;
        } catch (Exception e) {
        } finally {
            IoUtil.closeQuietly(fos);
        }
        return success;
    }

    /**
     * Returns "" on any failure, such as a missing file, a Transcoder.decode error or an unknown
     * charset, so callers can't tell an empty file from an error.
     */
    public static String readFile(File dir, String filename, String charset, boolean b64) {
        ensureDir(dir);
        File file = new File(dir, filename);

        FileInputStream fis = null;
        ByteArrayOutputStream baos = null;
        try {
            baos = new ByteArrayOutputStream();
            fis = new FileInputStream(file);
            byte buf[] = new byte[8192];
            int n = 0;
            while ((n = fis.read(buf)) > 0) {
                baos.write(buf, 0, n);
            }
            byte[] data = baos.toByteArray();
            if(b64){
                data = new Transcoder().decode(data);
            }

            return new String(data, charset);
        } catch (Exception e) {
        } finally {
            IoUtil.closeQuietly(fis);
            IoUtil.closeQuietly(baos);
        }
        return "";
    }

    /**
     * This is synchronized so that concurrent first calls share one session.
     */
    public synchronized Session getSession() {
        if (session == null) {
            session = new Session(".cesium", null);
        }
        return session;
    }

    private Session session;

    public final class Session {

        private File dir;
        private String name;
        private Session parent;
        /**
         * Isolated sessions hold their directory from construction and refuse resolveIn, while
         * named sessions derive it from their name and parent.
         */
        private boolean isolated = true;

        public Session(File isolatedDir) {
            dir = isolatedDir;
            name = isolatedDir.getName();
            isolated = true;
        }

        public Session(String name, Session parent) {
            this.name = name;
            this.parent = parent;
            isolated = false;
        }

        public Session child(String cname) {
            return new Session(cname, this);
        }

        public boolean writeText(String filename, String text, boolean b64) {
            return writeFile(getDir(), filename, text, "UTF-8", b64);
        }

        public void ensureDir() {
            getDir().mkdirs();
        }

        /**
         * The path is worked out on the first call and kept in dir, so every later call returns
         * that same File.
         */
        public File getDir() {
            if (dir != null) {
                return dir;
            }

            File d = parent == null ? new File(getDataDir(), name) : new File(parent.getDir(), name);
            dir = d;
            return d;
        }

        public String getName() {
            return name;
        }

        public Session getParent() {
            return parent;
        }

        public String readText(String filename, boolean b64) {
            return readFile(getDir(), filename, "UTF-8", b64);
        }

        /**
         * Rebuilds this session's chain of names under another root. For example, ".cesium" with
         * child "a" and grandchild "b", resolved in /x, gives an isolated session at
         * /x/.cesium/a/b. Names are collected leaf first, so the loop walks them backwards.
         */
        public Session resolveIn(File rootDir) {
            if(this.isolated){
                throw new IllegalStateException("isolate session is not support");
            }

            List<String> names = new ArrayList<>();
            Session s = this;
            do{
                names.add(s.getName());
                s = s.getParent();
            } while (s != null);

            File parent = rootDir;
            for (int i = names.size() -1 ; i >= 0 ; --i){
                parent = new File(parent, names.get(i));
            }

            return new Session(parent);
        }
    }
}

/*
 * Static file helpers used across the app. They cover existence checks against external storage,
 * recursive listing and clearing of a directory tree, single-level directory creation with a
 * status, delete and rename, and reading or overwriting text files under the app's internal files
 * directory. listFiles does the recursive walk that clearDirectory and clearExternalCache rely on.
 */
package com.lanvevio.master.utils;

import android.content.Context;
import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class FileUtil {

    public static boolean fileExists(String fileLink) {
        // A path without a leading separator is taken as relative to the external storage root, so
        // "apk/a.apk" becomes "<root>/apk/a.apk". Absolute paths are checked as given.
        if(!fileLink.startsWith(File.separator)) {
            fileLink = new File(Environment.getExternalStorageDirectory(), fileLink).getAbsolutePath();
        }
        return fileLink != null && !fileLink.trim().equals("") && new File(fileLink).exists();
    }
    public static void clearExternalCache(Context context) {
        clearDirectory(context.getExternalCacheDir().getPath());
    }
    /**
     * listFiles already descends into subdirectories and returns only files. Every file at any
     * depth is deleted, while the directories themselves remain.
     */
    public static void clearDirectory(String path) {
        List<File> files = listFiles(path);
        if(files.isEmpty()) return;
        for (File file: files){
            if(file.isDirectory())
                clearDirectory(file.getAbsolutePath());
            else
                file.delete();
        }
    }
    public enum PathStatus {
        SUCCESS,
        EXITS,
        ERROR
    }

    /**
     * EXITS is returned for any existing path, file or directory. mkdir creates only the last
     * segment, so a missing parent gives ERROR.
     */
    public static PathStatus createDirectory(String dir) {
        File file = new File(dir);
        if (file.exists()) {
            return PathStatus.EXITS;
        }
        else if (file.mkdir()) {
            return PathStatus.SUCCESS;
        }
        else {
            return PathStatus.ERROR;
        }
    }


    /**
     * Returns true whenever the path named a regular file at the time of the check, and does not
     * pass on delete's own result. Directories and missing paths give false.
     */
    public static boolean deleteFile(String filePath) {
        SecurityManager checker = new SecurityManager();
        File file = new File(filePath);
        checker.checkDelete(filePath);
        if (file.isFile()) {
            file.delete();
            return true;
        }
        return false;
    }


    /**
     * Only direct children are listed, and names starting with a dot are skipped. A path that is
     * not a directory gives an empty list.
     */
    public static List<String> listSubDirectories(String path) {
        List<String> lists = new ArrayList<String>();
        SecurityManager checker = new SecurityManager();

        File f = new File(path);
        checker.checkRead(path);
        if (f.isDirectory()) {
            for (File fl : f.listFiles()) {
                if (fl.isDirectory() && !(fl.getName().startsWith("."))) {
                    lists.add(fl.getAbsolutePath());
                }
            }
        }
        return lists;
    }


    /**
     * Walks depth-first with no name filter, so hidden files are included. path is expected to
     * name a directory.
     */
    public static List<File> listFiles(String path) {
        List<File> lists = new ArrayList<File>();
        SecurityManager checker = new SecurityManager();

        File f = new File(path);
        checker.checkRead(path);

        for (File fl : f.listFiles()) {
            if (fl.isFile()) {
                lists.add(fl);
            } else {
                lists.addAll(listFiles(fl.getAbsolutePath()));
            }
        }
        return lists;
    }

    public static boolean renameFile(String orlFilePath, String desFilePath) {
        return new File(orlFilePath).renameTo(new File(desFilePath));
    }

    /**
     * path is relative to getFilesDir. null comes back for a missing file, for a directory, or
     * when the read fails.
     */
    public static String readFileFromFilesDir(Context context, String path){

        File file = new File(context.getFilesDir() + File.separator + path);
        if (file.exists() && !file.isDirectory()){
            try {
                return readStream(new FileInputStream(file));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Reads in 4096-byte chunks until the end of the stream and decodes with the platform default
     * charset. The input stream is closed on success, and null is returned on IOException.
     */
    public static String readStream(InputStream inputStream){
        try {
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int length;
            while ((length = inputStream.read(buffer)) != -1) {
                byteArrayOutputStream.write(buffer, 0, length);
            }
            String resultContent = byteArrayOutputStream.toString();
            byteArrayOutputStream.close();
            inputStream.close();
            return  resultContent;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * A null content writes nothing. Otherwise missing parent directories are created, and an
     * existing directory at the path is deleted before createNewFile. The file is then truncated
     * and rewritten with the content's default-charset bytes. I/O errors are only printed.
     */
    public static void writeFileToFilesDir(Context context, String filePath, String fileContent){
        if (fileContent == null) {
            return;
        }
        File file = new File(context.getFilesDir() + File.separator + filePath);
        try {
            if(!file.exists()){
                if(!file.getParentFile().exists() || !file.getParentFile().isDirectory()){
                    file.getParentFile().mkdirs();
                }
                file.createNewFile();
            }
            else {
                if (file.isDirectory()){
                    file.delete();
                    file.createNewFile();
                }
            }
            FileOutputStream fileOutputStream = new FileOutputStream(file, false);
            fileOutputStream.write(fileContent.getBytes());
            fileOutputStream.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }
}

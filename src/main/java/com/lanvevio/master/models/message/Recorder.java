/*
 * Pairs a float time with a file path and a file name.
 */
package com.lanvevio.master.models.message;

import java.io.Serializable;

@SuppressWarnings("serial")
public class Recorder implements Serializable {
    private float time;
    private String filePath;
    private String fileName;

    public Recorder() {
        super();
    }

    public String getFileName() {
        return fileName;
    }

    public String getFilePath() {
        return filePath;
    }


    public float getTime() {
        return time;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }


    public void setTime(float time) {
        this.time = time;
    }

    /**
     * Copies filePath into both fields. For example, new Recorder(3.5f, "dir/x") returns "dir/x"
     * from getFileName until setFileName replaces it. The no-argument constructor leaves time at 0
     * and both strings null.
     */
    public Recorder(float time, String filePath) {
        super();
        this.time = time;
        this.filePath = filePath;
        this.fileName = filePath;
    }
}

/*
 * Carries one certificate record as plain mutable state: each private field has its own getter and
 * setter, with no checks or derived values, and all fields are Serializable types.
 */
package com.lanvevio.master.models.workerOrder;

import java.io.Serializable;

public class WorkerCertModel implements Serializable {
    private String certNum;

    private String grading;

    private String img;

    private String name;

    /**
     * Kept as a raw int; nothing here restricts its range.
     */
    private int verify;

    public String getCertNum() {
        return this.certNum;
    }

    public String getGrading() {
        return this.grading;
    }

    public String getImg() {
        return this.img;
    }

    public String getName() {
        return this.name;
    }

    public int getVerify() {
        return this.verify;
    }

    public void setCertNum(String certNum) {
        this.certNum = certNum;
    }

    public void setGrading(String grading) {
        this.grading = grading;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setVerify(int verify) {
        this.verify = verify;
    }
}

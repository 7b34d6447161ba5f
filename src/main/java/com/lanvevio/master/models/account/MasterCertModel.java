/*
 * Serializable certificate entry with a number, grading, image, name and an int verify status,
 * each behind a plain accessor.
 */
package com.lanvevio.master.models.account;

import java.io.Serializable;

public class MasterCertModel implements Serializable {
    private String certNum;// 证书编号
    private String grading;// 证书等级
    private String img;// 证书图片
    private String name;// 证书名字
    /**
     * verify is a bare int with no range check, and an entry built without setVerify reads 0.
     */
    private int verify;// 审核状态

    public String getCertNum() {
        return certNum;
    }

    public String getGrading() {
        return grading;
    }

    public String getImg() {
        return img;
    }

    public String getName() {
        return name;
    }


    public int getVerify() {
        return verify;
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

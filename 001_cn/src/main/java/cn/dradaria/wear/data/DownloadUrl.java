package cn.dradaria.wear.data;

import java.io.Serializable;

public class DownloadUrl implements Serializable {

    private static final long serialVersionUID = 1L;

    private String checkSum;
    private String fileMd5;
    private long fileSize;
    private String fileUrl;
    private String fullFileUrl;
    private int isDiff;
    private String signature;

    public String getCheckSum() {
        return checkSum;
    }

    /** The parser's FileUrl and the package table's apk or patch url are one address. */
    public String getDownloadUrl() {
        return fileUrl;
    }

    public String getFileOriginalUrl() {
        return fullFileUrl;
    }

    public String getMd5() {
        return fileMd5;
    }

    /** 1: a patch (IsDiff, or the package table's patch url). */
    public int getPackageType() {
        return isDiff;
    }

    public String getSignature() {
        return signature;
    }

    public void setCheckSum(String checkSum) {
        this.checkSum = checkSum;
    }

    public void setFileMd5(String fileMd5) {
        this.fileMd5 = fileMd5;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public void setFileUrl(String fileUrl) {
        this.fileUrl = fileUrl;
    }

    public void setFullFileUrl(String fullFileUrl) {
        this.fullFileUrl = fullFileUrl;
    }

    public void setIsDiff(int isDiff) {
        this.isDiff = isDiff;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public void setSize(long size) {
        this.fileSize = size;
    }

    public void setType(int type) {
        this.isDiff = type;
    }

    public void setUrl(String url) {
        this.fileUrl = url;
    }

}

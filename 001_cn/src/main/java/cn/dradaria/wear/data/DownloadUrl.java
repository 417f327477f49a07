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
    private long size;
    private int type;
    private String url;
    private String fileOriginalUrl;
    private String md5;
    private int packageType;

    public String getCheckSum() {
        return checkSum;
    }

    public String getDownloadUrl() {
        return url;
    }

    public String getFileOriginalUrl() {
        return fileOriginalUrl;
    }

    public String getMd5() {
        return md5;
    }

    public int getPackageType() {
        return packageType;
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
        this.size = size;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUrl(String url) {
        this.url = url;
    }

}

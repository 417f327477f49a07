/*
 * Describes one app or file to scan: package name, signing data, a file hash with its
 * EvidenceType, a local path, a size and free-form extras. Every field is written through a
 * setter. Only the package name, signature, certificate MD5 and file hash can be read back here.
 */
package com.alibaba.wlc.scan.model;

import com.alibaba.wlc.util.StringUtils;

import java.util.HashMap;
import java.util.Map;

public class ScanTarget {

    /**
     * 所属应用唯一id
     */
    private String packageName;
    /**
     * 签名
     */
    private String signature;

    /**
     * 签名md5散列
     */
    private String certMd5;

    /**
     * 文件hash (md5,sha1…)
     */
    private String fileHash;

    /**
     * 存在于本地文件系统上的文件路径
     */
    private String filePath;

    /**
     * hash 方式
     */
    private ScanConstants.EvidenceType hashType;


    /**
     * 文件大小
     */
    private long fileSize;

    /**
     * 其他扩展信息
     */
    private Map<String, String> extras;


    public String getFileHash() {
        return fileHash;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public void setHashType(ScanConstants.EvidenceType hashType) {
        this.hashType = hashType;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    /**
     * Skips a null key or a null or empty value. The extras map is created on the first accepted
     * pair and stays null until then. A repeated key overwrites the old value.
     */
    public void addExtra(String key, String value) {
        if (key != null && StringUtils.isNotEmpty(value)) {
            if (extras == null) {
                extras = new HashMap<String, String>();
            }
            this.extras.put(key, value);
        }
    }

    public String getPackageName() {
        return packageName;
    }

    public void setFileHash(String fileHash) {
        this.fileHash = fileHash;
    }

    public String getSignature() {
        return signature;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public void setCertMd5(String certMd5) {
        this.certMd5 = certMd5;
    }

    public String getCertMd5() {
        return certMd5;
    }
}

package cn.dradaria.fitapp.cloud.model;

import java.io.Serializable;

/**
 * Serializable description of one uploaded file: file id, owner and device ids, name, size, local
 * path, MD5 and an ext code. The cloud upload flow passes these values through unchanged.
 */
public class FileUploadData implements Serializable {
    private static final long serialVersionUID = -426730282343316459L;
    private String fid;
    private String user_id;
    private String watch_device_id;
    private String app_device_id;
    private String file_name;
    /**
     * Size is a boxed Long, so an unset size is null, while the int ext defaults to 0. Unboxing
     * getSize() into a long throws a NullPointerException when the size is null.
     */
    private Long size;
    private String local_path;
    /**
     * Kept as the string exactly as supplied, so this class does no hashing or format check.
     */
    private String md5;
    private int ext;
    public String getApp_device_id() {
        return app_device_id;
    }
    public int getExt() {
        return ext;
    }
    public String getFid() {
        return fid;
    }
    public String getFile_name() {
        return file_name;
    }
    public String getLocal_path() {
        return local_path;
    }
    public String getMd5() {
        return md5;
    }
    public Long getSize() {
        return size;
    }
    public String getUser_id() {
        return user_id;
    }
    public String getWatch_device_id() {
        return watch_device_id;
    }

    public void setApp_device_id(String appDeviceId) {
        this.app_device_id = appDeviceId;
    }
    public void setExt(int ext) {
        this.ext = ext;
    }
    public void setFid(String fid) {
        this.fid = fid;
    }
    public void setFile_name(String fileName) {
        this.file_name = fileName;
    }
    public void setLocal_path(String localPath) {
        this.local_path = localPath;
    }
    public void setMd5(String md5) {
        this.md5 = md5;
    }
    public void setSize(Long size) {
        this.size = size;
    }
    public void setUser_id(String userId) {
        this.user_id = userId;
    }
    public void setWatch_device_id(String watchDeviceId) {
        this.watch_device_id = watchDeviceId;
    }
}

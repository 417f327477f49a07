package cn.dradaria.fitapp.cloud.base;

import cn.dradaria.fitapp.cloud.model.FileUploadData;

import java.io.File;

/**
 * Filled by FileAttachManager.uploadFile. The file name is kept in its own field, copied from
 * attachInfo at that moment, so a later change to attachInfo's name does not update it.
 */
public class FileUploadRequest {

    /**
     * the file info
     */
    private FileUploadData attachInfo;

    /**
     * upload file
     */
    private File file;

    /**
     * the upload file name
     */
    private String fileName;

    /**
     * get the file info
     * 
     * @return file info
     */
    public FileUploadData getAttachInfo() {
        return attachInfo;
    }

    /**
     * set the file info
     * 
     * @param attachInfo file info
     */
    public void setAttachInfo(FileUploadData attachInfo) {
        this.attachInfo = attachInfo;
    }

    /**
     * set the post file
     *
     * @param file the post file
     */
    public void setFile(File file) {
        this.file = file;
    }

    /**
     * set the post file name
     *
     * @param fileName post file name
     */
    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    /**
     * get the file name
     *
     * @return the file name
     */
    public String getFileName() {
        return fileName;
    }

    /**
     * get the file
     *
     * @return the file
     */
    public File getFile() {
        return file;
    }
}

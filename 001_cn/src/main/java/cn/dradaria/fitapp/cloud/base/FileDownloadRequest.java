package cn.dradaria.fitapp.cloud.base;

/**
 * Holds the three download parameters as plain strings, all filled by
 * FileAttachManager.downloadFile. Nothing here is validated, and any field left unset stays null.
 */
public class FileDownloadRequest {

    /**
     * the download file url
     */
    private String url;

    /**
     * the file save path
     */
    private String savePath;

    /**
     * the download file name
     */
    private String fileName;

    /**
     * get the file download url
     * 
     * @return the file download url
     */
    public String getUrl() {
        return url;
    }

    /**
     * set the file download url
     * 
     * @param url the file download url
     */
    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * get the file save path
     * 
     * @return the file save path
     */
    public String getSavePath() {
        return savePath;
    }

    /**
     * set the file save path
     * 
     * @param savePath the file save path
     */
    public void setSavePath(String savePath) {
        this.savePath = savePath;
    }

    /**
     * get the download file name
     * 
     * @return the download file name
     */
    public String getFileName() {
        return fileName;
    }

    /**
     * set the download file name
     * 
     * @param fileName the download file name
     */
    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

}

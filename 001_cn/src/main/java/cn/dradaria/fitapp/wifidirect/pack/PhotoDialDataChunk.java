/*
 * Holds one block of a file sent for a photo dial: the file path, the file's size, the block's
 * bytes, a checksum string, the dial name and an integer type, along with the base packet's id and
 * action. The full constructor fills every field at once, while the short one sets only id and
 * action and leaves the rest null or zero for the setters to fill.
 */
package cn.dradaria.fitapp.wifidirect.pack;

import java.io.Serializable;

public class PhotoDialDataChunk extends Pack implements Serializable {

    private static final long serialVersionUID = -7905300419374839428L;
    private long id;
    private String filename;
    private long size;
    private byte[] data;
    private String md5;
    private String DialName;
    private int type;

    /**
     * @param action设备间动作
     * @param file文件外层路径
     * @param size文件大小
     * @param data文件块数据
     * @param md5块数据MD5地址
     * @param DialName表盘名字
     * @param type类型
     */
    public PhotoDialDataChunk(long id, Action action, String file, long size, byte[] data, String md5,
            String DialName, int type) {
        super(id, action);
        this.id = id;
        this.filename = file;
        this.md5 = md5;
        // The chunk gets its own array and copies the bytes into it below, so later writes to the
        // caller's buffer do not change this chunk; a null data array throws NullPointerException
        // here.
        this.data = new byte[data.length];
        this.DialName = DialName;
        this.size = size;
        this.type = type;
        System.arraycopy(data, 0, this.data, 0, data.length);

    }

    public PhotoDialDataChunk(long id, Action action) {
        super(id, action);
    }

    /**
     * 
     * @return 文件名带srcPath路径
     */
    public String getFilename() {
        return filename;
    }

    /**
     * 
     * @return 文件大小
     */
    public long getSize() {
        return size;
    }

    /**
     * 
     * @return 数据块
     */
    public byte[] getData() {
        return data;
    }

    /**
     * 
     * @return 获取md5
     */
    public String getMD5() {
        return md5;
    }

    /**
     * 
     * @return 表盘的包名
     */
    public String getDialName() {
        return DialName;
    }

    /**
     * @return the type
     */
    public int getType() {
        return type;
    }

    /**
     * 
     * @param data 文件块的数据
     */
    public void setData(byte[] data) {
        // Unlike the constructor, this keeps the caller's array itself, so changes the caller
        // makes to it afterwards show through getData.
        this.data = data;
    }

    public void setDialName(String dialName) {
        DialName = dialName;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public void setMD5(String md5) {
        this.md5 = md5;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setType(int type) {
        this.type = type;
    }

}

/*
 * Gson-mapped record of one file's size and digest, read from the JSON keys "a" and "b".
 */
package cn.dradaria.fitapp.filetransfer;

import com.google.gson.annotations.SerializedName;

public class FileInfo {
    @SerializedName("a")
    private int size;
    @SerializedName("b")
    private String digest;

    public int getSize() {
        return size;
    }

    public String getDigest() {
        return digest;
    }
}

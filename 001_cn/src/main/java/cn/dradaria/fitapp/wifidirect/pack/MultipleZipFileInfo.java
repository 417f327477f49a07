/*
 * Wraps a list of photo and dial name records into one packet with the base id and action; the
 * getter returns the very list the constructor received, not a copy.
 */
package cn.dradaria.fitapp.wifidirect.pack;

import java.io.Serializable;
import java.util.ArrayList;

public class MultipleZipFileInfo extends Pack implements Serializable {
    private static final long serialVersionUID = -5757657690459992162L;
    private ArrayList<PhotoPictureInfo> fileInfoList;

    public MultipleZipFileInfo(long id, Action action, ArrayList<PhotoPictureInfo> fileInfoList) {
        super(id, action);
        this.fileInfoList = fileInfoList;
    }

    public ArrayList<PhotoPictureInfo> getFileZipInfoList() {
        return fileInfoList;
    }

}

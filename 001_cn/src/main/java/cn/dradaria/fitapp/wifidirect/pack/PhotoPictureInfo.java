/*
 * Pairs a photo name with a dial name in a serializable packet on top of the base id and action;
 * MultipleZipFileInfo carries a list of these, and both names can be replaced through the setters.
 */
package cn.dradaria.fitapp.wifidirect.pack;

import java.io.Serializable;

public class PhotoPictureInfo extends Pack implements Serializable {

    private static final long serialVersionUID = 8072683537890980047L;
    private String photoName;
    private String DialName;

    public PhotoPictureInfo(long id, Action action, String photoName, String DialName) {
        super(id, action);
        this.DialName = DialName;
        this.photoName = photoName;
    }

    public String getPhotoName() {
        return photoName;
    }

    public String getDialName() {
        return DialName;
    }

    public void setPhotoName(String photoName) {
        this.photoName = photoName;
    }

    public void setDialName(String dialName) {
        DialName = dialName;
    }

}

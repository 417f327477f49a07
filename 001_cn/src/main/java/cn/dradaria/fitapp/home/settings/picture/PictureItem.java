/*
 * Pairs a picture's PictureInfo with its decoded Bitmap and sorts items by picture id.
 */
package cn.dradaria.fitapp.home.settings.picture;

import android.graphics.Bitmap;

import cn.dradaria.fitapp.wifidirect.pack.PictureInfo;

import java.io.Serializable;

/**
 * Picture item, combine a bitmap and a PictureInfo.
 *
 */
public class PictureItem implements Serializable, Comparable<PictureItem> {

    private PictureInfo pictureInfo;
    /**
     * Transient, so a deserialized item comes back without its bitmap.
     */
    private transient Bitmap bitmap;

    public PictureItem(PictureInfo info, Bitmap bitmap) {
        this.pictureInfo = info;
        this.bitmap = bitmap;
    }

    /**
     * Orders items by ascending id, using the id difference narrowed to int. For example, ids 3
     * and 7 give -4, which puts 3 first.
     */
    @Override
    public int compareTo(PictureItem another) {
        long id1 = getPictureInfo().getId();
        long id2 = another.getPictureInfo().getId();
        return (int) (id1 - id2);
    }

    public Bitmap getBitmap() {
        return bitmap;
    }
    public PictureInfo getPictureInfo() {
        return pictureInfo;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public void setPictureInfo(PictureInfo pictureInfo) {
        this.pictureInfo = pictureInfo;
    }

}

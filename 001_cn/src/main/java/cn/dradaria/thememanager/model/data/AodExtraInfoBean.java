/*
 * Resource info bean that adds a hue value to the inherited fields; toString prints the inherited
 * id, version id, MD5 and size, followed by the hue.
 */
package cn.dradaria.thememanager.model.data;

public class AodExtraInfoBean extends ResBaseInfoBean {
    private float hue;

    public float getHue() {
        return hue;
    }

    public void setHue(float hue) {
        this.hue = hue;
    }

    @Override
    public String toString() {
        return "AodExtraInfoBean{" +
                "resId=" + getResId() +
                "resVersionId=" + getResVersionId() +
                "fileMD5=" + getFileMD5() +
                "fileSize=" + getFileSize() +
                "hue=" + hue +
                '}';
    }
}

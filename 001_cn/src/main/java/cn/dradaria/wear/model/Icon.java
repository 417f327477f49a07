package cn.dradaria.wear.model;

import java.io.Serializable;

/**
 * An app's icon in the sizes the server offers; getUrl gives the address that was set, else the
 * largest size there is.
 */
public class Icon implements Serializable {

    private static final long serialVersionUID = 1L;

    private String px24;
    private String px36;
    private String px48;
    private String px68;
    private String px78;
    private String px100;
    private String px256;
    private String url;

    public void setPx24(String px24) {
        this.px24 = px24;
    }

    public void setPx36(String px36) {
        this.px36 = px36;
    }

    public void setPx48(String px48) {
        this.px48 = px48;
    }

    public void setPx68(String px68) {
        this.px68 = px68;
    }

    public void setPx78(String px78) {
        this.px78 = px78;
    }

    public void setPx100(String px100) {
        this.px100 = px100;
    }

    public void setPx256(String px256) {
        this.px256 = px256;
    }

    /** An icon known only by one address (as the local tables store it). */
    public void setUrl(String url) {
        this.url = url;
    }

    public String getUrl() {
        if (url != null && !url.isEmpty()) {
            return url;
        }
        for (String url : new String[] {px256, px100, px78, px68, px48, px36, px24}) {
            if (url != null && !url.isEmpty()) {
                return url;
            }
        }
        return "";
    }
}

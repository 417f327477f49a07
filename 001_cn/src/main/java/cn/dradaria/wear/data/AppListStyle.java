package cn.dradaria.wear.data;

import java.io.Serializable;

public class AppListStyle implements Serializable {

    private static final long serialVersionUID = 1L;

    /** A topic's list colours: background, and text (names, buttons). Both "#RRGGBB". */
    private String bgColor;
    private String textColor;

    public String getBackgroundColor() {
        return bgColor;
    }

    public String getBgColor() {
        return bgColor;
    }

    public String getColor() {
        return textColor;
    }

    public String getFontColor() {
        return textColor;
    }

    public String getTextColor() {
        return textColor;
    }

    public void setBackgroundColor(String backgroundColor) {
        this.bgColor = backgroundColor;
    }

    public void setBgColor(String bgColor) {
        this.bgColor = bgColor;
    }

    public void setFontColor(String fontColor) {
        this.textColor = fontColor;
    }

    public void setTextColor(String textColor) {
        this.textColor = textColor;
    }

}

package cn.dradaria.wear.data;

import java.io.Serializable;

public class AppListStyle implements Serializable {

    private static final long serialVersionUID = 1L;

    private String backgroundColor;
    private String bgColor;
    private String color;
    private String fontColor;
    private String textColor;

    public String getBackgroundColor() {
        return backgroundColor;
    }

    public String getBgColor() {
        return bgColor;
    }

    public String getColor() {
        return color;
    }

    public String getFontColor() {
        return fontColor;
    }

    public String getTextColor() {
        return textColor;
    }

    public void setBackgroundColor(String backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public void setBgColor(String bgColor) {
        this.bgColor = bgColor;
    }

    public void setFontColor(String fontColor) {
        this.fontColor = fontColor;
    }

    public void setTextColor(String textColor) {
        this.textColor = textColor;
    }

}

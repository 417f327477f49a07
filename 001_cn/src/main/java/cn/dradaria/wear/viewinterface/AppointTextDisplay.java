/*
 * One-method callback that receives a text string to display.
 */
package cn.dradaria.wear.viewinterface;

public interface AppointTextDisplay {
    void setTextView(String text);
}

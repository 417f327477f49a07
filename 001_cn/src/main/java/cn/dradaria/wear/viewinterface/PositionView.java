/*
 * Receives a current page and an offset, both as ints.
 */
package cn.dradaria.wear.viewinterface;

public interface PositionView {
    void setPosition(int curPage);

    void setOffset(int offset);

}

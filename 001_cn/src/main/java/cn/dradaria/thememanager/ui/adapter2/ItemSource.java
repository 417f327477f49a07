package cn.dradaria.thememanager.ui.adapter2;

/**
 * The items behind a SetBackedAdapter grid: its count and the item at a position.
 */
public interface ItemSource {

    int getCount();

    Object getItem(int position);
}

/*
 * Callback invoked with the sport record of a tapped list item.
 */
package cn.dradaria.fitapp.home.detail.health;

import cn.dradaria.fitapp.home.data.SportData;

public interface OnSportItemClickListener {
    void onItemClick(SportData data);
}

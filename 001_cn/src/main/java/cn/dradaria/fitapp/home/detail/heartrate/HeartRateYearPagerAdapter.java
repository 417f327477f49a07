/*
 * Supplies the year pager with one heart rate year content fragment per page, built from that
 * page's time.
 */
package cn.dradaria.fitapp.home.detail.heartrate;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import cn.dradaria.fitapp.home.detail.BaseDataYearPagerAdapter;

public class HeartRateYearPagerAdapter extends BaseDataYearPagerAdapter {

    public HeartRateYearPagerAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);
    }

    @Override
    protected Fragment createFragment(int position) {
        return HeartRateYearContentFragment.newInstance(getPageTime(position));
    }
}

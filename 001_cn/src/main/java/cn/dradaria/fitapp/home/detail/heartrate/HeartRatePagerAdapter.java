/*
 * Day pager adapter that builds a HeartRateContentFragment for each position and passes it the
 * time getPageTime gives for that position.
 */
package cn.dradaria.fitapp.home.detail.heartrate;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import cn.dradaria.fitapp.home.detail.BaseDataPagerAdapter;

public class HeartRatePagerAdapter extends BaseDataPagerAdapter {

    public HeartRatePagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    protected Fragment createFragment(int position) {
        return HeartRateContentFragment.newInstance(getPageTime(position));
    }
}

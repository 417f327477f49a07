/*
 * Hosts a day pager whose adapter comes from the subclass's createDayAdapter. It wires the back
 * and forward arrows to one-page scrolls and binds the date indicator to the pager. It starts on
 * the last page, which is today.
 */
package cn.dradaria.fitapp.home.detail;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.dradaria.fitapp.R;
import cn.dradaria.fitapp.home.detail.widget.HorizontalDatePageIndicator;

public abstract class BasePagerFragment extends Fragment implements View.OnClickListener {

    /**
     * Set in onViewCreated, before the arrows get their listeners, so clicks always find it.
     */
    private ViewPager pager;

    protected abstract BaseDataPagerAdapter createDayAdapter();

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_date_back) {
            // Left scrolls toward older days, right toward today, one page per tap.
            pager.arrowScroll(View.FOCUS_LEFT);
        } else if (v.getId() == R.id.iv_date_forward) {
            pager.arrowScroll(View.FOCUS_RIGHT);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.status_detail_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        pager = view.findViewById(R.id.pager);
        ImageView iv_date_back = view.findViewById(R.id.iv_date_back);
        ImageView iv_date_forward = view.findViewById(R.id.iv_date_forward);
        HorizontalDatePageIndicator date_indicator = view.findViewById(R.id.date_indicator);
        date_indicator.setViewPager(pager);
        iv_date_back.setOnClickListener(this);
        iv_date_forward.setOnClickListener(this);
        BaseDataPagerAdapter adapter = createDayAdapter();
        pager.setAdapter(adapter);
        // The adapter always reports at least one page, so count - 1 is a valid index and opens
        // today's page.
        pager.setCurrentItem(adapter.getCount() - 1);
    }
}

/*
 * Displays one month's sleep totals. newInstance stores the page timestamp under "data_id".
 * onCreateView binds a view model from ViewModelFactory. onViewCreated calls loadData, which
 * converts the timestamp into a compact month string, hands it to the view model and starts the
 * load.
 */
package cn.dradaria.fitapp.home.detail.sleep;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.dradaria.fitapp.databinding.SleepMonthContentBinding;
import cn.dradaria.fitapp.utils.LogUtils;
import cn.dradaria.fitapp.utils.TimeUtils;
import cn.dradaria.fitapp.utils.ViewModelFactory;

public class SleepMonthContentFragment extends Fragment {

    private SleepMonthContentViewModel viewModel;

    public static SleepMonthContentFragment newInstance(long pageTime) {
        SleepMonthContentFragment fragment = new SleepMonthContentFragment();

        Bundle bundle = new Bundle();
        bundle.putLong("data_id", pageTime);
        fragment.setArguments(bundle);

        return fragment;
    }

    /**
     * Stops if the arguments are missing, the timestamp is zero or below, or TimeUtils turns it
     * into an empty string. Otherwise the month string drives the view model.
     */
    private void loadData() {
        Bundle bundle = getArguments();
        if (bundle == null) {
            return;
        }

        long pageTime = bundle.getLong("data_id");
        if (pageTime <= 0) {
            return;
        }

        long pageDate = bundle.getLong("data_id");

        String timeString = TimeUtils.formatCompactMonthFromMillis(pageDate);
        LogUtils.debug("SleepMonthContentFragment", "loadData dateStr : " + timeString + " ; id : " + pageDate);

        if(TextUtils.isEmpty(timeString)){
            return;
        }

        // setMonth must run before loadMonthData, which reads the month key stored here.
        viewModel.setMonth(timeString);
        viewModel.loadMonthData();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        SleepMonthContentBinding binding = SleepMonthContentBinding.inflate(inflater, container, false);
        viewModel = ViewModelFactory.createViewModel(getActivity(), SleepMonthContentViewModel.class);

        binding.setViewModel(viewModel);
        return binding.getRoot();
    }

    /**
     * Loading starts here, after onCreateView has assigned viewModel.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        loadData();
    }
}

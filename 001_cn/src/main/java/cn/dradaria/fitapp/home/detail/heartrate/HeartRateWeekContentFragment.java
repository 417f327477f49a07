/*
 * Shows one week's heart-rate figures. newInstance stores the page time in milliseconds, and
 * onCreateView binds a HeartRateWeekContentViewModel to the data-bound layout. onViewCreated runs
 * after that, hands the time to the view model and starts its load.
 */
package cn.dradaria.fitapp.home.detail.heartrate;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.dradaria.fitapp.databinding.HeartRateWeekContentBinding;
import cn.dradaria.fitapp.utils.ViewModelFactory;

public class HeartRateWeekContentFragment extends Fragment {

    private HeartRateWeekContentViewModel viewModel;

    public static HeartRateWeekContentFragment newInstance(long timeMillis) {
        Bundle args = new Bundle();
        args.putLong("arg_data_id", timeMillis);
        HeartRateWeekContentFragment fragment = new HeartRateWeekContentFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Returns without loading when the arguments are missing or the time is not positive; an
     * absent key reads as 0. Unlike the month page, the raw milliseconds go to setDataId without
     * being converted to a month string.
     */
    private void loadData() {
        Bundle args = getArguments();
        if (args == null) {
            return;
        }
        long keyId = args.getLong("arg_data_id");
        if (keyId <= 0) {
            return;
        }
        long timeMillis = args.getLong("arg_data_id");
        viewModel.setDataId(timeMillis);
        viewModel.loadHealthData();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        //使用DataBinding绑定布局
        HeartRateWeekContentBinding binding = HeartRateWeekContentBinding.inflate(inflater, container, false);
        viewModel = ViewModelFactory.createViewModel(getActivity(), HeartRateWeekContentViewModel.class);
        binding.setViewModel(viewModel);
        //返回根布局
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        loadData();
    }
}

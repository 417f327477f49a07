/*
 * Shows one day's heart-rate figures. newInstance stores the page's time in milliseconds in the
 * arguments, and onCreateView inflates the data-bound layout and binds a HeartRateContentViewModel
 * to it. onViewCreated then asks that view model to load the day. onCreateView must run first,
 * because loadData uses the view model it assigns.
 */
package cn.dradaria.fitapp.home.detail.heartrate;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.dradaria.fitapp.databinding.HeartRateContentBinding;
import cn.dradaria.fitapp.utils.ViewModelFactory;

public class HeartRateContentFragment extends Fragment {

    private HeartRateContentViewModel viewModel;

    public static HeartRateContentFragment newInstance(long timeMillis) {
        Bundle args = new Bundle();
        args.putLong("arg_data_id", timeMillis);
        HeartRateContentFragment fragment = new HeartRateContentFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Skips loading when there are no arguments or the stored time is not positive. A missing key
     * reads as 0, so it is skipped too.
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
        viewModel.loadData(args.getLong("arg_data_id"));
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        //使用DataBinding绑定布局
        HeartRateContentBinding binding = HeartRateContentBinding.inflate(inflater, container, false);
        viewModel = ViewModelFactory.createViewModel(getActivity(), HeartRateContentViewModel.class);
        binding.setViewModel(viewModel);
        //返回根布局
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        loadData();
    }
}

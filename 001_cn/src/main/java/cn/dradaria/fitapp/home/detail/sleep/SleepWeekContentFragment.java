/*
 * Displays one week's sleep data. newInstance stores the page timestamp under "data_id".
 * onCreateView binds a view model from ViewModelFactory. onViewCreated calls loadData, which
 * passes the timestamp to the view model and starts the load.
 */
package cn.dradaria.fitapp.home.detail.sleep;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.dradaria.fitapp.databinding.SleepWeekContentBinding;
import cn.dradaria.fitapp.utils.ViewModelFactory;

public class SleepWeekContentFragment extends Fragment {

    private SleepWeekContentViewModel viewModel;

    public static SleepWeekContentFragment newInstance(long pageTime) {
        SleepWeekContentFragment fragment = new SleepWeekContentFragment();

        Bundle bundle = new Bundle();
        bundle.putLong("data_id", pageTime);
        fragment.setArguments(bundle);

        return fragment;
    }

    /**
     * Skips loading when the arguments are missing or the timestamp is zero or below. Otherwise it
     * stores the timestamp with setDataId before calling loadSleepData; that method takes no
     * argument, so it depends on setDataId coming first.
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

        viewModel.setDataId(pageTime);
        viewModel.loadSleepData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        SleepWeekContentBinding binding = SleepWeekContentBinding.inflate(inflater, container, false);
        viewModel = ViewModelFactory.createViewModel(getActivity(), SleepWeekContentViewModel.class);

        binding.setViewModel(viewModel);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        loadData();
    }
}

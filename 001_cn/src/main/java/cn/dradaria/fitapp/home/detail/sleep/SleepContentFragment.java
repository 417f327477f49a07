/*
 * Displays one day's sleep summary. newInstance stores the day's timestamp under "data_id".
 * onCreateView inflates the binding and attaches a view model obtained from ViewModelFactory for
 * the host activity. onViewCreated then asks that view model to load the day.
 */
package cn.dradaria.fitapp.home.detail.sleep;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.dradaria.fitapp.databinding.SleepContentBinding;
import cn.dradaria.fitapp.utils.ViewModelFactory;

public class SleepContentFragment extends Fragment {

    private SleepContentViewModel viewModel;

    public static SleepContentFragment newInstance(long pageTime) {
        SleepContentFragment fragment = new SleepContentFragment();

        Bundle bundle = new Bundle();
        bundle.putLong("data_id", pageTime);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        SleepContentBinding binding = SleepContentBinding.inflate(inflater, container, false);
        viewModel = ViewModelFactory.createViewModel(getActivity(), SleepContentViewModel.class);

        binding.setViewModel(viewModel);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // onCreateView has already run, so viewModel is set. A missing bundle, or a timestamp of
        // zero or below (getLong returns 0 for an absent key), skips loading and leaves the
        // placeholders showing.
        Bundle bundle = getArguments();
        if (bundle == null) {
            return;
        }

        long pageTime = bundle.getLong("data_id");
        if (pageTime <= 0) {
            return;
        }
        viewModel.loadSleepData(pageTime);
    }

}

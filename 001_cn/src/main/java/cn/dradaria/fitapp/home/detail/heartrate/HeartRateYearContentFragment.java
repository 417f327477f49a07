/*
 * Shows one year of heart rate data. newInstance stores the page time in the arguments, and
 * onCreateView binds the layout to a view model from ViewModelFactory. onViewCreated then reads
 * that time, formats it as a year string and asks the view model to load that year.
 */
package cn.dradaria.fitapp.home.detail.heartrate;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.dradaria.fitapp.databinding.HeartRateYearContentBinding;
import cn.dradaria.fitapp.utils.TimeUtils;
import cn.dradaria.fitapp.utils.ViewModelFactory;

public class HeartRateYearContentFragment extends Fragment {
    private HeartRateYearContentViewModel viewModel;

    public static HeartRateYearContentFragment newInstance(long id) {
        Bundle args = new Bundle();
        args.putLong("arg_data_id", id);
        HeartRateYearContentFragment fragment = new HeartRateYearContentFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private void loadArguments() {
        Bundle arguments = getArguments();

        // Without arguments nothing is loaded and the placeholders stay.
        if (arguments == null) {
            return;
        }
        // A zero or negative time skips loading.
        if(arguments.getLong("arg_data_id")<=0){
            return;
        }
        String dataId = TimeUtils.formatYearFromMillis(arguments.getLong("arg_data_id"));
        // An empty formatted year also skips loading, so the repository never receives an empty
        // key.
        if(TextUtils.isEmpty(dataId)){
            return;
        }
        viewModel.setDataId(dataId);
        viewModel.loadHeartRateData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        HeartRateYearContentBinding binding = HeartRateYearContentBinding.inflate(inflater, container, false);
        // The view model is scoped to the activity through ViewModelFactory, not to this fragment.
        viewModel = ViewModelFactory.createViewModel(getActivity(), HeartRateYearContentViewModel.class);
        binding.setViewModel(viewModel);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Runs after onCreateView, so viewModel is already set when loadArguments uses it.
        loadArguments();
    }
}

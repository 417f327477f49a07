/*
 * Shows one week's health page for a millisecond value given at creation. newInstance stores the
 * value under data_id. onCreateView binds the layout to its view model and reuses the month row
 * adapter for the workout list. onViewCreated hands the stored value to the view model and starts
 * the two loads.
 */
package cn.dradaria.fitapp.home.detail.health;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.dradaria.fitapp.databinding.HealthWeekContentBinding;
import cn.dradaria.fitapp.utils.LogUtils;
import cn.dradaria.fitapp.utils.ViewModelFactory;

public class HealthWeekContentFragment extends Fragment {
    private HealthWeekContentViewModel viewModel;

    public static HealthWeekContentFragment newInstance(long dataId) {
        HealthWeekContentFragment fragment = new HealthWeekContentFragment();
        Bundle arguments = new Bundle();
        arguments.putLong("data_id", dataId);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        HealthWeekContentBinding binding = HealthWeekContentBinding.inflate(inflater, container, false);
        viewModel = ViewModelFactory.createViewModel(this.getActivity(), HealthWeekContentViewModel.class);
        binding.setViewModel(viewModel);

        binding.recyclerView.setAdapter(new SportMonthListAdapter());
        binding.recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        binding.recyclerView.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Bundle arguments = getArguments();
        if (null == arguments) {
            return;
        }
        // There is no range check here; the long goes to the view model as stored, which is 0 if
        // the key is absent.
        long dataId = arguments.getLong("data_id");
        LogUtils.debug("HealthWeekContentFragment", "onViewCreated dataId : " + dataId);
        // The id is set before loadHealthData and loadSportDataByDate, the same set-then-load
        // order the day and month fragments use.
        viewModel.setDataId(dataId);
        viewModel.loadHealthData();
        viewModel.loadSportDataByDate();
    }

}

/*
 * Shows one day's health summary and its list of workouts for a day given as a millisecond value
 * at creation. newInstance stores that value under data_id. onCreateView binds the layout to a
 * view model and wraps it in a scrolling container. onViewCreated reads the value back and starts
 * the loads.
 */
package cn.dradaria.fitapp.home.detail.health;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.dradaria.fitapp.databinding.HealthContentBinding;
import cn.dradaria.fitapp.utils.ViewModelFactory;

import java.util.Date;

/**
 * Display sport state information.
 */
public class HealthContentFragment extends Fragment {
    private HealthContentViewModel viewModel;

    /**
     * Arguments survive recreation of the fragment, which is why the day is read from them and not
     * kept in a field.
     */
    public static HealthContentFragment newInstance(long dataId) {
        HealthContentFragment fragment = new HealthContentFragment();
        Bundle arguments = new Bundle();
        arguments.putLong("data_id", dataId);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        HealthContentBinding binding = HealthContentBinding.inflate(inflater, container, false);
        viewModel = ViewModelFactory.createViewModel(this.getActivity(), HealthContentViewModel.class);
        binding.setViewModel(viewModel);

        binding.recyclerView.setAdapter(new SportListAdapter());
        binding.recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        binding.recyclerView.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));
        // The page scrolls, so every workout row below the card and histogram shows.
        NestedScrollView page = new NestedScrollView(getContext());
        page.addView(binding.getRoot());
        return page;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Bundle arguments = getArguments();
        if (null == arguments) {
            return;
        }
        long dataId = arguments.getLong("data_id");
        // getLong yields 0 when the key is absent, so a zero or negative value skips all loading
        // and the placeholders stay.
        if (dataId <= 0) {
            return;
        }
        // The same long serves as the id and, through new Date, as the day's epoch milliseconds
        // for both loads.
        viewModel.setDataId(dataId);
        viewModel.loadDayData(dataId);
        viewModel.loadSportData(new Date(dataId));
    }
}

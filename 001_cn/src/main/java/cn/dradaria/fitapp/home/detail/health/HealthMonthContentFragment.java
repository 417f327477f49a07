/*
 * Shows one month's health totals and workout list for the month containing a millisecond value
 * given at creation. The value travels in the data_id argument and is turned into a compact
 * year-month string in onViewCreated. That string is stored on the view model before both month
 * loads run.
 */
package cn.dradaria.fitapp.home.detail.health;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.dradaria.fitapp.databinding.HealthMonthContentBinding;
import cn.dradaria.fitapp.utils.LogUtils;
import cn.dradaria.fitapp.utils.TimeUtils;
import cn.dradaria.fitapp.utils.ViewModelFactory;

public class HealthMonthContentFragment extends Fragment {
    private HealthMonthContentViewModel viewModel;

    public static HealthMonthContentFragment newInstance(long dataId) {
        HealthMonthContentFragment fragment = new HealthMonthContentFragment();
        Bundle arguments = new Bundle();
        arguments.putLong("data_id", dataId);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        HealthMonthContentBinding binding = HealthMonthContentBinding.inflate(inflater, container, false);
        // The view model is created through ViewModelFactory with the hosting activity, and the
        // list uses the month row adapter.
        viewModel = ViewModelFactory.createViewModel(this.getActivity(), HealthMonthContentViewModel.class);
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
        long mills = arguments.getLong("data_id");

        // Any long is formatted here, including 0 when the argument is missing; only an empty
        // result stops loading.
        final String yearMonth = TimeUtils.formatCompactMonthFromMillis(mills);
        if (TextUtils.isEmpty(yearMonth)) {
            return;
        }
        LogUtils.debug("HealthMonthContentFragment", "onViewCreated dateStr : " + yearMonth);
        // setDataId must run first, because both loads read the stored year-month string instead
        // of taking it as a parameter.
        viewModel.setDataId(yearMonth);
        viewModel.loadMonthData();
        viewModel.loadSportDataByDate();
    }

}

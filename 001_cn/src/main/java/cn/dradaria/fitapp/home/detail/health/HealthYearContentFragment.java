/*
 * Shows one year of health data. It inflates the bound layout, binds a HealthYearContentViewModel,
 * and sets up a vertical list of that year's sport records with dividers. The year comes from the
 * timestamp that newInstance stores in the arguments. Once the view exists, the fragment turns
 * that timestamp into a year string, hands it to the view model, and starts the summary load and
 * the record load.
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

import cn.dradaria.fitapp.databinding.HealthYearContentBinding;
import cn.dradaria.fitapp.utils.LogUtils;
import cn.dradaria.fitapp.utils.TimeUtils;
import cn.dradaria.fitapp.utils.ViewModelFactory;

public class HealthYearContentFragment extends Fragment {

    private HealthYearContentViewModel viewModel;

    /**
     * Stores the timestamp under "data_id", the key that onViewCreated reads back.
     */
    public static HealthYearContentFragment newInstance(long timestamp) {
        HealthYearContentFragment fragment = new HealthYearContentFragment();
        Bundle args = new Bundle();
        args.putLong("data_id", timestamp);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle state) {

        HealthYearContentBinding binding = HealthYearContentBinding.inflate(inflater, parent, false);

        // Kept in a field because onViewCreated uses the same instance to start the loads.
        viewModel = ViewModelFactory.createViewModel(getActivity(), HealthYearContentViewModel.class);
        binding.setViewModel(viewModel);
        // SportMonthListBindings passes data only to an adapter of this type.
        binding.recyclerView.setAdapter(new SportMonthListAdapter());
        binding.recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        binding.recyclerView.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));

        return binding.getRoot();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Bundle args = getArguments();
        // Without arguments there is no timestamp, so nothing is loaded.
        if (null == args) {
            return;
        }

        String year = TimeUtils.formatYearFromMillis(args.getLong("data_id"));
        // An empty year string stops here, before any load starts.
        if (TextUtils.isEmpty(year)) {
            return;
        }
        LogUtils.debug("HealthYearContentFragment", "onViewCreated dateStr : " + year);
        // The year is set before both loads because each load reads it from the view model.
        viewModel.setYear(year);
        viewModel.loadHealthData();
        viewModel.loadSportDataByDate();
    }
}

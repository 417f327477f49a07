/*
 * Detail screen for an indoor running record. The record id is stored in the arguments under
 * "data_id", and the inflated layout is bound to a SportViewModel that ViewModelFactory supplies
 * for the host activity. Once the view exists, onViewCreated hands the id to the model to load,
 * which needs viewModel to be set by onCreateView first.
 */
package cn.dradaria.fitapp.home.detail.sport;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.dradaria.fitapp.databinding.IndoorRunningSportFragmentBinding;
import cn.dradaria.fitapp.utils.ViewModelFactory;

/**
 * Indoor running sport fragment.
 */
public class IndoorRunningSportFragment extends Fragment {

    private SportViewModel viewModel;

    public static IndoorRunningSportFragment newInstance(long dataId) {
        Bundle bundle = new Bundle();
        bundle.putLong("data_id", dataId);
        IndoorRunningSportFragment fragment = new IndoorRunningSportFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        IndoorRunningSportFragmentBinding binding = IndoorRunningSportFragmentBinding.inflate(inflater, container, false);

        viewModel = ViewModelFactory.createViewModel(getActivity(), SportViewModel.class);
        binding.setViewModel(viewModel);

        return binding.getRoot();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Bundle bundle;
        bundle = getArguments();
        if (bundle != null) {
            // Zero or negative ids, including the 0 returned for a missing key, load nothing and
            // leave the bound fields as they are.
            if (getArguments().getLong("data_id") <= 0) {
                return;
            }
            viewModel.loadSportData(bundle.getLong("data_id"));
        }
    }
}

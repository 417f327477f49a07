/*
 * Shows the trace of one sport record on an AMap map. The record id travels in the arguments under
 * "arg_data_id", unlike the "data_id" key the other sport fragments read, so the keys must match
 * this class. The layout binds to a SportViewModel from ViewModelFactory.getViewModel for the host
 * activity, and onViewCreated asks it to load the id. The MapView gets onCreate, onResume,
 * onPause, onSaveInstanceState and onDestroy from the matching fragment callbacks.
 */
package cn.dradaria.fitapp.home.detail.sport;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.dradaria.fitapp.databinding.SportTraceBinding;
import cn.dradaria.fitapp.utils.ViewModelFactory;

import com.amap.api.maps.MapView;

/**
 * Sport trace fragment with map.
 */
public class SportTraceFragment extends Fragment {

    private SportViewModel viewModel;
    private MapView mapView;

    public static SportTraceFragment newInstance(long dataId) {
        Bundle bundle = new Bundle();
        bundle.putLong("arg_data_id", dataId);
        SportTraceFragment fragment = new SportTraceFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        SportTraceBinding binding = SportTraceBinding.inflate(inflater, container, false);

        viewModel = ViewModelFactory.getViewModel(getActivity(), SportViewModel.class);
        binding.setViewModel(viewModel);
        mapView = binding.mapView;
        // The map gets the saved state here and writes its own state into the outgoing bundle in
        // onSaveInstanceState.
        mapView.onCreate(savedInstanceState);
        return binding.getRoot();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();

    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Bundle bundle;
        bundle = getArguments();
        if (bundle != null) {
            // Ids of zero or less, including the -1 SportTraceActivity uses when no id was given,
            // load nothing.
            if (bundle.getLong("arg_data_id") <= 0) {
                return;
            }
            viewModel.loadSportData(bundle.getLong("arg_data_id"));
        }
    }
}

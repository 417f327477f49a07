/*
 * Detail screen for an outdoor sport record, with an AMap map in its layout. The record id goes
 * into the arguments under "data_id". The layout is bound to a SportViewModel from
 * ViewModelFactory for the host activity, and onViewCreated asks the model to load that id. The
 * MapView is taken from the binding, and its onCreate, onResume, onPause, onSaveInstanceState and
 * onDestroy are called from the matching fragment callbacks.
 */
package cn.dradaria.fitapp.home.detail.sport;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.dradaria.fitapp.databinding.OutdoorRunningSportBinding;
import cn.dradaria.fitapp.utils.ViewModelFactory;

import com.amap.api.maps.MapView;

/**
 * Outdoor sport fragment with map.
 */
public class OutdoorSportFragment extends Fragment {

    private SportViewModel viewModel;
    private MapView mapView;

    public static OutdoorSportFragment newInstance(long dataId) {
        Bundle bundle = new Bundle();
        bundle.putLong("data_id", dataId);
        OutdoorSportFragment fragment = new OutdoorSportFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        OutdoorRunningSportBinding binding = OutdoorRunningSportBinding.inflate(inflater, container, false);

        viewModel = ViewModelFactory.createViewModel(getActivity(), SportViewModel.class);
        binding.setViewModel(viewModel);
        mapView = binding.mapView;
        // The map receives onCreate with the saved state before it is shown; onSaveInstanceState
        // later writes the map's state into the same kind of bundle.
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
            // Zero or negative ids, including the 0 from a missing key, load nothing.
            if (getArguments().getLong("data_id") <= 0) {
                return;
            }
            viewModel.loadSportData(bundle.getLong("data_id"));
        }
    }
}

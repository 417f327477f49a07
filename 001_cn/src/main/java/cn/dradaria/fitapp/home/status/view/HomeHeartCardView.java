/*
 * Shows the latest target and reached heart values on a home card and opens the heart rate screen
 * when the card is tapped.
 */
package cn.dradaria.fitapp.home.status.view;

import android.arch.lifecycle.MutableLiveData;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.dradaria.fitapp.R;
import cn.dradaria.fitapp.databinding.HomeHeartCardBinding;
import cn.dradaria.fitapp.home.HomeActivity;
import cn.dradaria.fitapp.home.detail.heartrate.HeartRateActivity;
import cn.dradaria.fitapp.home.status.model.HomeHeartCardViewModel;

/**
 * view for heart rate card
 */

public class HomeHeartCardView extends HomeBaseCardView {
    private Context context;
    private HomeHeartCardViewModel viewModel;
    private HomeHeartCardBinding binding;
    private HomeActivity activity;
    public HomeHeartCardView(HomeActivity activity, Context context, LayoutInflater inflater, ViewGroup viewGroup,
                             HomeHeartCardViewModel viewModel) {
        super(context);
        this.context = context;
        this.activity=activity;
        this.viewModel = viewModel;
        createView(inflater, viewGroup);
        observeData();
    }

    private void observeData() {
        MutableLiveData<String[]> data = viewModel.getHeartData();
        data.observe(activity,this::updateHeartRate);
        // Applies the value already held right away, so the card is filled before the first change
        // is delivered. A null value leaves the binding untouched.
        updateHeartRate(data.getValue());
    }

    public View createView(LayoutInflater inflater, ViewGroup viewGroup) {
        View view = inflater.inflate(R.layout.home_status_card_heart, viewGroup, false);
        this.binding = HomeHeartCardBinding.bind(view);
        binding.setViewModel(viewModel);
        addView(view);
        return this.binding.getRoot();
    }

    public void updateHeartRate(String[] values) {
        // Only a two-element array is used: index 0 goes to the target and index 1 to the reached
        // value. Null or any other length keeps the texts shown before.
        if (values != null && values.length == 2) {
            binding.setTargetValue(values[0]);
            binding.setReachedValue(values[1]);
        }
    }
    @Override
    public void onClick(View v) {
        // Starts the screen with the view's own context from getContext().
        HeartRateActivity.start(getContext());
    }

}

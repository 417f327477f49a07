/*
 * Shows a sleep time as hours and minutes on a home card, fed by the sleep view model's Integer
 * LiveData, and opens the sleep screen when the card is tapped.
 */
package cn.dradaria.fitapp.home.status.view;

import android.arch.lifecycle.MutableLiveData;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.dradaria.fitapp.R;
import cn.dradaria.fitapp.databinding.SleepCardBinding;
import cn.dradaria.fitapp.home.HomeActivity;
import cn.dradaria.fitapp.home.detail.sleep.SleepActivity;
import cn.dradaria.fitapp.home.status.model.HomeSleepCardViewModel;
import cn.dradaria.fitapp.utils.TimeUtils;

/**
 * view for sleep card
 */

public class HomeSleepCardView extends HomeBaseCardView {
    private Context context;
    private HomeSleepCardViewModel viewModel;
    private SleepCardBinding binding;
    private HomeActivity activity;
    public HomeSleepCardView(HomeActivity activity, Context context, LayoutInflater inflater, ViewGroup viewGroup,
                             HomeSleepCardViewModel viewModel) {
        super(context);
        this.context = context;
        this.activity=activity;
        this.viewModel = viewModel;
        createView(inflater, viewGroup);
        observeData();
    }

    private void observeData() {
        MutableLiveData<Integer> data=viewModel.getSleepScore();
        data.observe(activity,(value)->updateSleep(value));
        // Fills the card from the value already held, without waiting for the first change.
        updateSleep(data.getValue());
    }

    private void updateSleep(Integer value){
        // A null value leaves the previous hours and minutes in place.
        if(value!=null){
            // These defaults make zero or a negative value show as 0 hours 0 minutes instead of
            // being passed to TimeUtils.
            int hour=0;
            int minute=0;
            if(value>0){
                // Only the first two entries of the returned array are used, as hours and minutes.
                int[] time=TimeUtils.toHourMinuteSecond(value);
                hour=time[0];
                minute=time[1];
            }
            binding.setHours(hour);
            binding.setMinutes(minute);
        }
    }

    public View createView(LayoutInflater inflater, ViewGroup viewGroup) {
        View view = inflater.inflate(R.layout.home_status_card_sleep, viewGroup, false);
        this.binding = SleepCardBinding.bind(view);
        binding.setViewModel(viewModel);
        addView(view);
        return this.binding.getRoot();
    }


    @Override
    public void onClick(View v) {
        SleepActivity.start(getContext());
    }

}

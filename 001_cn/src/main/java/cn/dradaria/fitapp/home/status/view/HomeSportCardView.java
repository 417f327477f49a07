/*
 * Builds the sport card on the home status screen and keeps its step count, step goal and progress
 * in step with HomeSportCardViewModel. The constructor inflates and binds the layout first, then
 * registers LiveData observers tied to the activity lifecycle, which write into the binding and
 * recompute progress. A socket state observer asks the view model to observe the step goal each
 * time the link reports connected, and detaching from the window unregisters that goal listener.
 */
package cn.dradaria.fitapp.home.status.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.dradaria.fitapp.R;
import cn.dradaria.fitapp.databinding.SportCardBinding;
import cn.dradaria.fitapp.home.HomeActivity;
import cn.dradaria.fitapp.home.detail.health.HealthActivity;
import cn.dradaria.fitapp.home.status.model.HomeSportCardViewModel;
import cn.dradaria.fitapp.sync.SocketUtils;

public class HomeSportCardView extends HomeBaseCardView {

    private Context context;
    private HomeActivity activity;
    private HomeSportCardViewModel viewModel;

    public HomeSportCardView(HomeActivity activity, Context context, LayoutInflater inflater, ViewGroup viewGroup, HomeSportCardViewModel viewModel) {
        super(context);
        this.context = context;
        this.activity = activity;
        this.viewModel = viewModel;
        // Inflation must come before observeData, because the observers write into sportBinding
        // and LiveData can deliver a stored value as soon as the activity is started.
        this.inflateCard(inflater, viewGroup);
        observeData();
    }

    private SportCardBinding sportBinding;

    private void observeData() {
        viewModel.getStepGoal().observe(activity, (Integer target) -> {
            if (target != null) {
                sportBinding.setTarget(target);
                updateProgress();
            }
        });
        viewModel.getStepCount().observe(activity, (Integer steps) -> {
            if (steps != null) {
                sportBinding.setSteps(steps);
                updateProgress();
            }
        });

        // 注册连接监听
        SocketUtils.getStateLiveData().observe(activity, integer -> {
            SocketUtils.SocketState state;
            if (integer != null) {
                // The stored integer is used as an ordinal of SocketState; a null value counts as
                // STATE_NONE, so nothing is requested.
                state = SocketUtils.SocketState.values()[integer];
            } else {
                state = SocketUtils.SocketState.STATE_NONE;
            }
            if (state == SocketUtils.SocketState.STATE_CONNECTED) {
                viewModel.observeStepGoal();
            }
        });
    }

    private void updateProgress() {
        int step = sportBinding.getSteps();
        int target = sportBinding.getTarget();
        // Integer percentage with truncation: 4500 steps of a 6000 goal gives 450000 / 6000 = 75.
        // A zero goal yields 0 instead of dividing by zero, and steps above the goal give values
        // over 100, such as 150 for 9000.
        int progress = target == 0 ? 0 : 100 * step / target;
        sportBinding.setProgress(progress);
    }

    public View inflateCard(LayoutInflater inflater, ViewGroup root) {
        View child = inflater.inflate(R.layout.home_status_card_sport, root, false);
        sportBinding = SportCardBinding.bind(child);
        sportBinding.setViewModel(viewModel);
        viewModel.card.setResources(
                R.drawable.sport,
                R.string.home_frag_status_sport,
                R.color.color_white,
                false, 0,
                false, 0
        );
        sportBinding.setCardModel(viewModel.card);
        addView(child);
        return sportBinding.getRoot();
    }

    @Override
    public void onClick(View v) {
        // 跳转到详细界面
        HealthActivity.start(getContext());
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the step goal listener before detaching completes.
        viewModel.unregisterStepGoal();
        super.onDetachedFromWindow();
    }
}

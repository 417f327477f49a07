/*
 * Shows one month's heart-rate figures. loadData takes the page time in milliseconds passed to
 * newInstance and turns it into a compact month string through TimeUtils. It stores that string on
 * the HeartRateMonthContentViewModel as its data id and then starts the load. The view model is
 * created and bound in onCreateView, which runs before onViewCreated calls loadData.
 */
package cn.dradaria.fitapp.home.detail.heartrate;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.dradaria.fitapp.databinding.HeartRateMonthContentBinding;
import cn.dradaria.fitapp.utils.TimeUtils;
import cn.dradaria.fitapp.utils.ViewModelFactory;

public class HeartRateMonthContentFragment extends Fragment {

    private HeartRateMonthContentViewModel viewModel;

    public static HeartRateMonthContentFragment newInstance(long timeMillis) {
        Bundle args = new Bundle();
        args.putLong("arg_data_id", timeMillis);
        HeartRateMonthContentFragment fragment = new HeartRateMonthContentFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Stops without loading when the arguments are missing, the time is not positive, or the month
     * string comes back null or empty.
     */
    private void loadData() {
        Bundle args = getArguments();
        if (args == null) {
            return;
        }
        long keyId = args.getLong("arg_data_id");
        if (keyId <= 0) {
            return;
        }
        String timeStr = TimeUtils.formatCompactMonthFromMillis(args.getLong("arg_data_id"));
        if (TextUtils.isEmpty(timeStr)) {
            return;
        }
        // setDataId must come first, because the view model's loadData reads the id to query the
        // repository.
        viewModel.setDataId(timeStr);
        viewModel.loadData();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        //使用DataBinding绑定布局
        HeartRateMonthContentBinding binding = HeartRateMonthContentBinding.inflate(inflater, container, false);
        viewModel = ViewModelFactory.createViewModel(getActivity(), HeartRateMonthContentViewModel.class);
        binding.setViewModel(viewModel);
        //返回根布局
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        loadData();
    }
}

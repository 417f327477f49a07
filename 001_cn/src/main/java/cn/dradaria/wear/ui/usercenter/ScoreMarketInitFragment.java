/*
 * Placeholder shown while the score market loads. ScoreMallPresenter reports progress through the
 * StateListener callbacks, each of which sets the empty view state. The retry button and
 * onCreateView both call presenter.onStart to begin loading.
 */
package cn.dradaria.wear.ui.usercenter;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.dradaria.wear.R;
import cn.dradaria.wear.base.BaseFragment;
import cn.dradaria.wear.contract.lifecycle.LifecycleStartView;
import cn.dradaria.wear.presenter.personal.ScoreMallPresenter;
import cn.dradaria.wear.view.EmptyViewLayout;
import cn.dradaria.wear.viewinterface.callback.StateListener;

public class ScoreMarketInitFragment extends BaseFragment<LifecycleStartView> implements StateListener {

    private EmptyViewLayout emptyView;

    public static ScoreMarketInitFragment newInstance(Bundle arguments) {
        ScoreMarketInitFragment fragment = new ScoreMarketInitFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = new ScoreMallPresenter(this);
        presenter.onAttach();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_score_sign_init, container, false);
        emptyView = (EmptyViewLayout) view.findViewById(R.id.empty);
        emptyView.setRetryListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry restarts the same load as onCreateView by calling the presenter's onStart
                // again.
                presenter.onStart();
            }
        });
        // Loading starts only after emptyView has been assigned, so the callbacks find the view
        // ready.
        presenter.onStart();
        return view;
    }

    @Override
    public void hideEmpty() {
        emptyView.setVisibility(View.GONE);
    }

    @Override
    public void onLoaded() {
        emptyView.setState(2);

    }

    @Override
    public void onComplete() {
        emptyView.setFailedTextRes(R.string.load_failed);
        emptyView.setState(1);
    }

    @Override
    public void onCancel() {
        // Makes the empty view visible again after hideEmpty and puts it back into state 0.
        emptyView.setVisibility(View.VISIBLE);
        emptyView.setState(0);
    }
}

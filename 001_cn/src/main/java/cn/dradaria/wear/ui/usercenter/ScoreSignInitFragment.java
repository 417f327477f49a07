/*
 * Shows a single EmptyViewLayout whose state is driven by SignPresenter through the ScoreSignView
 * callbacks. The presenter is created and attached in onCreate, so it already exists when
 * onCreateView calls presenter.onPause() once after inflating and again on each retry tap. Every
 * callback touches emptyView, so the presenter must not call back before onCreateView has assigned
 * it.
 */
package cn.dradaria.wear.ui.usercenter;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.dradaria.wear.R;
import cn.dradaria.wear.base.BaseFragment;
import cn.dradaria.wear.contract.lifecycle.LifecyclePauseView;
import cn.dradaria.wear.presenter.personal.SignPresenter;
import cn.dradaria.wear.view.EmptyViewLayout;
import cn.dradaria.wear.viewinterface.callback.ScoreSignView;

/**
 * 积分签到初始化
 */

public class ScoreSignInitFragment extends BaseFragment<LifecyclePauseView> implements ScoreSignView {
    private EmptyViewLayout emptyView;

    /**
     * The Bundle is passed to setArguments unchanged; this fragment never reads it in the code
     * shown.
     */
    public static ScoreSignInitFragment newInstance(Bundle args) {
        ScoreSignInitFragment fragment = new ScoreSignInitFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void showLoading() {
        // hideLoading sets the view to GONE, so it has to be made visible again here; otherwise a
        // second load would run with no visible state.
        emptyView.setVisibility(View.VISIBLE);
        emptyView.setState(0);
    }

    @Override
    public void hideLoading() {
        emptyView.setVisibility(View.GONE);
    }

    @Override
    public void showContent() {
        emptyView.setState(2);
    }

    @Override
    public void showError() {
        emptyView.setFailedTextRes(R.string.load_failed);
        emptyView.setState(1);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created in onCreate, which runs before onCreateView, so the view setup and the retry
        // listener can use the presenter.
        presenter = new SignPresenter(this);
        presenter.onAttach();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_score_sign_init, container, false);
        emptyView = (EmptyViewLayout) view.findViewById(R.id.empty);
        emptyView.setRetryListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.onPause();
            }
        });
        // Starts the presenter work as soon as the view exists; the retry listener above repeats
        // the same call.
        presenter.onPause();
        return view;
    }
}

/*
 * Hosts the marquee list screen once the watch connection is up. initView shows a toast and
 * finishes when the socket state is not 3. It then finds the list fragment in frame_marquee, or
 * adds it there. It also gets the view model and hands it to that fragment. Back presses go to the
 * fragment, which leaves edit mode before it closes the screen.
 */
package cn.dradaria.fitapp.home.settings.marquee;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.dradaria.fitapp.R;
import cn.dradaria.fitapp.base.AppBaseActivity;
import cn.dradaria.fitapp.sync.SocketUtils;
import cn.dradaria.fitapp.utils.FragmentUtils;
import cn.dradaria.fitapp.utils.ToastUtils;
import cn.dradaria.fitapp.utils.ViewModelHolder;

public class MarqueeActivity extends AppBaseActivity {
    private MarqueeFragment fragment;
    private MarqueeViewModel viewModel;

    @Override
    protected void initData(Bundle saveInstanceState) {
    }

    @Override
    protected void initListener(Bundle saveInstanceState) {

    }

    @Override
    protected void initView(Bundle saveInstanceState) {
        // 3 is the connected state
        if (3 != SocketUtils.getState()) {
            ToastUtils.showToast(this, R.string.connection_break);
            finish();
        }
        setContentView(R.layout.home_settings_marquee_list);

        initActionBar();

        fragment = obtainFragment();

        viewModel = obtainViewModel();

        // The fragment binds this model in onCreateView and reads it in every listener, so the
        // model has to be set here before the fragment's view is used.
        fragment.setViewModel(viewModel);

    }

    @Override
    public void onBackPressed() {
        // The fragment decides: in edit mode it only leaves edit mode; otherwise it finishes this
        // activity.
        fragment.handleBack();
    }

    private void initActionBar() {
        View actionbarView = findViewById(R.id.actionbar);

        if (actionbarView != null) {
            TextView back = actionbarView.findViewById(R.id.tv_back);
            if (back != null) {
                back.setText(R.string.settings_marquee);
                back.setOnClickListener(v -> finish());
            }
        }
    }

    /**
     * Reuses a fragment that the FragmentManager restored after recreation instead of adding a
     * second one to the same container.
     */
    private MarqueeFragment obtainFragment() {
        MarqueeFragment fragment = (MarqueeFragment) getSupportFragmentManager().findFragmentById(
                R.id.frame_marquee);
        if (fragment == null) {
            fragment = MarqueeFragment.newInstance();
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.frame_marquee, fragment)
                    .commit();
        }

        return fragment;
    }

    /**
     * The model is kept in a ViewModelHolder fragment under a fixed tag, so a recreated activity
     * gets the same instance and its state. Only when none is found is a new model built with a
     * repository from the factory and stored under that tag.
     */
    private MarqueeViewModel obtainViewModel() {
        MarqueeViewModel model;
        ViewModelHolder viewModelExisted = (ViewModelHolder)
                getSupportFragmentManager().findFragmentByTag("ADD_MARQUEE_VIEW_MODEL_TAG");
        if (viewModelExisted != null && viewModelExisted.getModel() != null) {
            model = (MarqueeViewModel) viewModelExisted.getModel();
        } else {
            model = new MarqueeViewModel(getApplication(),
                    MarqueeRepositoryFactory.createRepository(getApplicationContext()));
            FragmentUtils.addFragment(getSupportFragmentManager(),
                    ViewModelHolder.newInstance(model), "ADD_MARQUEE_VIEW_MODEL_TAG");
        }

        return model;
    }

}

/*
 * Test screen that only sets test_home_click_activity as its content; the data and listener setup
 * hooks from AppBaseActivity do nothing.
 */
package cn.dradaria.fitapp.home.status.view;

import android.os.Bundle;

import cn.dradaria.fitapp.R;
import cn.dradaria.fitapp.base.AppBaseActivity;

public class TestCardClickActivity extends AppBaseActivity {
    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.test_home_click_activity);
    }

    @Override
    protected void initListener(Bundle savedInstanceState) {

    }
}

/*
 * Creates the activity and sets the activity_contain_fragment layout as its content, adding no
 * behaviour of its own.
 */
package cn.dradaria.wear.ui.newstart;

import android.os.Bundle;

import cn.dradaria.wear.R;
import cn.dradaria.wear.base.BaseFragmentActivity;

public class NewStartActivity extends BaseFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contain_fragment);
    }

}

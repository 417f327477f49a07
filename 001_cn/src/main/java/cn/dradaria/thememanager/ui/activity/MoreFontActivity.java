/*
 * Opens a font subject list by placing MoreFontFragment in R.id.content, passing the subject id
 * and the whole launch intent. The title comes from the intent's subject_title, falling back to a
 * string resource when that title is empty or missing.
 */
package cn.dradaria.thememanager.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;

import cn.dradaria.thememanager.base.BaseFragmentActivity;
import cn.dradaria.thememanager.presenter.Presenter;
import cn.dradaria.thememanager.util.ThemeLog;
import cn.dradaria.thememanager.ui.fragment.MoreFontFragment;
import cn.dradaria.wear.R;

public class MoreFontActivity<T extends Presenter> extends BaseFragmentActivity<Presenter> {

    public static final String TAG = MoreFontActivity.class.getSimpleName();

    private int subjectId;
    private String subjectTitle;

    @Override
    public String getPageName() {
            // Returns the fully qualified class name, whereas the sibling screens return short
            // names.
            return MoreFontActivity.class.getName();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.more_font_layout);
        Intent intent = getIntent();

        // With a null intent no fragment is added and subjectTitle stays null, so the title falls
        // back to the resource string.
        if (intent != null) {
        // Defaults to subject 1 when the extra is absent.
        subjectId = intent.getIntExtra("subject_id", 1);
        subjectTitle = intent.getStringExtra("subject_title");
        ThemeLog.debug(TAG,
                "onCreate  subjectID: " + subjectId + ", title: " + subjectTitle);

        FragmentTransaction transaction =
                        this.getSupportFragmentManager().beginTransaction();
        MoreFontFragment fragment = MoreFontFragment.newInstance(subjectId, intent);
        transaction.replace(R.id.content, fragment);
        // Commits even if state was already saved, accepting that this replace may be lost on
        // restore.
        transaction.commitAllowingStateLoss();
        }

    setTitle(!TextUtils.isEmpty(subjectTitle) ?
                subjectTitle : getResources().getString(R.string.more_recommended_title));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}

/*
 * Supplies the ringtone pieces of the subject screen: the launch intent, a page name, a title
 * resource and the string returned by showError. These are the methods it overrides from
 * BaseFirstSubjectActivity, which does everything else.
 */
package cn.dradaria.thememanager.ui.activity;

import android.content.Context;
import android.content.Intent;

import cn.dradaria.thememanager.model.data.ThemeDataTypes.ResourceType;
import cn.dradaria.wear.R;

/**
 * ResourceItem subject screen. start passes RINGTONE as "subjectResType", and report data uses "15" as
 * its where value.
 */
public class RingFirstSubjectActivity extends BaseFirstSubjectActivity {

    public static void start(Context context){
        Intent intent = new Intent(context, RingFirstSubjectActivity.class);
        intent.putExtra("subjectResType", ResourceType.RINGTONE.getType());
        context.startActivity(intent);
    }

    @Override
    public String getPageName() {
        return "RingtoneSubject";
    }

    @Override
    protected int getTitleResId() {
        return R.string.ringtone_subject;
    }

    @Override
    public String showError() {
        return "15";
    }
}

/*
 * Hosts a single RingListFragment for a ringtone list. start packs the title, list type, id, a
 * ResSetInfoBean and a source tag into the intent. onCreate reads them back, picks a title and
 * places the fragment in R.id.fl_content. The fragment receives the type, id, source and bean
 * exactly as read, with defaults for missing extras.
 */
package cn.dradaria.thememanager.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;

import cn.dradaria.thememanager.base.BaseFragmentActivity;
import cn.dradaria.thememanager.model.data.Category;
import cn.dradaria.thememanager.model.data.ResSetInfoBean;
import cn.dradaria.thememanager.model.data.ResWhereBean;
import cn.dradaria.thememanager.ui.fragment.RingListFragment;
import cn.dradaria.wear.R;

public class RingListActivity extends BaseFragmentActivity {

	private String fromSource;
	private ResSetInfoBean resSetInfo;

	public static void start(Context context, String title, int typeId, int resKey, Category category) {
		Intent intent = new Intent(context, RingListActivity.class);
		intent.putExtra("title", title);
		intent.putExtra("type", typeId);
		intent.putExtra("id", resKey);
		// The where bean is set on the category before its ResSetInfoBean is taken, so the bean
		// stored in the extra carries "24". The same value also goes into "intent_from". category
		// must not be null, and it is changed by this call.
		category.setResWhereBean(new ResWhereBean("24"));
		intent.putExtra("intent_res_set_bean", category.getResSetInfoBean());
		intent.putExtra("intent_from", "24");
		context.startActivity(intent);
	}

	@Override
	public String getPageName() {
		return "RingtoneCategoryDetail";
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ring_list);

		Intent intent = getIntent();
		String title = intent.getStringExtra("title");
		// Missing extras default to type 2 and id 0, so an intent with no title shows the category
		// title. A type other than 1 or 2 with no title keeps the default title.
		int type = intent.getIntExtra("type", 2);
		int id = intent.getIntExtra("id", 0);
		if (TextUtils.isEmpty(title)) {
			if (type == 1) {
				setTitle(R.string.ringtone_subject);
			} else if (type == 2) {
				setTitle(R.string.ringtone_category);
			}
		} else {
			setTitle(title);
		}
		fromSource = getIntent().getStringExtra("intent_from");
		resSetInfo = (ResSetInfoBean) intent.getSerializableExtra("intent_res_set_bean");
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		RingListFragment fragment = RingListFragment.newInstance(type, id, fromSource, resSetInfo);
		ft.replace(R.id.fl_content, fragment);
		// commitAllowingStateLoss does not throw if the activity state has already been saved, but
		// the replace may then be lost when the state is restored.
		ft.commitAllowingStateLoss();
	}
}

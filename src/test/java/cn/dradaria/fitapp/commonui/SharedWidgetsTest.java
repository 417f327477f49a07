package cn.dradaria.fitapp.commonui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.dradaria.fitapp.R;
import cn.dradaria.fitapp.commonui.app.AlertDialogPro;
import cn.dradaria.fitapp.commonui.tab.NubiaFragmentPagerAdapter;
import cn.dradaria.fitapp.commonui.tab.NubiaPagerTab;
import cn.dradaria.fitapp.commonui.widget.CenterDialog;
import cn.dradaria.fitapp.commonui.widget.DatePickerDialog;
import cn.dradaria.fitapp.commonui.widget.DatePickerView;
import cn.dradaria.fitapp.commonui.widget.NumberPickerView;
import cn.dradaria.fitapp.commonui.widget.WheelView;
import cn.dradaria.fitapp.guide.PasswordInputEdt;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The shared widgets as the setup and home screens use them: the height picker, the birthday
 * picker, the PIN field and the home tab bar over fragment pages.
 */
@RunWith(RobolectricTestRunner.class)
public class SharedWidgetsTest {

    private static void layOut(View view, int width, int height) {
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
    }

    @Test
    public void numberPickerFollowsTheWheelWithinItsRange() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        NumberPickerView picker = new NumberPickerView(activity, null);
        List<Integer> heard = new ArrayList<>();
        picker.setRange(30, 242);
        picker.setValueWithListener(170, (view, number) -> heard.add(number));
        assertEquals(170, picker.getNumber());

        WheelView wheel = picker.findViewById(R.id.nubia_number_spinner);
        layOut(wheel, 300, 300);
        long now = SystemClock.uptimeMillis();
        wheel.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 150, 250, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 150, 50, 0));
        assertEquals(172, picker.getNumber());
        assertEquals(172, (int) heard.get(heard.size() - 1));

        picker.setDefaultValue(500);
        assertEquals(242, wheel.getValue());
    }

    @Test
    public void birthdayPickerKeepsDaysWithinTheMonth() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        DatePickerView picker = new DatePickerView(activity, null);
        picker.init(1990, 1, 31, null);
        assertEquals(1990, picker.getYear());
        assertEquals(2, picker.getMonth());
        assertEquals(28, picker.getDayOfMonth());
    }

    @Test
    public void birthdayDialogOpensAgainAfterClosing() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        DatePickerDialog dialog = new DatePickerDialog(activity, R.style.Theme_Nubia_Dialog, null, 1990, 4, 3);
        dialog.show();
        dialog.dismiss();
        dialog.show();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void pinFieldReportsAFullEntryAndDeletes() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        PasswordInputEdt pin = new PasswordInputEdt(activity, null);
        List<String> entries = new ArrayList<>();
        int[] deletes = {0};
        pin.setOnInputOverListener(entries::add);
        pin.setDelKeyEventListener(() -> deletes[0]++);
        pin.setText("123");
        assertTrue(entries.isEmpty());
        pin.append("45");
        assertEquals("1234", pin.getText().toString());
        assertEquals(1, entries.size());
        assertEquals("1234", entries.get(0));
        pin.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_DEL));
        assertEquals(1, deletes[0]);
    }

    @Test
    public void dialogButtonRunsItsListenerAndCloses() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        List<String> clicks = new ArrayList<>();
        CenterDialog dialog = new CenterDialog.Builder(activity, R.style.Theme_Nubia_Dialog)
                .setTitle("Delete")
                .setMessage("Delete this dial?")
                .setPositiveButton("OK", R.color.color_white, () -> clicks.add("ok"))
                .setNegativeButton("Cancel", R.color.color_white, () -> clicks.add("cancel"))
                .create();
        dialog.show();
        assertEquals("Delete this dial?", ((TextView) dialog.findViewById(R.id.tv_dialog_message)).getText().toString());
        dialog.findViewById(R.id.alert_dialog_positive).performClick();
        assertEquals("ok", clicks.get(0));
        assertFalse(dialog.isShowing());

        AlertDialogPro loading = new AlertDialogPro(activity, R.style.Theme_Nubia_Dialog) { };
        loading.setTitle("Sync");
        loading.setMessage("Please wait");
        loading.show();
        assertEquals("Please wait", ((TextView) loading.findViewById(R.id.message)).getText().toString());
        assertEquals(View.VISIBLE, loading.findViewById(R.id.contentPanel).getVisibility());
    }

    public static class Page extends Fragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state) {
            TextView text = new TextView(getContext());
            text.setText(getArguments().getString("title"));
            return text;
        }
    }

    @Test
    public void tabBarShowsPagesAndSwitchesOnClick() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        LinearLayout root = new LinearLayout(activity);
        ViewPager pager = new ViewPager(activity);
        pager.setId(R.id.home_vp);
        NubiaPagerTab tabs = new NubiaPagerTab(activity, null);
        root.addView(pager, new LinearLayout.LayoutParams(400, 600));
        root.addView(tabs);
        activity.setContentView(root);
        String[] titles = {"Status", "Store", "Settings"};
        pager.setAdapter(new NubiaFragmentPagerAdapter(activity.getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                Page page = new Page();
                Bundle args = new Bundle();
                args.putString("title", titles[position]);
                page.setArguments(args);
                return page;
            }

            @Override
            public int getCount() {
                return titles.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return titles[position];
            }
        });
        pager.addOnPageChangeListener(tabs);
        tabs.setViewPager(pager);
        shadowOf(Looper.getMainLooper()).idle();

        ViewGroup tabRow = (ViewGroup) tabs.getChildAt(0);
        assertEquals(3, tabRow.getChildCount());
        TextView third = tabRow.getChildAt(2).findViewById(R.id.nubia_tab_title);
        assertEquals("Settings", third.getText().toString());

        tabRow.getChildAt(2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, pager.getCurrentItem());
        assertTrue(tabRow.getChildAt(2).isSelected());
        assertFalse(tabRow.getChildAt(0).isSelected());
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.home_vp + ":2"));
    }

    @Test
    public void tabBarTakesAScrollBeforeItHasTabs() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        NubiaPagerTab tabs = new NubiaPagerTab(activity, null);
        tabs.onPageScrolled(0, 0f, 0);
        assertEquals(0, ((ViewGroup) tabs.getChildAt(0)).getChildCount());
    }

    @Test
    public void tabBarOpensTheTappedPageRightToLeft() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.getApplicationInfo().flags |= ApplicationInfo.FLAG_SUPPORTS_RTL;
        ViewPager pager = new ViewPager(activity);
        pager.setId(R.id.home_vp);
        NubiaPagerTab tabs = new NubiaPagerTab(activity, null);
        LinearLayout root = new LinearLayout(activity);
        root.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        root.addView(pager, new LinearLayout.LayoutParams(400, 600));
        root.addView(tabs);
        activity.setContentView(root);
        pager.setAdapter(new NubiaFragmentPagerAdapter(activity.getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                Page page = new Page();
                Bundle args = new Bundle();
                args.putString("title", "Page " + position);
                page.setArguments(args);
                return page;
            }

            @Override
            public int getCount() {
                return 3;
            }
        });
        pager.addOnPageChangeListener(tabs);
        tabs.setViewPager(pager);
        shadowOf(Looper.getMainLooper()).idle();

        ViewGroup tabRow = (ViewGroup) tabs.getChildAt(0);
        tabRow.getChildAt(2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, pager.getCurrentItem());
        assertTrue(tabRow.getChildAt(2).isSelected());
    }
}

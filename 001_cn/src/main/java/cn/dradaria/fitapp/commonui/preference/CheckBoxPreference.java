/*
 * Two-state preference that keeps its bound checkbox widget in step with the stored checked state,
 * and routes user toggles on compound-button widgets other than CheckBox through an inner
 * listener. That listener first asks the preference's change listener for approval and flips the
 * widget back if the change is refused. Otherwise it stores the new state and lets the
 * preference's own click listener consume the event. If that listener does not consume it, the
 * listener looks up the PreferenceManager's tree-click listener by name through ReflectUtils and
 * calls it with the root screen, as if the row itself had been clicked.
 */
package cn.dradaria.fitapp.commonui.preference;

import android.content.Context;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.preference.TwoStatePreference;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Checkable;
import android.widget.CompoundButton;

import cn.dradaria.fitapp.commonui.ReflectUtils;

/**
 * CheckBox 对应的preference.
 * 当checkbox被选中时，会触发本Preference的根节点的点击事件，这样就会
 * 触发点击该“根节点”的监听者，这样保证本preference和“根节点”的点击的
 * 监听功能是一致的。
 */

public class CheckBoxPreference extends TwoStatePreference {
    /**
     * Listener that onBindView attaches to compound-button widgets other than CheckBox.
     */
    private CheckedChangeListener listener;

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);

        View checkboxView = view.findViewById(android.R.id.checkbox);
        if (checkboxView != null && checkboxView instanceof Checkable) {
            // CheckBox widgets only get their state copied; other compound buttons also get the
            // listener.
            if (checkboxView instanceof CompoundButton && !(checkboxView instanceof CheckBox)) {
                final CompoundButton compoundButton = (CompoundButton) checkboxView;
                // Detaching first means copying the stored state into the widget does not fire
                // onCheckedChanged and re-run the change listener.
                compoundButton.setOnCheckedChangeListener(null);
                ((Checkable)checkboxView).setChecked(isChecked());
                compoundButton.setOnCheckedChangeListener(listener);
            } else {
                ((Checkable)checkboxView).setChecked(isChecked());
            }
        }
    }

    protected CheckBoxPreference(Context context) {
        super(context);
    }

    /**
     *监听checkbox的选中状态的变化,当checkbox状态改变时,它会触发该preference自己的点
     * 点击事件,也会触发其“根节点”的点击事件，这样添加到“根节点”的监听者，便可以监听
     * 到这个点击事件了.
     * 要保证本preference和其所属的“根节点”的功能效果模拟一个层次级的关系.
     */
    public class CheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
        /**
         * Bound to the enclosing preference, so every widget the listener is attached to reports
         * to this same preference.
         */
        CheckBoxPreference preference = CheckBoxPreference.this;
        private PreferenceManager manager;
        private PreferenceScreen screen;

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // A false result from callChangeListener means the change was vetoed, so the widget is
            // flipped back to match the stored value, which stays unchanged.
            if(!preference.callChangeListener(isChecked)) {
                buttonView.setChecked(!isChecked);
            } else {
                preference.setChecked(isChecked);
                manager = preference.getPreferenceManager();
                // A preference not attached to a manager has no screen or tree listener to notify.
                if (manager == null) {
                    return;
                }
                if (preference.getOnPreferenceClickListener() != null) {
                    // True from the preference's own click listener consumes the toggle, and the
                    // root's tree-click listener is then skipped.
                    if (preference.getOnPreferenceClickListener().onPreferenceClick(preference)) {
                        return;
                    }
                }

                //触发本preference的父节点的点击事件
                screen = (PreferenceScreen)ReflectUtils.invokeMethod(preference.getPreferenceManager(), "getPreferenceScreen", true, false);
                // The tree listener is only looked up once a screen was obtained, because
                // invokeTreeClick passes this screen as its first argument.
                if(screen != null) {
                    //触发根节点的点击的监听者
                    invokeTreeClick();
                }
            }
        }

        /**
         * 触发父节点的点击监听者的onPreferenceTreeClick()函数
         */
        private void invokeTreeClick() {
            // Depends on screen having been set by onCheckedChanged just before, and calls
            // onPreferenceTreeClick(PreferenceScreen, Preference) by name with the screen and this
            // preference.
            Object onPreferenceTreeClickListener = ReflectUtils.invokeMethod(preference.getPreferenceManager(), "getOnPreferenceTreeClickListener", true, false);
            if(onPreferenceTreeClickListener != null) {
                ReflectUtils.invokeMethodWithArgs(onPreferenceTreeClickListener, "onPreferenceTreeClick", false, false, new Object[]{screen, preference},
                        PreferenceScreen.class, Preference.class);
            }
        }
    }
}

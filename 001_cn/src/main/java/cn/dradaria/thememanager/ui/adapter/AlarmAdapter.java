/*
 * Shows alarm rows on top of the item list and position-keyed selection map of
 * SelectableListAdapter. getView inflates a row once, keeps its views in an AlarmHolder stored as
 * the view tag, and reuses that holder for recycled rows. bindView then fills the time, tag text
 * and repeat days from the AlarmBean at that position, and sets the check box from the selection
 * map.
 */
package cn.dradaria.thememanager.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import cn.dradaria.thememanager.model.business.alarm.AlarmBean;
import cn.dradaria.thememanager.util.CommonUtil;
import cn.dradaria.wear.R;

public class AlarmAdapter extends SelectableListAdapter<AlarmBean> {
    /**
     * Holds the row's child views so a recycled row skips findViewById; one instance lives in each
     * row's tag.
     */
    public class AlarmHolder {
        public TextView   alarmTime;
        public TextView   message;
        public TextView   repeat;
        public CheckBox   checkBox;
        public TextView   amPm;
    }

    public AlarmAdapter(Context context) {
        super(context);
    }

    /**
     * Passes hour and minutes through CommonUtil.formatTwoDigits and joins the two results with a
     * colon.
     */
    private String formatTime(int hour, int minutes) {
        return String.format("%s:%s", CommonUtil.formatTwoDigits(hour), CommonUtil.formatTwoDigits(minutes));
    }
     
    
    /**
     * Maps the stored message codes "0", "1" and "2" to localized tag strings; any other value is
     * shown unchanged.
     */
    private String getAlarmTag(String data) {
        if("0".equals(data)) {
            return context.getResources().getString(R.string.alarm_tag_default);
        }else if("1".equals(data)) {
            return context.getResources().getString(R.string.alarm_tag_work);
        }else if("2".equals(data)) {
            return context.getResources().getString(R.string.alarm_tag_study);
        } else {
            return data;
        }
    }

    private void bindView(AlarmHolder holder, int position) {
        AlarmBean alarm = getItem(position);
        holder.alarmTime.setText(formatTime(alarm.getHour(), alarm.getMinutes()));
        holder.message.setText(getAlarmTag(alarm.getMessage()));
        holder.repeat.setText(alarm.getDaysOfWeek().getDisplayText(context));
        // Selection is keyed by position, so the id check leaves the box unchecked if the item now
        // at this position is not the one that was selected there.
        AlarmBean selecteditem = getSelectedItemMap().get(position);
        if (selecteditem != null && selecteditem.getId() == alarm.getId()) {
            holder.checkBox.setChecked(true);
        } else {
            holder.checkBox.setChecked(false);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AlarmHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.view_clock_alarm_item, parent, false);
            holder = new AlarmHolder();
            holder.alarmTime = (TextView) convertView.findViewById(R.id.tv_alarm_time);
            holder.amPm = (TextView) convertView.findViewById(R.id.tv_am_pm);
            holder.message = (TextView) convertView.findViewById(R.id.tv_alarm_message);
            holder.repeat = (TextView) convertView.findViewById(R.id.tv_alarm_repeat);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.select_check_box);
            convertView.setTag(holder);
        } else {
            holder = (AlarmHolder) convertView.getTag();
        }

        bindView(holder, position);
        return convertView;
    }
}

/*
 * Adapts a ScanItems sign-in calendar to a RecyclerView, with one cell per entry in its items
 * list. Each cell shows its day number, then either a check mark for days already reached
 * (position below getTotal) or that day's score. The last cell's score gets the award color.
 */
package cn.dradaria.wear.ui.usercenter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.dradaria.wear.R;
import cn.dradaria.wear.model.stats.ScanItems;
import cn.dradaria.wear.view.pull.BaseRecyclerListAdapter;
import cn.dradaria.wear.view.pull.BaseViewHolder;

import java.util.List;

public class RvCalendarAdapter extends BaseRecyclerListAdapter{

    private Context context;

    private ScanItems calendarData;

    public RvCalendarAdapter(Context context) {
        this.context = context;
    }

    @Override
    protected int getDataCount() {
        // With no data set yet the list shows no cells. setCalendarData only stores the data, so
        // the caller has to trigger the refresh.
        if(calendarData == null)
            return 0;
        return calendarData.getItems().size();
    }

    @Override
    protected BaseViewHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_calendar_sign, parent, false);
        return new CalendarDayViewHolder(view, context);
    }

    public void setCalendarData(ScanItems calendarData) {
        this.calendarData = calendarData;
    }

    private class CalendarDayViewHolder extends BaseViewHolder {
        private Context context;
        private TextView dayText;
        private TextView scoreText;

        public CalendarDayViewHolder(View itemView, Context context) {
            super(itemView);
            this.context = context;
            dayText = (TextView) itemView.findViewById(R.id.tv_calendar_day);
            scoreText = (TextView) itemView.findViewById(R.id.tv_calendar_score);
        }

        @Override
        public void bindData(int pos) {
            // Positions are 0-based and days are labeled 1-based, so position 0 shows day 1.
            dayText.setText(context.getString(R.string.sign_calendar_day, pos+1));
            // getTotal is compared as a count of checked days. For example, with a total of 3 and
            // 7 items, positions 0 to 2 show the check drawable and positions 3 to 6 show scores.
            boolean isChecked = calendarData.getTotal()>pos;
            List<?> items = calendarData.getItems();
            int max = items.size();
            if(isChecked){
                scoreText.setText("");
                scoreText.setBackgroundResource(R.drawable.iv_daily_bonus_check);
            }else{
                // Clamps the lookup to the last item. Since the cell count equals the items size,
                // pos is normally already in range.
                int index = pos<max?pos:max-1;
                scoreText.setText(context.getString(R.string.sign_calendar_score, items.get(index)));
                // Resource 0 clears the background that a recycled checked cell may have left.
                scoreText.setBackgroundResource(0);
                // Only the final day, for example position 6 of 7, gets the award color.
                if(pos == max - 1){
                    scoreText.setTextColor(ContextCompat.getColor(context, R.color.color_daily_tasks_award));
                }
            }

        }

        @Override
        public void onItemClick(View itemView, int pos) {

        }

        @Override
        public void onItemLongClick(View itemView, int pos) {

        }
    }
}

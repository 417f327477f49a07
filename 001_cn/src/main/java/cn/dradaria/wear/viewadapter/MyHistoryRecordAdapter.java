/*
 * Lists previously installed apps with install buttons, groups rows under date headers, and
 * supports a batch mode with a checkbox on each row. setRecords copies the list, resets every
 * check flag, and works out which rows start a new year or day by comparing each record's install
 * time with the one before it. bindData reads those header and check flags to show the date line,
 * whether it includes the year, and the checkbox state. Selection lives in checkedStates:
 * selectAll, toggleChecked and setBatchMode change it, and getCheckedRecords reads it back in list
 * order.
 */
package cn.dradaria.wear.viewadapter;

import android.content.Context;
import android.text.format.DateUtils;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.dradaria.wear.R;
import cn.dradaria.wear.contract.AppListView;
import cn.dradaria.wear.data.Hook;
import cn.dradaria.wear.model.AppItem;
import cn.dradaria.wear.utils.CommonUtils;
import cn.dradaria.wear.utils.AppSummaryUi;
import cn.dradaria.wear.utils.stat.ExhibitionType;
import cn.dradaria.wear.utils.ImageLoaderManager;
import cn.dradaria.wear.utils.InstallItemCache;
import cn.dradaria.wear.view.ImageBadger;
import cn.dradaria.wear.view.InstallButtonBatch;
import cn.dradaria.wear.view.pull.BaseRecyclerListAdapter;
import cn.dradaria.wear.view.pull.BaseViewHolder;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class MyHistoryRecordAdapter extends BaseRecyclerListAdapter {

    private Context context;

    /**
     * The adapter's own list; setRecords clears and refills it, so the caller's list object is not
     * kept.
     */
    private List<AppItem> records;

    private OnHistoryItemClickListener clickListener;

    private OnItemLongClickListener longClickListener;

    private boolean batchMode;

    /**
     * Keyed by row index; a missing key reads as false, so cleared rows count as unchecked.
     */
    private SparseBooleanArray checkedStates;//check status

    /**
     * True where a row's install year differs from the previous row's; it also decides whether
     * formatTime shows the year.
     */
    private SparseBooleanArray yearHeaderStates;//year
    /**
     * True where a row's install day differs from the previous row's; such rows show their date
     * header.
     */
    private SparseBooleanArray dateHeaderStates;//day

    /**
     * One cache shared by all rows for their install presenters.
     */
    private InstallItemCache presenterFactory;

    public MyHistoryRecordAdapter(Context context) {
        this.context = context;
        presenterFactory = new InstallItemCache();

        records = new ArrayList<>();
        checkedStates = new SparseBooleanArray();

        dateHeaderStates = new SparseBooleanArray();
        yearHeaderStates = new SparseBooleanArray();
    }

    @Override
    public int getDataCount() {
        if (records != null) {
            return records.size();
        } else {
            return 0;
        }
    }

    /**
     * install_time is in seconds. Multiplying by 1000l makes the product a long, so large second
     * counts don't overflow int on the way to milliseconds. The year is shown only for rows
     * flagged as starting a new year.
     */
    private String formatTime(int time, int index) {
        if (yearHeaderStates.get(index)) {
            return DateUtils.formatDateTime(context, time * 1000l, DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR);
        }
        return DateUtils.formatDateTime(context, time * 1000l, DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_NO_YEAR);
    }

    @Override
    protected BaseViewHolder createHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_history_record_list, viewGroup, false);
        return new HistoryViewHolder(view);
    }

    public void setClickListener(OnHistoryItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setLongClickListener(OnItemLongClickListener longClickListener) {
        this.longClickListener = longClickListener;
    }


    public void setRecords(List<AppItem> records) {
        // Clearing and then copying keeps the same list object while replacing its contents; a
        // null argument leaves the list empty.
        this.records.clear();
        if (records != null) {
            this.records.addAll(records);
        }
        // Every row starts unchecked after new data arrives, even if batch mode is on.
        checkedStates.clear();
        int count = getDataCount();
        for (int i = 0; i < count; ++i) {
            checkedStates.put(i, false);
        }
        // The first row always opens a group, so it gets both a year and a day header; these keys
        // are written even for an empty list.
        dateHeaderStates.put(0, true);
        yearHeaderStates.put(0, true);

        // a header is shown where the install year or day differs from the previous record
        for (int i = 1; i < count; i++) {//begin 1
            int lastTime = this.records.get(i - 1).getAppInfo().getExtras().getInt("install_time");
            int currTime = this.records.get(i).getAppInfo().getExtras().getInt("install_time");

            // Calendar.getInstance uses the device's default time zone, so day and year boundaries
            // are local ones.
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(lastTime * 1000l);
            int lastYear = cal.get(Calendar.YEAR);
            int lastDate = cal.get(Calendar.DAY_OF_YEAR);

            cal.setTimeInMillis(currTime * 1000l);
            int CurrYear = cal.get(Calendar.YEAR);
            int CurrDate = cal.get(Calendar.DAY_OF_YEAR);

            // Example: a previous row on day 40 and this row on day 41 of the same year set the
            // year flag false and the date flag true. The same day number in a different year sets
            // both flags true, because the year check comes first.
            if (lastYear == CurrYear) {
                yearHeaderStates.put(i, false);

                if (lastDate == CurrDate) {
                    dateHeaderStates.put(i, false);
                } else {
                    dateHeaderStates.put(i, true);
                }

            } else {
                yearHeaderStates.put(i, true);
                dateHeaderStates.put(i, true);
            }

        }
        // Notifies the list so visible rows rebind with the new headers and cleared checks.
        notifyDataSetChanged();
    }

    /**
     * Does not notify the adapter, so rows show the new check state only when they are next bound.
     */
    public void selectAll(boolean selected) {
        int count = getDataCount();
        for (int i = 0; i < count; ++i) {
            checkedStates.put(i, selected);
        }
    }

    /**
     * Returns the checked records in list order; rows that were never checked are left out.
     */
    public ArrayList<AppItem> getCheckedRecords() {
        ArrayList<AppItem> list = new ArrayList<>();
        int count = getDataCount();
        for (int i = 0; i < count; ++i) {
            if (checkedStates.get(i)) {
                list.add(getRecord(i));
            }
        }
        return list;
    }

    public void setBatchMode(boolean batchMode) {
        this.batchMode = batchMode;
        // Switching mode in either direction drops all selections.
        checkedStates.clear();
    }

    public boolean isBatchMode() {
        return batchMode;
    }

    public AppItem getRecord(int index) {
        return records.get(index);
    }

    public void toggleChecked(int index) {
        // A row with no entry reads false, so its first toggle marks it checked.
        checkedStates.put(index, !checkedStates.get(index));
    }

    private class HistoryViewHolder extends BaseViewHolder {

        View dateView;
        ImageView icon;
        TextView nameText;
        TextView downloadCountText;
        TextView sizeText;
        TextView introText;
        ImageView introIcon;
        CheckBox checkBox;
        TextView dateHeadText;
        LinearLayout dateLayout;
        InstallButtonBatch installButton;
        ImageBadger badger;

        public HistoryViewHolder(View itemView) {
            super(itemView);
            dateView = itemView.findViewById(R.id.date_view);
            icon = (ImageView) itemView.findViewById(R.id.iv_app_list_icon);
            nameText = (TextView) itemView.findViewById(R.id.tv_app_list_name);
            downloadCountText = (TextView) itemView.findViewById(R.id.tv_app_list_download_number);
            sizeText = (TextView) itemView.findViewById(R.id.tv_app_list_size);
            introText = (TextView) itemView.findViewById(R.id.tv_app_list_intro);
            introIcon = (ImageView) itemView.findViewById(R.id.iv_app_list_intro_icon);
            checkBox = (CheckBox) itemView.findViewById(R.id.chkbox_list_item);
            dateHeadText = (TextView) itemView.findViewById(R.id.date_headview);
            dateLayout = (LinearLayout) itemView.findViewById(R.id.date_layout);
            installButton = (InstallButtonBatch) itemView.findViewById(R.id.btn_app_list_install);
            // Every history row's install button uses a hook named after ExhibitionType.HISTORY
            // rather than one supplied by the caller.
            installButton.setHook(new Hook(ExhibitionType.HISTORY.name()));
            badger = (ImageBadger) itemView.findViewById(R.id.image_badger);
        }

        @Override
        public void bindData(int leadPosition) {
            // The record and its presenter are found by data position, while the header, year and
            // check flags below are read at the position passed in.
            final int index = getDataPosition(this);
            final AppItem record = getRecord(index);
            final AppListView presenter = presenterFactory.getItem(record.getAppInfo());
            badger.setCornerType(record.getAppInfo().getCornerType());
            installButton.setInstallPresenter(presenter);
            installButton.setTag(index);
            nameText.setText(record.getAppInfo().getAppName());
            downloadCountText.setText(record.getAppInfo().getDownloadNumber());
            // The size is turned into a string and parsed back as a long before formatting.
            sizeText.setText(CommonUtils.formatSize(Long.valueOf("" + record.getUpdateItem().getVersionBean().getSize())));
            AppSummaryUi.bindSummary(context, introIcon, introText, record.getAppInfo());

            ImageLoaderManager.getInstance().displayImage(record.getAppInfo().getVersionInfo().getIcon().getUrl(), icon, CommonUtils.getDefaultImageOptions(context));

            // In batch mode the checkbox appears and the install button is disabled; otherwise the
            // checkbox is hidden and the button is enabled.
            if (batchMode) {
                checkBox.setVisibility(View.VISIBLE);
                installButton.setButtonEnable(false);
            } else {
                checkBox.setVisibility(View.GONE);
                installButton.setButtonEnable(true);
            }
            // The date separator view is hidden only at position 0.
            if (leadPosition == 0) {
                dateView.setVisibility(View.GONE);
            } else {
                dateView.setVisibility(View.VISIBLE);
            }
            int ins_time = record.getAppInfo().getExtras().getInt("install_time");
            dateHeadText.setText(formatTime(ins_time, leadPosition));
            // Only rows whose day differs from the previous row's show the date header, so records
            // from the same day appear under one date.
            if (dateHeaderStates.get(leadPosition)) {
                dateLayout.setVisibility(View.VISIBLE);
            } else {
                dateLayout.setVisibility(View.GONE);
            }

            // The check is restored from checkedStates on every bind, because a recycled checkbox
            // may hold another row's state.
            checkBox.setChecked(checkedStates.get(leadPosition));
        }

        @Override
        public void onItemClick(View view, int leading) {
            if (clickListener != null) {
                // Listeners receive the data position, which getRecord accepts.
                clickListener.onItemClick(view, getDataPosition(this));
            }
        }

        @Override
        public void onItemLongClick(View view, int leading) {
            if (longClickListener != null) {
                longClickListener.onItemLongClick(view, getDataPosition(this));
            }
        }
    }

    public interface OnHistoryItemClickListener {
        void onItemClick(View view, int position);
    }

    public interface OnItemLongClickListener {
        void onItemLongClick(View view, int position);
    }
}

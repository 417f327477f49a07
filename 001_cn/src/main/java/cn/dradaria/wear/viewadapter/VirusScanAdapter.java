/*
 * Lists the installed apps flagged by a virus scan, grouped under section headers, with an
 * uninstall button on each row and a selection mode with checkboxes. Check flags are kept by flat
 * position in a SparseBooleanArray, reset whenever the data or the mode changes, and read back by
 * getCheckedItems. Uninstall presenters are cached per app name. Tapping a row's detail view hands
 * that row's virus list to the VirusInfoListener.
 */
package cn.dradaria.wear.viewadapter;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import cn.dradaria.wear.AppContext;
import cn.dradaria.wear.R;
import cn.dradaria.wear.model.AppScanInfo;
import cn.dradaria.wear.model.scan.NBVirusInfo;
import cn.dradaria.wear.presenter.UninstallPresenter;
import cn.dradaria.wear.utils.CommonUtils;
import cn.dradaria.wear.utils.ViewUtils;
import cn.dradaria.wear.view.InstallButtonSafe;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VirusScanAdapter extends SectionedAdapter<String, AppScanInfo> {

    private Context context;
    private final LayoutInflater inflater;
    /**
     * Keyed by keyOf, so two items with the same app name share one presenter.
     */
    private HashMap<String, UninstallPresenter> presenters;

    private boolean selectionMode;
    private SparseBooleanArray checkedStates;
    private VirusInfoListener listener;

    public VirusScanAdapter(Context context, VirusInfoListener listener) {
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        this.listener = listener;
        this.presenters = new HashMap<String, UninstallPresenter>();

        checkedStates = new SparseBooleanArray();
    }

    private String keyOf(AppScanInfo info) {
        return info.getAppName();
    }

    /**
     * For example, flags {1:true, 3:true} give items 1 and 3, in position order.
     */
    public ArrayList<AppScanInfo> getCheckedItems() {
        ArrayList<AppScanInfo> result = new ArrayList<AppScanInfo>();

        int count = getCount();
        for (int i = 0; i < count; i++) {
            if (checkedStates.get(i)) {
                result.add(getItem(i));
            }
        }

        return result;
    }

    @Override
    public void setData(Map<String, List<AppScanInfo>> dataMap) {
        // After the base class loads the data, the flag for every position is reset to false, so
        // no earlier checks carry over to new rows.
        super.setData(dataMap);

        checkedStates.clear();
        int count = getCount();
        for (int i = 0; i < count; i++) {
            checkedStates.put(i, false);
        }
    }

    /**
     * Changes only the flags; the caller has to refresh the list for the checkboxes to redraw.
     */
    public void setAllChecked(boolean checked) {
        int count = getCount();
        for (int i = 0; i < count; i++) {
            checkedStates.put(i, checked);
        }
    }

    @Override
    public View getHeaderView(int section, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.scan_headview, parent, false);

        }

        // The divider line is hidden for the first section and shown above every later one.
        convertView.findViewById(R.id.scan_headline).setVisibility(section == 0 ? View.GONE : View.VISIBLE);

        TextView headerText = (TextView) convertView.findViewById(R.id.scan_headview);
        headerText.setText(getSectionHeader(section));
        return convertView;
    }

    public void setSelectionMode(boolean isSelect) {
        this.selectionMode = isSelect;
        // Clearing the flags means that each mode change starts with nothing checked.
        checkedStates.clear();
    }

    public boolean isSelectionMode() {
        return selectionMode;
    }

    public void toggleChecked(int position) {
        // An unset position becomes true, and nothing is redrawn until the caller refreshes.
        checkedStates.put(position, !checkedStates.get(position));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (null == convertView) {
            convertView = inflater.inflate(R.layout.item_all_virus_list, parent, false);
        }

        ImageView iv_app_list_icon = (ImageView) ViewUtils.findViewCached(convertView, R.id.iv_app_list_icon);
        TextView tv_app_list_name = (TextView) ViewUtils.findViewCached(convertView, R.id.tv_app_list_name);

        TextView tv_app_list_download_number = (TextView) ViewUtils.findViewCached(convertView,
                R.id.tv_app_list_download_number);
        TextView tv_app_list_intro = (TextView) ViewUtils.findViewCached(convertView, R.id.tv_app_list_intro);
        InstallButtonSafe btn_uninstall = (InstallButtonSafe) ViewUtils.findViewCached(convertView,
                R.id.btn_uninstall);
        TextView exception_detail = (TextView) ViewUtils.findViewCached(convertView, R.id.exception_detail);
        TextView virus_types = (TextView) ViewUtils.findViewCached(convertView, R.id.virus_types);

        CheckBox chkboxItem = (CheckBox) ViewUtils.findViewCached(convertView, R.id.chkbox_list_item);

        // Rows are recycled, so both branches set the checkbox visibility and the button state and
        // color.
        if (selectionMode) {
            chkboxItem.setVisibility(View.VISIBLE);
            btn_uninstall.setButtonEnable(false);
            btn_uninstall.setTextColor(context.getResources().getColor(R.color.color_gray_100));
        } else {
            chkboxItem.setVisibility(View.GONE);
            btn_uninstall.setButtonEnable(true);
            btn_uninstall.setTextColor(context.getResources().getColor(R.color.color_blue_100));
        }

        final AppScanInfo item = getItem(position);

        iv_app_list_icon.setImageDrawable(item.getIcon());

        tv_app_list_name.setText(item.getVersionName());

        tv_app_list_download_number.setText(AppContext.getResources().getString(R.string.current_version)
                + item.getPackageName());

        // The description is parsed as a long before formatting, so it must hold a decimal
        // integer; otherwise Long.valueOf throws NumberFormatException.
        tv_app_list_intro.setText(CommonUtils.formatSize(Long.valueOf(item.getDescription()).longValue()));

        // Reusing the cached presenter keeps uninstall state when a row is rebound.
        UninstallPresenter presenter = presenters.get(keyOf(item));
        if (presenter == null) {
            presenter = new UninstallPresenter(item, context);
            presenters.put(keyOf(item), presenter);
        }

        btn_uninstall.setInstallPresenter(presenter);

        chkboxItem.setChecked(checkedStates.get(position));

        // Virus names are joined with no separator, so "A" and "B" show as "AB", and a null or
        // empty list shows empty text.
        String name = "";
        final List<NBVirusInfo> virusList = item.getVirusList();
        if (virusList != null) {
            for (NBVirusInfo info : virusList) {
                name += info.getName();
            }
        }
        virus_types.setText(name);
        // The listener receives the same list that was read above, which may be null; with no
        // listener the tap does nothing.
        exception_detail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onVirusInfoClick(virusList);
                }
            }
        });

        return convertView;
    }

    /**
     * Called from a view click, so on the UI thread, with the tapped row's virus list.
     */
    public interface VirusInfoListener {
        void onVirusInfoClick(List<NBVirusInfo> virusList);
    }

}

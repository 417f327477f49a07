/*
 * Lists scanned APK files in a ListView with icon, label, formatted size, a delete button and an
 * install button, and adds a selection mode that shows a checkbox on each row. Row check state
 * lives in a SparseBooleanArray keyed by list position and is separate from ApkInfo.isChecked(),
 * which drives the install button's progress look instead. Deleting and installing are handed back
 * to the ScanResultView given at construction. Callers load rows with setData, switch selection
 * mode, and then read the result with getCheckedItems.
 */
package cn.dradaria.wear.viewadapter;

import android.content.Context;
import android.text.format.Formatter;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import cn.dradaria.wear.R;
import cn.dradaria.wear.contract.scan.ScanResultView;
import cn.dradaria.wear.model.ApkInfo;
import cn.dradaria.wear.utils.CommonUtils;
import cn.dradaria.wear.utils.ViewUtils;
import cn.dradaria.wear.view.circular.CircularProgressButton;

import com.orhanobut.dialogplus.DialogPlus;

import java.util.ArrayList;
import java.util.List;

public class ApkListAdapter extends BaseAdapter {

    private Context context;
    private List<ApkInfo> apkList;
    private ScanResultView installer;
    private boolean selectionMode;
    /**
     * Keyed by position, so each entry refers to the current order of apkList; a missing key reads
     * as false.
     */
    private SparseBooleanArray checkedStates;

    public ApkListAdapter(Context context, ScanResultView installer) {
        this.context = context;
        this.apkList = new ArrayList<ApkInfo>();
        this.installer = installer;
        checkedStates = new SparseBooleanArray();
    }

    private void deleteApk(ApkInfo apk) {
        installer.removeScanResult(apk);
    }

    /**
     * Walks positions 0..getCount()-1 and collects the rows whose flag is true, in list order;
     * e.g. flags {0:true, 1:false, 2:true} give items 0 and 2.
     */
    public ArrayList<ApkInfo> getCheckedItems() {
        ArrayList<ApkInfo> result = new ArrayList<ApkInfo>();

        int count = getCount();
        for (int i = 0; i < count; i++) {
            if (checkedStates.get(i)) {
                result.add((ApkInfo) getItem(i));
            }
        }

        return result;
    }

    /**
     * Flips the flag at position, and an unset position becomes true. It does not call
     * notifyDataSetChanged, so the caller must refresh the list for the checkbox to redraw.
     */
    public void toggleChecked(int position) {
        checkedStates.put(position, !checkedStates.get(position));
    }

    /**
     * Copies the entries instead of keeping the caller's list, so later changes to infoList do not
     * show, and null leaves the adapter empty. Every check flag is reset to false because
     * positions from the old list no longer match the new rows.
     */
    public void setData(List<ApkInfo> infoList) {
        apkList.clear();
        if (infoList != null) {
            apkList.addAll(infoList);
        }
        checkedStates.clear();
        int count = getCount();
        for (int i = 0; i < count; i++) {
            checkedStates.put(i, false);
        }
        notifyDataSetChanged();
    }

    /**
     * Like toggleChecked, this changes only the flags and leaves redrawing to the caller.
     */
    public void setAllChecked(boolean checked) {
        int count = getCount();
        for (int i = 0; i < count; i++) {
            checkedStates.put(i, checked);
        }
    }

    public void setSelectionMode(boolean isSelect) {
        this.selectionMode = isSelect;
        // Clearing the flags on every mode change means that entering or leaving selection always
        // starts with nothing checked.
        checkedStates.clear();
    }

    public boolean isSelectionMode() {
        return selectionMode;
    }

    @Override
    public int getCount() {
        if (apkList == null) {
            return 0;
        }

        return apkList.size();
    }

    @Override
    public Object getItem(int position) {
        return apkList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // Row views are recycled, so each branch below sets every state it touches; otherwise a
        // row would keep the look of its previous item.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.scan_apk_item_layout, parent, false);
        }

        ImageView icon = (ImageView) ViewUtils.findViewCached(view, R.id.apk_icon);
        TextView name = (TextView) ViewUtils.findViewCached(view, R.id.apk_name);
        TextView size = (TextView) ViewUtils.findViewCached(view, R.id.apk_size);
        ImageView deleteApk = (ImageView) ViewUtils.findViewCached(view, R.id.delete_apk);
        CircularProgressButton install = (CircularProgressButton) ViewUtils.findViewCached(view, R.id.apk_install);

        CheckBox checkBox = (CheckBox) ViewUtils.findViewCached(view, R.id.chkbox_list_item);

        // In selection mode the checkbox shows, and both install and delete are greyed out and
        // disabled, so taps only change the selection.
        if (selectionMode) {
            checkBox.setVisibility(View.VISIBLE);
            install.setEnabled(false);
            install.setTextColor(context.getResources().getColor(R.color.color_gray_100));
            deleteApk.setImageResource(R.drawable.ns_package_no_del);
            deleteApk.setEnabled(false);
        } else {
            checkBox.setVisibility(View.GONE);
            install.setEnabled(true);
            install.setTextColor(context.getResources().getColor(R.color.color_blue_100));
            deleteApk.setImageResource(R.drawable.ns_package_del);
            deleteApk.setEnabled(true);
        }

        final ApkInfo apk = apkList.get(position);
        icon.setImageDrawable(apk.getIcon());
        name.setText(apk.getLabel());
        size.setText(Formatter.formatFileSize(this.context, apk.getSize()));

        deleteApk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonUtils.showContentDialog(context, context.getString(R.string.hint_delete_apk),
                        new com.orhanobut.dialogplus.OnClickListener() {
                    @Override
                    public void onClick(DialogPlus dialog, View view) {
                        switch (view.getId()) {
                            // A repeated tap caught by isDoubleClick returns before the dismiss,
                            // so the dialog stays open. After deleting, control falls through into
                            // the close case, so the dialog is dismissed too.
                            case R.id.footer_confirm_button :
                                if (CommonUtils.isDoubleClick()) {
                                    return;
                                }
                                deleteApk(apk);
                            case R.id.footer_close_button :
                                dialog.dismiss();
                                break;
                        }
                    }
                });
            }
        });

        // Stays null in the progress state; setting null removes any listener left on a recycled
        // row.
        View.OnClickListener listener = null;
        boolean isChecked = apk.isChecked();
        // A true isChecked() shows the install button at full progress (100) with no click action.
        // Otherwise it shows the idle state with the install label, and a tap hands the apk to
        // installer.showScanResult.
        if (isChecked) {
            install.setProgressState(100, CircularProgressButton.State.PROGRESS, false);
        } else {
            install.setProgressState(-1, CircularProgressButton.State.IDLE, false);
            install.setText(R.string.install);
            listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    installer.showScanResult(apk);
                }
            };
        }
        install.setOnClickListener(listener);
        // The checkbox reads from checkedStates, not from apk.isChecked().
        checkBox.setChecked(checkedStates.get(position));

        return view;
    }

}

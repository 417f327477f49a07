/*
 * Form for reporting an app using twelve reason checkboxes and free text. On OK the checked boxes
 * are turned into reason codes, the input is checked for content and for a network connection, a
 * loading dialog is shown, and ReportPresenter sends the report. The result comes back through
 * showCodeMessage, which closes the dialog and shows a toast, and finishes the activity on
 * success. The presenter and the title are both taken from the intent extras, so "app_name" is
 * expected there.
 */
package cn.dradaria.wear.ui.appdetail;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.dradaria.wear.AppContext;
import cn.dradaria.wear.R;
import cn.dradaria.wear.base.BaseFragmentActivity;
import cn.dradaria.wear.contract.app.ShareView;
import cn.dradaria.wear.h.detail.ReportPresenter;
import cn.dradaria.wear.utils.CommonUtils;
import cn.dradaria.wear.view.ToastUtils;
import cn.dradaria.wear.viewinterface.ToastView;

import java.util.ArrayList;

public class ReportActivity extends BaseFragmentActivity<ShareView> implements View.OnClickListener, ToastView {

    private CheckBox reason12Box;
    private CheckBox reason11Box;
    private CheckBox reason10Box;
    private CheckBox reason9Box;
    private CheckBox reason8Box;
    private CheckBox reason7Box;
    private CheckBox reason6Box;
    private CheckBox reason5Box;
    private CheckBox reason4Box;
    private CheckBox reason3Box;
    private CheckBox reason2Box;
    private CheckBox reason1Box;
    private EditText contentEdit;
    /**
     * Reused on every submit; collectSelectedReasons clears and refills it.
     */
    private ArrayList<Integer> selectedReasons;
    private Dialog loadingDialog;

    private void initPresenter() {
        presenter = new ReportPresenter(this, getIntent().getExtras());
        presenter.onAttach();
    }

    private void initViews() {
        ((TextView) findViewById(R.id.report_title)).setText(getIntent().getExtras().getString("app_name"));
        ((ImageView) findViewById(R.id.close)).setOnClickListener(this);
        ((View) findViewById(R.id.btn_ok)).setOnClickListener(this);
        contentEdit = (EditText) findViewById(R.id.et_content);
        reason12Box = (CheckBox) findViewById(R.id.rb_12);
        reason11Box = (CheckBox) findViewById(R.id.rb_11);
        reason10Box = (CheckBox) findViewById(R.id.rb_10);
        reason9Box = (CheckBox) findViewById(R.id.rb_9);
        reason8Box = (CheckBox) findViewById(R.id.rb_8);
        reason7Box = (CheckBox) findViewById(R.id.rb_7);
        reason6Box = (CheckBox) findViewById(R.id.rb_6);
        reason5Box = (CheckBox) findViewById(R.id.rb_5);
        reason4Box = (CheckBox) findViewById(R.id.rb_4);
        reason3Box = (CheckBox) findViewById(R.id.rb_3);
        reason2Box = (CheckBox) findViewById(R.id.rb_2);
        reason1Box = (CheckBox) findViewById(R.id.rb_1);
    }

    /**
     * Box numbers do not equal reason codes: boxes 1 to 4 give the odd codes 1, 3, 5, 7, boxes 5
     * to 8 give the even codes 2, 4, 6, 8, and boxes 9 to 12 give their own numbers. Codes are
     * added in box order, so checking boxes 2 and 5 gives [3, 2]. The same list instance is
     * returned each time.
     */
    private ArrayList<Integer> collectSelectedReasons() {
        if (selectedReasons == null) {
            selectedReasons = new ArrayList<>();
        } else {
            selectedReasons.clear();
        }
        if (reason1Box.isChecked()) {
            selectedReasons.add(1);
        }
        if (reason2Box.isChecked()) {
            selectedReasons.add(3);
        }
        if (reason3Box.isChecked()) {
            selectedReasons.add(5);
        }
        if (reason4Box.isChecked()) {
            selectedReasons.add(7);
        }
        if (reason5Box.isChecked()) {
            selectedReasons.add(2);
        }
        if (reason6Box.isChecked()) {
            selectedReasons.add(4);
        }
        if (reason7Box.isChecked()) {
            selectedReasons.add(6);
        }
        if (reason8Box.isChecked()) {
            selectedReasons.add(8);
        }
        if (reason9Box.isChecked()) {
            selectedReasons.add(9);
        }
        if (reason10Box.isChecked()) {
            selectedReasons.add(10);
        }
        if (reason11Box.isChecked()) {
            selectedReasons.add(11);
        }
        if (reason12Box.isChecked()) {
            selectedReasons.add(12);
        }
        return selectedReasons;
    }

    private void initLoadingDialog() {
        loadingDialog = new Dialog(this, R.style.dialog_fullscreen);
        loadingDialog.setContentView(R.layout.loadding_dialog);
    }

    /**
     * Only code 200 counts as success and closes the form; any other code leaves it open so the
     * user can try again.
     */
    @Override
    public void showCodeMessage(int code, String msg) {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        if (code == 200) {
            ToastUtils.showToastText(getString(R.string.report_suc), Toast.LENGTH_LONG);
            finish();
        } else {
            ToastUtils.showToastText(getString(R.string.report_fail), Toast.LENGTH_LONG);
        }

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_ok:
                String text = contentEdit.getText().toString();
                ArrayList<Integer> reasons = collectSelectedReasons();
                // A report is rejected only when it has no reason and no text; either one alone is
                // enough.
                if (reasons.size() < 1 && text.length() < 1) {
                    ToastUtils.showToastText(getString(R.string.string_jubao), Toast.LENGTH_LONG);
                    return;
                } else {
                    if (!CommonUtils.isNetworkAvailable(AppContext.getApplication())) {
                        ToastUtils.showToast(R.string.load_no_net, Toast.LENGTH_LONG);
                        return;
                    }
                    // The dialog is shown only if it is not already showing, but the presenter
                    // call still goes ahead.
                    if (loadingDialog != null && !loadingDialog.isShowing()) {
                        loadingDialog.show();
                    }
                    presenter.shareItems(this, text, reasons);
                }
                break;
            case R.id.close:
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report);
        setTitle(getString(R.string.report_title));
        initViews();
        initLoadingDialog();
        // The presenter is created last, after the views and the dialog it may touch through
        // showCodeMessage.
        initPresenter();
    }

    @Override
    protected void onDestroy() {
        // A dialog still showing is dismissed before the activity is destroyed, so its window does
        // not outlive the activity.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
        super.onDestroy();
    }
}

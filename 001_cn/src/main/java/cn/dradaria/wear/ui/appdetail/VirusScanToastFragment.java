/*
 * Dialog that shows three virus-scan result rows. newInstance stores the three raw state ints as
 * arguments; onCreateView reads them back, and each value goes through its own mapping to PASS,
 * FAIL or HIDE, which applyState turns into a green pass label, a red fail label or a hidden row.
 * showToast reuses a fragment already registered under its tag instead of adding a second one.
 */
package cn.dradaria.wear.ui.appdetail;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.dradaria.wear.R;
import cn.dradaria.wear.utils.NeoStoreLog;

public class VirusScanToastFragment extends DialogFragment implements View.OnClickListener {

  private ImageView closeButton;

  private View antiLayout;
  private TextView antiText;
  /**
   * Defaults of -1 map to HIDE in every mapping, but onCreateView overwrites them from the
   * arguments.
   */
  private int antiState = -1;

  private View jinshanLayout;
  private TextView jinshanText;

  private int jinshanState = -1;

  private View baiduLayout;

  private TextView baiduText;
  private int baiduState = 2;

  enum ScanState {
    PASS, FAIL, HIDE
  }

  /**
   * States 2 and 3 give PASS, states 1 and 4 to 7 give FAIL, and any other value, including 0 and
   * -1, hides the row.
   */
  private ScanState antiScanState() {
    switch (antiState) {
      case 1:
      case 4:
      case 5:
      case 6:
      case 7:
        return ScanState.FAIL;
      case 2:
      case 3:
        return ScanState.PASS;
    }
    return ScanState.HIDE;
  }

  /**
   * Only 2 (PASS) and 3 (FAIL) show this row; any other value hides it.
   */
  private ScanState jinshanScanState() {
    switch (jinshanState) {
      case 2:
        return ScanState.PASS;
      case 3:
        return ScanState.FAIL;
    }
    return ScanState.HIDE;
  }

  /**
   * Unlike the other two mappings, 0 means PASS here; 3 is FAIL and any other value, including the
   * default 2, hides the row.
   */
  private ScanState baiduScanState() {
    switch (baiduState) {
      case 0:
        return ScanState.PASS;
      case 3:
        return ScanState.FAIL;
    }
    return ScanState.HIDE;
  }

  public static VirusScanToastFragment newInstance(int antiState, int jinshanState, int baiduState) {
    final Bundle args = new Bundle();
    final VirusScanToastFragment fragment = new VirusScanToastFragment();
    args.putInt("anti", antiState);
    args.putInt("jinshan", jinshanState);
    args.putInt("baidu", baiduState);
    fragment.setArguments(args);
    return fragment;
  }

  /**
   * Three cases: no fragment under the tag creates and shows a new one; a fragment whose dialog is
   * showing is left alone; otherwise the existing fragment is shown again with its old arguments,
   * so the state values passed in this call are ignored.
   */
  public static void showToast(FragmentManager fm, int antiState, int jinshanState, int baiduState) {
    String tag = "VirusScanToastFragment";
    VirusScanToastFragment OneKeyItemFragment =
        (VirusScanToastFragment) fm.findFragmentByTag(tag);
    if (OneKeyItemFragment == null) {
      OneKeyItemFragment =
          newInstance(antiState, jinshanState, baiduState);
      OneKeyItemFragment.show(fm, tag);
      NeoStoreLog.debugWithTag("VirusScanToastFragment", "show one ");
      return;
    } else if (OneKeyItemFragment.getDialog() != null && OneKeyItemFragment.getDialog()
        .isShowing()) {
      NeoStoreLog.debugWithTag("VirusScanToastFragment", "has show");
      return;
    }
    NeoStoreLog.debugWithTag("VirusScanToastFragment", "show twice ");
    OneKeyItemFragment.show(fm, tag);
  }

  private void initViews(View view) {
    antiLayout = view.findViewById(R.id.layout_antian);
    antiText = (TextView) view.findViewById(R.id.tv_antian);
    jinshanLayout = view.findViewById(R.id.layout_jinshan);
    jinshanText = (TextView) view.findViewById(R.id.tv_jinshan);
    baiduLayout = view.findViewById(R.id.layout_baidu);
    baiduText = (TextView) view.findViewById(R.id.tv_baidu);
    closeButton = (ImageView) view.findViewById(R.id.iv_btn_close);

    closeButton.setOnClickListener(this);
    applyState(antiLayout, antiText, antiScanState());
    applyState(jinshanLayout, jinshanText, jinshanScanState());
    applyState(baiduLayout, baiduText, baiduScanState());
  }

  /**
   * A row is visible only for PASS or FAIL; HIDE sets it to GONE, so its text is left unchanged.
   */
  private void applyState(View layout, TextView textView, ScanState scanState) {
    switch (scanState) {
      case PASS:
        layout.setVisibility(View.VISIBLE);
        textView.setText(R.string.virus_scan_toast_pass);
        textView.setTextAppearance(textView.getContext(), R.style.TextStyle_12sp_green);
        break;
      case FAIL:
        layout.setVisibility(View.VISIBLE);
        textView.setText(R.string.virus_scan_toast_fail);
        textView.setTextAppearance(textView.getContext(), R.style.TextStyle_12sp_red);
        break;
      default:
        layout.setVisibility(View.GONE);
        break;
    }
  }

  @Override
  public int getTheme() {
    return R.style.DailySignDialogTheme;
  }

  @Override
  public void onAttach(Context activity) {
    super.onAttach(activity);

  }

  @Override
  public void onClick(View view) {
    if (view.getId() == R.id.iv_btn_close) {
      dismiss();
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {

    View mContentView =
        inflater.inflate(R.layout.fragment_virus_scan_toast, container, false);
    // Bundle.getInt returns 0 for a missing key, so a missing "baidu" argument would show as PASS.
    antiState = getArguments().getInt("anti");
    jinshanState = getArguments().getInt("jinshan");
    baiduState = getArguments().getInt("baidu");
    NeoStoreLog.verboseWithTag("robin",
        "mAntiState:" + antiState + ", mJinshanState:" + jinshanState + ", mBaiduState:"
            + baiduState);
    initViews(mContentView);

    return mContentView;
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();

  }

  /**
   * The fragment is removed first in a state-loss-tolerant commit before the normal show, and any
   * exception is caught and printed so a failed show does not crash the caller.
   */
  @Override
  public void show(FragmentManager manager, String tag) {
    try {
      FragmentTransaction ft = manager.beginTransaction();
      ft.remove(this).commitAllowingStateLoss();
      super.show(manager, tag);
    } catch (Exception e) {
      e.printStackTrace();
    }

  }
}

/*
 * Shows the user's AOD items in a selectable grid built by LocalBaseGridListFragment, with a
 * MyAodListPresenter doing the loading, importing and deleting. The view is built lazily:
 * onCreateView hands off to LazyViewLoader, which later calls createContent to build the grid,
 * create and register the presenter and start the first load. The single onClick action has two
 * roles. In action mode it confirms deleting the selection; otherwise it opens a file picker whose
 * result returns in onActivityResult and ends with a style choice for the import. A placeholder
 * item leading to system AOD settings is kept only when the page is opened from settings.
 */
package cn.dradaria.thememanager.ui.fragment;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.MessageQueue;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import cn.dradaria.thememanager.presenter.MyAodListPresenter;
import cn.dradaria.thememanager.ui.adapter.AodGridAdapter;
import cn.dradaria.thememanager.ui.adapter.SetBackedAdapter;
import cn.dradaria.thememanager.ui.adapter2.AodListAdapter;
import cn.dradaria.thememanager.ui.view.ProgressDialogHelper;
import cn.dradaria.thememanager.ui.viewinterface.SelectionView;
import cn.dradaria.thememanager.ui.view.EmptyErrorView;
import cn.dradaria.thememanager.util.BigDataReporter;
import cn.dradaria.thememanager.util.CommonUtil;
import cn.dradaria.thememanager.util.DialogUtil;
import cn.dradaria.thememanager.util.LazyViewLoader;
import cn.dradaria.thememanager.util.ThemeLog;
import cn.dradaria.thememanager.util.ToastUtils;
import cn.dradaria.fitapp.utils.SystemUtils;
import cn.dradaria.wear.R;

import java.io.File;

public class MyAodListFragment extends LocalBaseGridListFragment<MyAodListPresenter>
    implements LazyViewLoader.ViewProvider, SelectionView {

  private boolean isFromSetting = false;
  private ProgressDialogHelper importingDialog;

  /**
   * The count in the message is taken from the selection when the dialog opens. On confirm, the
   * selection is read again and passed to the presenter, then action mode ends. A null adapter or
   * selection only logs.
   */
  private void createDeleteDialog() {
    if (null != gridAdapter && null != gridAdapter.getSelectedItems()) {
      int amount = gridAdapter.getSelectedItems().size();
      Resources resources = hostContext.getResources();
      String message = String.format(resources.getString(R.string.delete_amount_things), amount,
          resources.getString(R.string.delete_type_aod));
      DialogUtil.showOkDialog(getActivity(), message, new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {
          ThemeLog.debug("MyAodListFragment", "delete aod !!!!");
          presenter.deleteSelected(gridAdapter.getSelectedItems());
          finishActionMode();
        }
      });
    } else {
      ThemeLog.infoAlways("MyAodListFragment",
          "createDeleteDialog mGridAdapter is null.");
    }
  }

  private void showImportingDialog() {
    // The dialog is built once and reused. The user cannot dismiss it, so only
    // dismissImportingDialog closes it.
    if (importingDialog == null) {
      importingDialog = new ProgressDialogHelper(getActivity());
      importingDialog.setMessage(getResources().getString(R.string.importing));
      importingDialog.setCancelable(false);
      importingDialog.setCanceledOnTouchOutside(false);
    }
    importingDialog.show();
  }

  private void dismissImportingDialog() {
    if (importingDialog != null && importingDialog.isShowing()) {
      importingDialog.dismiss();
      // Clearing the reference after dismissing means the next import builds a new dialog.
      importingDialog = null;
    }
  }

  public static MyAodListFragment newInstance(boolean isFromSetting) {
    MyAodListFragment instance = new MyAodListFragment();
    Bundle args = new Bundle();
    args.putBoolean("isFromSetting", isFromSetting);
    instance.setArguments(args);
    return instance;
  }

  @Override
  public void onImportSuccess() {
    dismissImportingDialog();
  }

  public void showFileChooser() {
    // Asks for any openable content. If a particular file-manager package is installed, the intent
    // is pinned to its category activity; otherwise the system resolves it.
    Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
    intent.addCategory(Intent.CATEGORY_OPENABLE);
    if (SystemUtils.isPackageInstalled(getActivity(), "cn.dradaria.myfile")) {
      intent.setClassName("cn.dradaria.myfile", "cn.dradaria.myfile.CategoryActivity");
    } else {
      ThemeLog.infoAlways("MyAodListFragment",
          "showFileChooser  cn.dradaria.myfile is not exist!");
    }
    try {
      ThemeLog.debug("MyAodListFragment",
          "showFileChooser  startActivityForResult cn.dradaria.myfile");
      // Request code 100 is the one onActivityResult checks for. If no activity can handle the
      // intent, a toast is shown instead.
      startActivityForResult(
          Intent.createChooser(intent, getActivity().getString(R.string.choose_theme_file)),
          100);
    } catch (ActivityNotFoundException ex) {
      ToastUtils.showToast(R.string.can_not_find_filemanager);
    }
  }

  public void openNegativeAodSettings() {
    Intent intent = new Intent();
    intent.setClassName("com.android.settings", "com.android.settings.Settings$NegativeAodActivity");
    // setFlags replaces all flags with CLEAR_TASK. The entrance click is reported after the
    // activity is started.
    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
    startActivity(intent);

    BigDataReporter.reportSystemAodEntranceClick();
  }

  @Override
  protected boolean hasExtraSpacing() {
    return true;
  }

  @Override
  protected boolean isLocalGrid() {
    return false;
  }

  @Override
  protected void onItemClicked(AdapterView<?> parent, View view, int position, long id) {
    // The placeholder row opens system settings instead of a detail page; every other position
    // goes to the presenter.
    if (((AodListAdapter) gridAdapter.getDataSource()).isAodPlaceholder(position)) {
      openNegativeAodSettings();
      return;
    }

    presenter.openDetail(position);
  }

  @Override
  public void setAodAdapter(AodListAdapter dataSource) {
    // The placeholder is hidden unless the page was opened from settings. registerWithActivity
    // runs after the data source is set.
    if (!isFromSetting) {
      dataSource.hidePlaceholder();
    }
    gridAdapter.setDataSource(dataSource);
    registerWithActivity();
  }

  @Override
  public void showImportError(int code) {
    dismissImportingDialog();
    ToastUtils.showToast(R.string.import_fail);
  }

  @Override
  protected void onUnselectableItem(int position) {
    // A toast is shown only when the unselectable item is the current file; other unselectable
    // items are ignored silently.
    if (((AodListAdapter) gridAdapter.getDataSource()).isCurrentFile(position)) {
      ToastUtils.showToast(R.string.cannot_choose_using_aod);
    }
  }

  @Override
  protected void onPullRefresh() {
    // Shows the loading state, then reloads. createContent also uses this for the first load.
    showLoading();
    presenter.loadData();
  }

  @Override
  protected SetBackedAdapter createAdapter() {
    return new AodGridAdapter(getActivity());
  }

  @Override
  public void showLoading() {
    emptyView.setState(EmptyErrorView.LOADING);
  }

  @Override
  public void hideLoading() {
    ThemeLog.debug("MyAodListFragment", "onLoadSuccess");
  }

  @Override
  public void showEmpty() {
    ThemeLog.debug("MyAodListFragment", "onLoadError");
    emptyView.setState(5);
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    ThemeLog.debug("MyAodListFragment",
        "onActivityResult  requestCode: " + requestCode + ", resultCode: " + resultCode);
    // Only successful results that carry data are handled; anything else is logged. super is
    // called in every case.
    if ((resultCode == Activity.RESULT_OK) && (null != data)) {
      if (requestCode == 100) {
        Uri uri = data.getData();
        final String filePath =
            CommonUtil.getImportFilePath(getActivity().getApplicationContext(), uri);
        // The path resolved from the returned URI must be non-empty and point to an existing file
        // before any style is offered.
        if (!TextUtils.isEmpty(filePath) && new File(filePath).exists()) {
          FragmentActivity activity = getActivity();
          // The five labels map by index to style codes 1 to 5, so picking the third label imports
          // with style 3. Cancelling imports nothing.
          final String[] items = {"动态", "静态", "文字", "模拟时钟", "数字时钟"};
          final int[] styles = {1, 2, 3, 4, 5};
          DialogUtil.showItemsDialog(activity, items, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
              presenter.importLocalAod(filePath, styles[which]);
            }
          }, R.string.cancel, null);
        } else {
          ThemeLog.infoAlways("MyAodListFragment",
              "onActivityResult filePath is empty or file is not exist");
        }
      }
    } else {
      ThemeLog.infoAlways("MyAodListFragment",
          "onActivityResult error resultCode: " + resultCode);
    }
    super.onActivityResult(requestCode, resultCode, data);
  }

  @Override
  public void onClick(View v) {
    if (inActionMode) {
      createDeleteDialog();
    } else {
      showFileChooser();
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    if (getArguments() != null) {
      isFromSetting = getArguments().getBoolean("isFromSetting");
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    // LazyViewLoader is given this as the ViewProvider and later calls createContent. presenter
    // stays null until then, which is why onDestroyView checks it.
    return new LazyViewLoader().createView(getContext(), inflater, container,
        savedInstanceState, this);
  }

  @Override
  public View createContent(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    // The base grid is built first so that the presenter's callbacks find the empty view and
    // adapter in place.
    View root = super.onCreateView(inflater, container, savedInstanceState);
    presenter = new MyAodListPresenter(getActivity(), this);
    presenter.register();
    onPullRefresh();
    return root;
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    if (presenter != null) {
      presenter.unregister();
    }
  }

  @Override
  public void onResume() {
    super.onResume();
    // The handler runs loadUsingAod once, when the main queue next goes idle; returning false
    // removes it. A new handler is added on every resume.
    Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {

      @Override
      public boolean queueIdle() {
        presenter.loadUsingAod();
        return false;
      }
    });
  }

  @Override
  public void showDownloadError() {
    presenter.loadData();
    if (!inActionMode) {
      finishActionMode();
    }
  }

  @Override
  public void refreshList() {
    // Redraws the grid from its current data source without replacing it.
    gridAdapter.notifyDataSetChanged();
  }

  @Override
  public void onDeleteSuccess() {
    ToastUtils.showToast(R.string.delete_res_success);
  }

  @Override
  public void onDeleteError() {
    ToastUtils.showToast(R.string.delete_res_error);
  }

  @Override
  public void showImportProgress() {
    // The dialog stays up until onImportSuccess or showImportError dismisses it.
    showImportingDialog();
  }
}

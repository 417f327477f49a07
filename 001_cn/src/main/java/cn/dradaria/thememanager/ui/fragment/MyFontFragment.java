package cn.dradaria.thememanager.ui.fragment;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Looper;
import android.os.MessageQueue;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import cn.dradaria.thememanager.presenter.FontPresenter;
import cn.dradaria.thememanager.presenter.SearchResultPresenter;
import cn.dradaria.thememanager.ui.adapter.LocalFontGridAdapter;
import cn.dradaria.thememanager.ui.adapter.SetBackedAdapter;
import cn.dradaria.thememanager.ui.adapter2.FontListAdapter;
import cn.dradaria.thememanager.ui.view.ProgressDialogHelper;
import cn.dradaria.thememanager.ui.viewinterface.TabView;
import cn.dradaria.thememanager.ui.view.EmptyErrorView;
import cn.dradaria.thememanager.util.CommonUtil;
import cn.dradaria.thememanager.util.DialogUtil;
import cn.dradaria.thememanager.util.LazyViewLoader;
import cn.dradaria.thememanager.util.ThemeLog;
import cn.dradaria.thememanager.util.ToastUtils;
import cn.dradaria.wear.R;

import java.io.File;

import org.simple.eventbus.EventBus;

/**
 * "My fonts" tab of MyThemeFromSettingActivity: the downloaded, downloading and imported fonts
 * from FontPresenter, opened on a tap, imported from a file through the bottom button and deleted
 * in action mode, as MyThemeFragment does for themes (whose one-key update bar also updates fonts).
 */
public class MyFontFragment extends LocalBaseGridListFragment<SearchResultPresenter>
        implements LazyViewLoader.ViewProvider, TabView {
    private static final String TAG = "MyFontFragment";

    private static final int REQUEST_IMPORT_FONT = 101;

    private ProgressDialogHelper importingDialog;
    private boolean importing = false;

    /**
     * List page type 3 labels the bottom button as the font import.
     */
    public static MyFontFragment newInstance() {
        MyFontFragment fragment = new MyFontFragment();
        Bundle args = new Bundle();
        args.putInt("list_page_type", 3);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new LazyViewLoader().createView(getContext(), inflater, container, savedInstanceState, this);
    }

    @Override
    public View createContent(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View content = super.onCreateView(inflater, container, savedInstanceState);
        presenter = new FontPresenter(getActivity(), this);
        presenter.register();
        onPullRefresh();
        return content;
    }

    @Override
    public String getPageName() {
        return MyFontFragment.class.getSimpleName();
    }

    @Override
    protected boolean isLocalGrid() {
        return true;
    }

    @Override
    protected boolean isDenseLayout() {
        return true;
    }

    @Override
    protected SetBackedAdapter createAdapter() {
        return new LocalFontGridAdapter(getActivity());
    }

    /**
     * FontPresenter.hideLoading shows the loading state and reads both lists again.
     */
    @Override
    protected void onPullRefresh() {
        finishActionMode();
        presenter.hideLoading();
    }

    @Override
    protected void onItemClicked(AdapterView<?> parent, View view, int position, long id) {
        presenter.onItemClick(parent, view, position, id);
    }

    @Override
    protected void onUnselectableItem(int position) {
        ToastUtils.showToast(R.string.cannot_delete_system_and_using_font);
    }

    /**
     * Outside action mode the bottom button imports a font; inside it, it deletes the selection.
     */
    @Override
    public void onClick(View view) {
        if (!inActionMode) {
            showFileChooser();
        } else {
            showDeleteDialog();
        }
    }

    private void showFileChooser() {
        Intent target = new Intent(Intent.ACTION_GET_CONTENT);
        target.setType("*/*");
        target.addCategory(Intent.CATEGORY_OPENABLE);
        try {
            startActivityForResult(Intent.createChooser(target, getString(R.string.choose_font_file)),
                    REQUEST_IMPORT_FONT);
        } catch (ActivityNotFoundException e) {
            ToastUtils.showToast(R.string.can_not_find_filemanager);
        }
    }

    /**
     * FontPresenter.onSearch imports the font file at the path.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_IMPORT_FONT && resultCode == Activity.RESULT_OK && data != null
                && !importing) {
            String path = CommonUtil.getImportFilePath(getActivity().getApplicationContext(), data.getData());
            if (!TextUtils.isEmpty(path) && new File(path).exists()) {
                importing = true;
                presenter.onSearch(path);
            } else {
                ThemeLog.infoAlways(TAG, "onActivityResult file is missing: " + path);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * FontPresenter.onFilterChanged deletes the selected fonts.
     */
    private void showDeleteDialog() {
        int count = gridAdapter.getSelectedItems().size();
        Resources r = hostContext.getResources();
        String message = String.format(r.getString(R.string.delete_amount_things), count,
                r.getString(R.string.delete_type_font));
        DialogUtil.showOkDialog(getActivity(), message, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                presenter.onFilterChanged(gridAdapter.getSelectedItems());
                finishActionMode();
                EventBus.getDefault().post(new Object(), "MyThemeAcitity_ExitActionMode");
            }
        });
    }

    /**
     * FontPresenter.loadFirstPage and loadNextPage ask for the font in use (its flag and its id).
     */
    @Override
    public void onResume() {
        super.onResume();
        Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
            @Override
            public boolean queueIdle() {
                if (presenter != null) {
                    presenter.loadFirstPage();
                    presenter.loadNextPage();
                }
                return false;
            }
        });
    }

    @Override
    public void onDestroyView() {
        if (presenter != null) {
            presenter.unregister();
        }
        importing = false;
        dismissImportingDialog();
        super.onDestroyView();
    }

    @Override
    public void setAdapter(FontListAdapter adapter) {
        gridAdapter.setDataSource(adapter);
        registerWithActivity();
    }

    @Override
    public void notifyDataSetChanged() {
        gridAdapter.notifyDataSetChanged();
    }

    /**
     * FontPresenter.showLoading reads both lists again without the loading state.
     */
    @Override
    public void showDownloadError() {
        if (!inActionMode) {
            presenter.showLoading();
        }
    }

    @Override
    public void showDeleteSuccess(int count) {
        showDownloadError();
    }

    @Override
    public void showImportProgress() {
        if (importingDialog == null) {
            importingDialog = new ProgressDialogHelper(getActivity());
            importingDialog.setMessage(getString(R.string.importing));
            importingDialog.setIndeterminate(false);
            importingDialog.setCancelable(false);
        }
        importingDialog.show();
    }

    @Override
    public void showImportSuccess() {
        importing = false;
        dismissImportingDialog();
    }

    /**
     * The codes are LocalFileManager's and FontPresenter's, as for a theme import.
     */
    @Override
    public void showImportError(int errorCode) {
        ThemeLog.infoAlways(TAG, "showImportError errorCode: " + errorCode);
        importing = false;
        dismissImportingDialog();
        int message = R.string.load_from_sdcard_fail;
        if (9 == errorCode) {
            message = R.string.load_fail_over_size;
        } else if (5 == errorCode) {
            message = R.string.load_fail_not_storage;
        }
        ToastUtils.showToast(message);
    }

    private void dismissImportingDialog() {
        if (importingDialog != null && importingDialog.isShowing()) {
            importingDialog.dismiss();
        }
        importingDialog = null;
    }

    @Override
    public void showLoading() {
        emptyView.setState(EmptyErrorView.LOADING);
    }

    @Override
    public void hideLoading() {
    }

    @Override
    public void showEmpty() {
        emptyView.setState(5);
    }
}

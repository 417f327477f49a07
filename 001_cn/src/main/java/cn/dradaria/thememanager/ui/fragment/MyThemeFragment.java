/*
 * Shows the user's installed themes in a grid and drives two actions: importing a theme file
 * picked through a file chooser, and a one-key update bar for themes and fonts. onCreateView
 * passes this fragment to LazyViewLoader as its ViewProvider, and createContent, the ViewProvider
 * method, builds the grid, creates and registers the presenter and EventBus, then triggers the
 * first load. The presenter reports back through PagerView callbacks such as showUpdateCounts,
 * showImporting and showError. statusBarState is shared between those callbacks and onClick, which
 * reads it to choose between update, pause and resume, and onDestroyView undoes the registrations
 * made in createContent.
 */
package cn.dradaria.thememanager.ui.fragment;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.MessageQueue;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

import cn.dradaria.thememanager.presenter.MyThemePresenter;
import cn.dradaria.thememanager.presenter.ThemePresenter;
import cn.dradaria.thememanager.ui.adapter.SetBackedAdapter;
import cn.dradaria.thememanager.ui.adapter.ThemeGridAdapter;
import cn.dradaria.thememanager.ui.view.ProgressDialogHelper;
import cn.dradaria.thememanager.ui.viewinterface.PagerView;
import cn.dradaria.thememanager.ui.view.EmptyErrorView;
import cn.dradaria.thememanager.util.CommonUtil;
import cn.dradaria.thememanager.util.DialogUtil;
import cn.dradaria.thememanager.util.FastClickHelper;
import cn.dradaria.thememanager.util.LazyViewLoader;
import cn.dradaria.thememanager.util.NetworkUtils;
import cn.dradaria.thememanager.util.RepeatClickGuard;
import cn.dradaria.thememanager.util.StatisticsHelper;
import cn.dradaria.thememanager.util.ThemeLog;
import cn.dradaria.thememanager.util.ToastUtils;
import cn.dradaria.wear.R;

import java.io.File;

import org.simple.eventbus.EventBus;

public class MyThemeFragment extends LocalBaseGridListFragment<ThemePresenter> implements LazyViewLoader.ViewProvider,
        PagerView {
    private static final String TAG = "MyThemeFragment";

    /**
     * Request code that ties the chooser started in showFileChooser to the branch in
     * onActivityResult that imports the picked file.
     */
    private static final int REQUEST_IMPORT_THEME = 100;

    // One-key update status bar states
    private static final int STATE_WAITE_UPDATE = 300;
    private static final int STATE_PAUSED_UPDATE = 302;
    private static final int STATE_NOT_CONNECT_TO_SERVER = 307;
    private static final int STATE_UNDERGOING_UPDATE = 308;

    /**
     * Created on first use by showImportingDialog and set back to null once dismissed, so the next
     * import builds a fresh dialog.
     */
    private ProgressDialogHelper loadingDialog;
    /**
     * True from the moment onActivityResult accepts a file until the presenter reports success or
     * error, or the path turns out invalid; while it is set, further picked files are ignored.
     */
    private boolean importing = false;
    /**
     * Current one-key update state, one of the STATE_ constants; onClick reads it to pick update,
     * pause or resume, while showUpdateCounts and setStatusBarState write it.
     */
    private int statusBarState = STATE_WAITE_UPDATE;
    private ImageView dotImageView;
    private AnimationDrawable dotAnimation;
    /**
     * Marked whenever a full update starts; showUpdateCounts drops count reports while this
     * reports a fast click, so a report arriving right after the start is not applied over the
     * updating state.
     */
    private FastClickHelper clickGuard;
    /**
     * Guards onClick against repeated taps, for every view that reaches it.
     */
    private RepeatClickGuard fastClickChecker;

    /**
     * The fragment itself is the listener, so taps land in onClick, which tells the update button
     * apart by identity.
     */
    private void bindClickListeners() {
        oneKeyUpdateButton.setOnClickListener(this);
    }

    /**
     * Hands the adapter's current selection to the presenter; the OK handler of the delete dialog
     * is the caller.
     */
    private void deleteSelected() {
        presenter.deleteSelectedThemes(gridAdapter.getSelectedItems());
    }

    @Override
    public void showImporting() {
        ThemeLog.debug(TAG, "onImportStarted");
        showImportingDialog();
    }

    @Override
    public void showImportSuccess() {
        // Clears the importing flag so the next picked file is accepted, then closes the progress
        // dialog.
        ThemeLog.debug(TAG, "onImportCompleted");
        importing = false;
        dismissImportingDialog();
    }

    /**
     * Ends the import the same way as success, then toasts a message chosen from the error code:
     * 9, 5 and 3 each select their own string, and any other code keeps the generic
     * load-from-sdcard failure text.
     */
    @Override
    public void showError(int errorCode) {
        ThemeLog.infoAlways(TAG, "onImportError errorCode: " + errorCode);
        importing = false;
        dismissImportingDialog();
        int message = R.string.load_from_sdcard_fail;
        if (9 == errorCode) {
            message = R.string.load_fail_over_size;
        } else if (5 == errorCode) {
            message = R.string.load_fail_not_storage;
        } else if (3 == errorCode) {
            message = R.string.load_fail_invalid_theme;
        }

        ToastUtils.showToast(message);
    }

    /**
     * Builds the dialog only when none exists, so repeated calls reuse it; it is not cancelable,
     * so it goes away only through dismissImportingDialog.
     */
    private void showImportingDialog() {
        if (null == loadingDialog) {
            loadingDialog = new ProgressDialogHelper(getActivity());
            loadingDialog.setMessage(getResources().getString(R.string.importing));
            loadingDialog.setIndeterminate(false);
            loadingDialog.setCancelable(false);
        }
        loadingDialog.show();
    }

    /**
     * Dismisses and drops the dialog only when it is showing; a dialog that exists but is not
     * showing stays referenced and is reused by the next showImportingDialog.
     */
    private void dismissImportingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    // Asks for confirmation before deleting the selected themes
    private void showDeleteDialog() {
        // A null adapter or selection only logs. With 3 selected themes the message is
        // delete_amount_things formatted with 3 and the theme type word.
        if (gridAdapter != null && gridAdapter.getSelectedItems() != null) {
            int count = gridAdapter.getSelectedItems().size();

            Resources r = hostContext.getResources();
            String message = String.format(r.getString(R.string.delete_amount_things), count,
                    r.getString(R.string.delete_type_theme));
            DialogUtil.showOkDialog(getActivity(), message, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ThemeLog.verbose(TAG, "delete theme !!!!");
                    dialog.dismiss();
                    deleteSelected();
                    finishActionMode();
                    // Posts an empty payload under this tag string, so subscribers match on the
                    // tag alone.
                    EventBus.getDefault().post(new Object(), "MyThemeAcitity_ExitActionMode");
                }
            });
        } else {
            ThemeLog.infoAlways(TAG, "createDeleteDialog mGridAdapter is null.");
        }
    }

    /**
     * Moves the update bar up by its own height and brings the grid back to translation 0, both
     * over 500 ms; showUpdateCounts uses it only when no update is pending, running or paused.
     */
    private void showUpdateBar() {
        float dstY = -oneKeyUpdateLayout.getHeight();
        ObjectAnimator oneKeyUpdateAnim = ObjectAnimator.ofFloat(oneKeyUpdateLayout, "translationY", dstY);
        oneKeyUpdateAnim.setDuration(500).start();

        float dstY2 = 0;
        ObjectAnimator pullToRefreshViewAnim = ObjectAnimator.ofFloat(refreshGridView, "translationY", dstY2);
        pullToRefreshViewAnim.setDuration(500).start();
    }

    /**
     * Reverse of showUpdateBar: the bar returns to translation 0 and the grid moves down by the
     * bar's height, over the same 500 ms.
     */
    private void hideUpdateBar() {
        float dstY = 0;
        ObjectAnimator oneKeyUpdateAnim = ObjectAnimator.ofFloat(oneKeyUpdateLayout, "translationY", dstY);
        oneKeyUpdateAnim.setDuration(500).start();

        float dstY2 = oneKeyUpdateLayout.getHeight();
        ObjectAnimator pullToRefreshViewAnim = ObjectAnimator.ofFloat(refreshGridView, "translationY", dstY2);
        pullToRefreshViewAnim.setDuration(500).start();
    }

    /**
     * Sets the info text, shows the dot image and runs its frame animation; dotImageView is used
     * without a null check, so initDotView must have run first.
     */
    private void showUpdatingDot() {
        oneKeyUpdateInfo.setText(R.string.resource_updating_dot0);
        dotImageView.setVisibility(View.VISIBLE);
        if (dotAnimation != null && !dotAnimation.isRunning()) {
            dotAnimation.start();
        }
    }

    private void hideUpdatingDot() {
        // Null-checked because onDestroyView also calls this, possibly before initDotView has set
        // the view.
        if (dotImageView != null) {
            dotImageView.setVisibility(View.INVISIBLE);
        }
        if (dotAnimation != null && dotAnimation.isRunning()) {
            dotAnimation.stop();
        }
    }

    /**
     * The image's drawable is cast to AnimationDrawable, so the layout must give it one. The bar
     * is made visible but starts shifted up by the nt_34_dp dimension until a count report
     * animates it.
     */
    private void initDotView(View parent) {
        dotImageView = (ImageView) parent.findViewById(R.id.dotImageView);
        dotAnimation = (AnimationDrawable) dotImageView.getDrawable();

        oneKeyUpdateLayout.setVisibility(View.VISIBLE);
        oneKeyUpdateLayout.setTranslationY(-getResources().getDimension(R.dimen.nt_34_dp));
    }

    /**
     * Asks PackageManager for the application info; NameNotFoundException means the package is
     * unknown. The flags also match packages that were uninstalled but kept their data. A null or
     * empty name returns false without a lookup.
     */
    private boolean isPackageInstalled(final String pkgName) {
        if (TextUtils.isEmpty(pkgName)) {
            return false;
        }

        try {
            getActivity().getPackageManager().getApplicationInfo(pkgName,
                    PackageManager.GET_UNINSTALLED_PACKAGES | PackageManager.MATCH_UNINSTALLED_PACKAGES);
            return true;
        } catch (final PackageManager.NameNotFoundException ignored) {
            return false;
        }
    }

    /**
     * Returns a new instance of this fragment.
     */
    public static MyThemeFragment newInstance() {
        return new MyThemeFragment();

    }

    /*
     * Opens a file chooser to pick a theme file to import.
     */
    public void showFileChooser() {
        // GET_CONTENT with CATEGORY_OPENABLE asks for a file that can be opened as a stream. When
        // the file manager package named here is present, the intent is pinned to its
        // CategoryActivity; otherwise any handler may answer. The picked file comes back in
        // onActivityResult under REQUEST_IMPORT_THEME.
        Intent target = new Intent("android.intent.action.GET_CONTENT");
        target.addCategory(Intent.CATEGORY_OPENABLE);

        if (isPackageInstalled("cn.dradaria.myfile")) {
            target.setClassName("cn.dradaria.myfile", "cn.dradaria.myfile.CategoryActivity");
        } else {
            ThemeLog.infoAlways(TAG, "showFileChooser  cn.dradaria.myfile is not exist!");
        }

        try {
            ThemeLog.info(TAG, "showFileChooser  startActivityForResult cn.dradaria.myfile");
            startActivityForResult(Intent.createChooser(target, getActivity().getString(R.string.choose_theme_file)),
                    REQUEST_IMPORT_THEME);
        } catch (ActivityNotFoundException e) {
            ToastUtils.showToast(R.string.can_not_find_filemanager);
        }
    }

    public void showLoadMoreToast() {
        ToastUtils.showToast(R.string.load_more_toast);
    }

    @Override
    public void showUpdateCounts(int updateThemeCount, int updateFontCount, int downloadingTaskFromUpdate,
            int pauseTaskFromUpdate) {
        // Reports can arrive after the fragment is detached; getString below needs an attached
        // Activity, so such a report is dropped.
        if ((getActivity() == null)) {
            ThemeLog.warnAlways(TAG, "onUpdateResourcesChange while Fragment " + this + " not attached to Activity");
            return;
        }

        StringBuffer updateNotice = new StringBuffer();
        // Example: 2 themes and 1 font give totalCount 3 and the text 2, themes label, 1, fonts
        // label, be-update label; 0 themes and 1 font leaves out the theme part.
        int totalCount = updateThemeCount + updateFontCount;

        ThemeLog.debug(TAG, "updateThemeCount:" + updateThemeCount + ",updateFontCount:" + updateFontCount
                + ",downloadingTaskFromUpdate:" + downloadingTaskFromUpdate + ",pauseTaskFromUpdate:" + pauseTaskFromUpdate);

        if (clickGuard.isFastClick()) {
            ThemeLog.infoAlways(TAG, "too quick PairedFastClick");
            return;
        }

        // Cases are tried in order: pending updates win over running downloads, which win over
        // paused ones. When none matches, the state becomes STATE_NOT_CONNECT_TO_SERVER and the
        // bar is moved with showUpdateBar.
        if (totalCount != 0) {
            statusBarState = STATE_WAITE_UPDATE;
            hideUpdateBar();

            if (updateThemeCount != 0) {
                updateNotice.append(updateThemeCount);
                updateNotice.append(getString(R.string.one_key_update_themes));
            }

            if (updateFontCount != 0) {
                updateNotice.append(updateFontCount);
                updateNotice.append(getString(R.string.one_key_update_fonts));
            }
            updateNotice.append(getString(R.string.one_key_update_be_update));
            hideUpdatingDot();
            oneKeyUpdateInfo.setText(updateNotice.toString());
            oneKeyUpdateButton.setText(R.string.one_key_update_start);
        } else if (downloadingTaskFromUpdate != 0) {
            statusBarState = STATE_UNDERGOING_UPDATE;
            hideUpdateBar();
            showUpdatingDot();
            oneKeyUpdateButton.setText(R.string.one_key_update_pause);
        } else if (pauseTaskFromUpdate != 0) {
            statusBarState = STATE_PAUSED_UPDATE;
            hideUpdateBar();
            hideUpdatingDot();
            oneKeyUpdateInfo.setText(R.string.resource_update_not_complete);
            oneKeyUpdateButton.setText(R.string.one_key_update_resume);
        } else {
            statusBarState = STATE_NOT_CONNECT_TO_SERVER;
            showUpdateBar();
        }
    }

    @Override
    protected void onItemClicked(AdapterView<?> parent, View view, int position, long id) {
        presenter.onItemClick(parent, view, position, id);
    }

    @Override
    public void setAdapter(cn.dradaria.thememanager.ui.adapter2.ThemeGridAdapter theme) {
        gridAdapter.setDataSource(theme);
        registerWithActivity();
    }

    /**
     * Runs the base grid setup first, then creates the click guards and the presenter before
     * onPullRefresh, which calls into the presenter. The presenter and EventBus registrations made
     * here are undone in onDestroyView.
     */
    @Override
    public View createContent(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View content = super.onCreateView(inflater, container, savedInstanceState);

        fastClickChecker = new RepeatClickGuard();
        clickGuard = new FastClickHelper();
        presenter = new MyThemePresenter(getActivity(), this);
        presenter.register();
        EventBus.getDefault().register(this);
        initDotView(content);
        onPullRefresh();
        bindClickListeners();
        return content;
    }

    @Override
    public String getPageName() {
        return MyRingFragment.class.getSimpleName();
    }

    @Override
    public void showDeletedCount(final int sid) {
        notifyDownloadStatusChanged();
    }

    /**
     * The data source is cast to the adapter2 ThemeGridAdapter, so it must be of that type. A
     * theme in use is reported before the live-type check; a position matching neither gets no
     * toast.
     */
    @Override
    protected void onUnselectableItem(final int position) {
        int reasonId;
        if (((cn.dradaria.thememanager.ui.adapter2.ThemeGridAdapter) gridAdapter.getDataSource()).isUsing(position)) {
            reasonId = R.string.cannot_delete_using_theme;
        } else if (((cn.dradaria.thememanager.ui.adapter2.ThemeGridAdapter) gridAdapter.getDataSource()).isLiveType(position)) {
            reasonId = R.string.cannot_delete_system_theme;
        } else {
            return;
        }
        ToastUtils.showToast(reasonId);
    }

    @Override
    protected boolean hasHorizontalSpacing() {
        return true;
    }

    @Override
    protected boolean isLocalGrid() {
        return true;
    }

    @Override
    protected void onPullRefresh() {
        finishActionMode();
        presenter.reloadAll();
    }

    @Override
    protected SetBackedAdapter createAdapter() {
        return new ThemeGridAdapter(getActivity());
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

    /**
     * downloadTag is the state at the time of the tap. On confirmation STATE_WAITE_UPDATE starts a
     * full update and marks clickGuard, as onClick does; STATE_PAUSED_UPDATE resumes; any other
     * tag only closes the dialog.
     */
    public void showConfirmDownloadDialog(final int downloadTag) {
        ThemeLog.debug(TAG, "showConfirmDownloadDialog");
        DialogUtil.showMobileNetDialog(getActivity(), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (downloadTag == STATE_WAITE_UPDATE) {
                    clickGuard.markClick();
                    setStatusBarState(STATE_UNDERGOING_UPDATE);
                    presenter.updateAll();
                } else if (downloadTag == STATE_PAUSED_UPDATE) {
                    setStatusBarState(STATE_UNDERGOING_UPDATE);
                    presenter.resumeAll();
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        ThemeLog.debug(TAG, "onActivityResult  requestCode: " + requestCode + ", resultCode: " + resultCode);

        // A cancelled pick or missing data still reaches the base class before returning.
        if (resultCode != Activity.RESULT_OK || data == null) {
            ThemeLog.infoAlways(TAG, "onActivityResult error resultCode: " + resultCode);

            super.onActivityResult(requestCode, resultCode, data);
            return;
        }

        switch (requestCode) {
        case REQUEST_IMPORT_THEME:
            // A second result while an import runs is dropped, so at most one import is in flight.
            if (importing) {
                ThemeLog.infoAlways(TAG, "onActivityResult mImportingFlag = true");
                return;
            }
            importing = true;
            Uri uri = data.getData();
            // The Uri is resolved to a file path; an empty path or a missing file clears the flag
            // at once, because no presenter callback will follow.
            String pathName = CommonUtil.getImportFilePath(getActivity().getApplicationContext(), uri);

            if (!TextUtils.isEmpty(pathName) && new File(pathName).exists()) {
                presenter.importLocalTheme(pathName);
            } else {
                ThemeLog.infoAlways(TAG, "onActivityResult filePath is empty or file is not exist");
                importing = false;
            }

            break;
        default:
            break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Stores any state, but only STATE_UNDERGOING_UPDATE and STATE_PAUSED_UPDATE change the bar;
     * other states leave the text, button and dot as they are.
     */
    public void setStatusBarState(int state) {
        statusBarState = state;
        ThemeLog.info(TAG, "onStatusBarChange state:" + statusBarState);
        switch (state) {
        case STATE_UNDERGOING_UPDATE:
            showUpdatingDot();
            oneKeyUpdateButton.setText(R.string.one_key_update_pause);
            break;
        case STATE_PAUSED_UPDATE:
            hideUpdatingDot();
            oneKeyUpdateInfo.setText(R.string.resource_update_not_complete);
            oneKeyUpdateButton.setText(R.string.one_key_update_resume);
            break;
        default:
            break;
        }
    }

    @Override
    public void onClick(View view) {
        if (fastClickChecker.isRepeatClick()) {
            ThemeLog.debug(TAG, "onClick: is X FastClick");
            return;
        }
        if (view == oneKeyUpdateButton) {
            // 网络异常,获取没有网络提示界面
            ThemeLog.debug(TAG, "onClick mStatusBarState:" + statusBarState);

            // Order matters: without a network only a toast is shown; a running update is paused
            // even when isMobileDownloadBlocked reports true; otherwise that check asks for
            // confirmation with the current state as tag; only then are start and resume handled.
            // STATE_NOT_CONNECT_TO_SERVER matches no action, so the tap has no effect.
            if (!NetworkUtils.isNetworkConnected(getActivity())) {
                showLoadMoreToast();
                return;
            } else if (statusBarState == STATE_UNDERGOING_UPDATE) { // 正在下载
                setStatusBarState(STATE_PAUSED_UPDATE);
                presenter.pauseAll();
            } else if (NetworkUtils.isMobileDownloadBlocked(getActivity())) {
                showConfirmDownloadDialog(statusBarState);
            } else if (statusBarState == STATE_WAITE_UPDATE) { // 等待更新
                clickGuard.markClick();
                setStatusBarState(STATE_UNDERGOING_UPDATE);
                presenter.updateAll();
            } else if (statusBarState == STATE_PAUSED_UPDATE) { // 暂停更新
                setStatusBarState(STATE_UNDERGOING_UPDATE);
                presenter.resumeAll();
            }
        } else {
            // Any other view imports outside action mode and asks to delete the selection inside
            // it.
            ThemeLog.infoAlways(TAG, "onClick mInActionMode = " + inActionMode);

            if (!inActionMode) {
                StatisticsHelper.onEvent(getActivity(), "TapMyThemeImport");
                showFileChooser();
            } else {
                showDeleteDialog();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Passes this fragment as the ViewProvider; createContent is the ViewProvider method that
        // builds the content.
        return new LazyViewLoader().createView(getContext(), inflater, container, savedInstanceState, this);
    }

    @Override
    public void onDestroyView() {
        if (presenter != null) {
            presenter.unregister();
        }
        EventBus.getDefault().unregister(this);
        importing = false;
        hideUpdatingDot();
        dismissImportingDialog();
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        // onResume方法回调时，刷新下数据
        Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
            @Override
            public boolean queueIdle() {
                ThemeLog.infoAlways(TAG, "onResume queueIdle()");
                presenter.loadLocalUsingTheme();
                presenter.loadWebUsingTheme();
                presenter.loadAuthorizedThemes();

                return false;
            }
        });
    }

    @Override
    public void notifyDataChanged() {
        gridAdapter.notifyDataSetChanged();
    }

    @Override
    public void notifyDownloadStatusChanged() {
        // While in action mode nothing is refreshed and the mode stays open.
        if (!inActionMode) {
            presenter.refresh();
            finishActionMode();
        }
    }
}

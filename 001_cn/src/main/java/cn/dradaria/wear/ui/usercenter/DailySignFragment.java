/*
 * Daily sign-in dialog showing a sign button, today's score tip, a recommended app with an install
 * button, and a five-column calendar of sign records that can replace the app panel. showDailySign
 * is the entry point, and newInstance passes whether the user has already signed. onCreateView
 * builds the views, sets the sign button, then creates DailySignPresenter, which calls back
 * through the DailySignView methods to show loading, failure, sign tasks and the recommended app;
 * onDestroyView detaches it. One onClick handles close, more score, sign, calendar and back.
 */
package cn.dradaria.wear.ui.usercenter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.dradaria.wear.R;
import cn.dradaria.wear.data.AppInfoBean;
import cn.dradaria.wear.model.AppItem;
import cn.dradaria.wear.model.stats.ScanItems;
import cn.dradaria.wear.presenter.InstallButtonPresenter;
import cn.dradaria.wear.ui.main.view.WarpContentGridLayoutManager;
import cn.dradaria.wear.utils.AppSummaryUi;
import cn.dradaria.wear.utils.ImageLoaderManager;
import cn.dradaria.wear.utils.NeoStoreLog;
import cn.dradaria.wear.utils.PackageUtils;
import cn.dradaria.wear.view.EmptyViewLayout;
import cn.dradaria.wear.view.HorizontalProgressInstallButton;

public class DailySignFragment extends DialogFragment implements View.OnClickListener, DailySignView {

    /**
     * Read in onCreateView, with false when it is absent.
     */
    private static final String KEY_HAS_SIGN = "key_has_sign";
    /**
     * Extra carrying the recommended app's index to ScoreZoneActivity.
     */
    private static final String KEY_INDEX = "index";
    /**
     * Package opened or shown in the store by the listener set in showRecommendLoaded.
     */
    private static final String PKG_NAME_NEO_SHARE = "cn.dradaria.neoshare";
    /**
     * Used with startActivityForResult on the activity, so the result goes to the host activity,
     * not to this fragment.
     */
    private static final int REQUEST_CODE_SCORE_ZONE_SIGN = 30;

    private EmptyViewLayout emptyView;
    private ImageView appIcon;
    private ImageView backSignAppIcon;
    private TextView appName;
    private TextView appSummary;
    private ImageView appListIntroIcon;
    private TextView getMoreScoreText;
    /**
     * Set in onAttach; initViews needs it for colours, the layout manager and the adapter.
     */
    private Context context;
    private ImageView closeButton;
    /**
     * Created in onCreateView after initViews; the retry and sign clicks call into it.
     */
    private DailySignAction signPresenter;
    private Button signButton;
    private View calendarLayout;
    private RecyclerView calendarView;
    private ImageView calendarIcon;
    private FrameLayout loadingLayout;
    private TextView todayScoreTips;
    private RvCalendarAdapter calendarAdapter;
    private View layoutApp;
    private HorizontalProgressInstallButton installButton;
    private View appScoreMark;

    public DailySignFragment() {

    }

    public static DailySignFragment newInstance(boolean hasSign) {
        Bundle args = new Bundle();
        DailySignFragment fragment = new DailySignFragment();
        args.putBoolean(KEY_HAS_SIGN, hasSign);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Three cases: no fragment under the tag creates and shows one, a fragment whose dialog is
     * showing is left alone, and one that is present but hidden is shown again.
     */
    public static void showDailySign(FragmentManager fragmentManager, boolean hasSign) {
        String tag = "DailySignFragment";
        DailySignFragment fragment = (DailySignFragment) fragmentManager.findFragmentByTag(tag);
        if (fragment == null) {
            newInstance(hasSign).show(fragmentManager, tag);
            NeoStoreLog.debugWithTag(tag, "show one ");
        } else if (fragment.getDialog() != null && fragment.getDialog().isShowing()) {
            NeoStoreLog.debugWithTag(tag, "has show");
        } else {
            NeoStoreLog.debugWithTag(tag, "show twice ");
            fragment.show(fragmentManager, tag);
        }
    }

    private void initViews(View view) {
        layoutApp = view.findViewById(R.id.layout_app);
        appIcon = (ImageView) view.findViewById(R.id.iv_app_icon);
        appName = (TextView) view.findViewById(R.id.tv_app_name);
        appSummary = (TextView) view.findViewById(R.id.tv_app_summary);
        appListIntroIcon = (ImageView) view.findViewById(R.id.iv_app_list_intro_icon);
        closeButton = (ImageView) view.findViewById(R.id.iv_btn_close);
        calendarIcon = (ImageView) view.findViewById(R.id.iv_calendar);
        getMoreScoreText = (TextView) view.findViewById(R.id.tv_get_more_score);
        getMoreScoreText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

        todayScoreTips = (TextView) view.findViewById(R.id.tv_today_score_tips);
        signButton = (Button) view.findViewById(R.id.btn_sign);
        installButton = (HorizontalProgressInstallButton) view.findViewById(R.id.btn_app_install);
        calendarLayout = view.findViewById(R.id.layout_calendar);
        loadingLayout = (FrameLayout) view.findViewById(R.id.layout_loading);
        backSignAppIcon = (ImageView) view.findViewById(R.id.iv_back_sign_app);
        calendarView = (RecyclerView) view.findViewById(R.id.rv_calendar);
        appScoreMark = view.findViewById(R.id.tv_app_score_mark);
        emptyView = (EmptyViewLayout) view.findViewById(R.id.emptyview);
        emptyView.setLoadingBackground(ContextCompat.getColor(context, R.color.color_white_100));
        // Retry asks the presenter to load the sign task again.
        emptyView.setRetryListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                signPresenter.refreshSignTask();
            }
        });
        // The calendar grid has five columns.
        WarpContentGridLayoutManager layoutManager = new WarpContentGridLayoutManager(context, 5);
        calendarView.setLayoutManager(layoutManager);
        calendarAdapter = new RvCalendarAdapter(context);
        calendarView.setAdapter(calendarAdapter);

        getMoreScoreText.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        signButton.setOnClickListener(this);
        calendarIcon.setOnClickListener(this);

        backSignAppIcon.setOnClickListener(this);
    }

    @Override
    public void showProgress() {
        loadingLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void showSignTask(ScanItems scanItems) {
        // The adapter takes the new data and then redraws every cell.
        calendarAdapter.setCalendarData(scanItems);
        calendarAdapter.notifyDataSetChanged();

    }

    @Override
    public void showRecommendApp(AppItem appItem, final boolean firstSign, final int index) {
        final AppInfoBean item = appItem.getAppInfo();
        ImageLoaderManager.getInstance().displayImage(item.getIconUrl(), appIcon);
        appName.setText(item.getName());
        AppSummaryUi.bindSummary(context, appListIntroIcon, appSummary, item);

        InstallButtonPresenter installPresenter = new InstallButtonPresenter(item);
        // On the first sign the score mark shows, the install presenter's clicks are locked, and
        // the open text changes; the listener below then opens ScoreZoneActivity with the index.
        if (firstSign) {
            appScoreMark.setVisibility(View.VISIBLE);
            installPresenter.setClickLocked(true);
            installButton.setTextOpenResId(R.string.sign_app_open);
        } else {
            appScoreMark.setVisibility(View.INVISIBLE);
        }
        installButton.setInstallPresenter(installPresenter);

        installButton.setOnInstallClickListener(new HorizontalProgressInstallButton.OnInstallClickListener() {
            @Override
            public void onClick(View view) {
                // On later signs this listener does nothing.
                if (firstSign) {
                    Intent intent = new Intent(context, ScoreZoneActivity.class);
                    intent.putExtra(KEY_INDEX, index);
                    getActivity().startActivityForResult(intent, REQUEST_CODE_SCORE_ZONE_SIGN);
                }
            }
        });
    }

    @Override
    public void showMessage(String errorMsg) {
        loadingLayout.setVisibility(View.GONE);
    }

    @Override
    public void showRecommendImage(String url, boolean fromSign) {
        int strId;
        Object param;
        TextView tipsView;
        // Both branches use the same view and argument; only the string resource differs.
        if (fromSign) {
            strId = R.string.sign_daily_score;
            tipsView = todayScoreTips;
            param = url;
        } else {
            strId = R.string.sign_daily_score_tip;
            tipsView = todayScoreTips;
            param = url;
        }
        tipsView.setText(getString(strId, param));
    }

    @Override
    public void hideProgress() {
        loadingLayout.setVisibility(View.GONE);
    }

    @Override
    public void setSignDone(boolean hasSign) {
        // Once signed, the button is disabled so it cannot start a second sign.
        signButton.setEnabled(!hasSign);
        int strId;
        Button button;

        if (hasSign) {
            strId = R.string.has_signed;
            button = signButton;
        } else {
            strId = R.string.sign_daily;
            button = signButton;
        }

        button.setText(strId);
    }

    @Override
    public void showRecommendLoaded() {
        // Replaces the listener set in showRecommendApp: the app opens if installed, otherwise a
        // market link goes to this app's own package so its own store page handles it.
        installButton.setOnInstallClickListener(new HorizontalProgressInstallButton.OnInstallClickListener() {
            @Override
            public void onClick(View view) {
                if (PackageUtils.isPackageInstalled(context, PKG_NAME_NEO_SHARE)) {
                    PackageUtils.launchApp(PKG_NAME_NEO_SHARE);
                } else {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("market://details?id=" + PKG_NAME_NEO_SHARE));
                    intent.setPackage(getContext().getPackageName());
                    startActivity(intent);
                }
            }
        });

        if (PackageUtils.isPackageInstalledWithVersion(context, PKG_NAME_NEO_SHARE, 0)) {
            installButton.setTextInstall(R.string.app_open);
        } else {
            installButton.setTextInstall(R.string.app_install);
        }

    }

    @Override
    public void showSignLoadFailed() {
        emptyView.setVisibility(View.VISIBLE);
        emptyView.setState(1);
    }

    @Override
    public void showSignLoading() {
        emptyView.setVisibility(View.VISIBLE);
        emptyView.setState(0);

    }

    @Override
    public void onSignTaskFinished() {
        emptyView.setVisibility(View.GONE);
    }

    @Override
    public int getTheme() {
        // Also passed to the Dialog built in onCreateDialog.
        return R.style.DailySignDialogTheme;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_btn_close) {
            dismiss();
        } else if (id == R.id.tv_get_more_score) {
            Intent intent = new Intent(getActivity(), ScoreZoneActivity.class);
            // Unlike the install button path, no index extra is sent here.
            getActivity().startActivityForResult(intent, REQUEST_CODE_SCORE_ZONE_SIGN);
        } else if (id == R.id.btn_sign) {
            signPresenter.sign();
        } else if (id == R.id.iv_calendar) {
            // INVISIBLE keeps the app panel's space while the calendar shows; the back icon swaps
            // them again.
            layoutApp.setVisibility(View.INVISIBLE);
            calendarLayout.setVisibility(View.VISIBLE);
        } else if (id == R.id.iv_back_sign_app) {
            layoutApp.setVisibility(View.VISIBLE);
            calendarLayout.setVisibility(View.GONE);

        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new Dialog(getActivity(), getTheme()) {
            // The back key does not close the dialog.
            @Override
            public void onBackPressed() {
            }
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_daily_sign, container, false);
        initViews(view);
        boolean hasSign = getArguments().getBoolean(KEY_HAS_SIGN, false);
        // The button state is set from the argument before the presenter starts.
        setSignDone(hasSign);
        signPresenter = new DailySignPresenter(this, hasSign);
        signPresenter.onAttach();
        signPresenter.hideLoading();
        return view;
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The presenter is detached with the view and recreated in the next onCreateView.
        if (signPresenter != null) {
            signPresenter.onDetach();
        }
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // Any exception from removing or showing is printed and swallowed, so a failed show leaves
        // the dialog hidden instead of crashing the caller.
        try {
            // Drop a stale instance before showing again.
            manager.beginTransaction().remove(this).commitAllowingStateLoss();
            super.show(manager, tag);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}

/*
 * Lets the user preview one module of a theme and apply that module into a mixed theme kept in a
 * working folder, with a backup folder used for rollback. load reads the saved payment record and
 * lists the module's preview images. applyTheme runs a chain of checks, then may do any of these
 * before ApplyThemeTask runs: verify the paid package's MD5, ask about the gallery lock screen, or
 * check authorisation on the server. The task builds or reuses the mixed theme in the background,
 * copies the module's files into it, and hands it to LocalFileManager, whose listener keeps the
 * backup folder in step. The asynchronous checks answer through EventBus subscribers, so register
 * must be called before applyTheme, and unregister cancels any running task.
 */
package cn.dradaria.thememanager.presenter;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.text.TextUtils;

import cn.dradaria.thememanager.ResultCode;
import cn.dradaria.thememanager.model.business.LocalDatabaseManager;
import cn.dradaria.thememanager.model.business.ResultCallback;
import cn.dradaria.thememanager.model.business.localfile.FileManagerHelper;
import cn.dradaria.thememanager.model.business.localfile.LocalFileManager;
import cn.dradaria.thememanager.model.business.localfile.ThemePackageParser;
import cn.dradaria.thememanager.model.business.payment.AuthDbManager;
import cn.dradaria.thememanager.model.business.payment.PaymentManager;
import cn.dradaria.thememanager.model.business.payment.TrialManager;
import cn.dradaria.thememanager.model.data.AuthDbInfo;
import cn.dradaria.thememanager.model.data.AuthInfoBean;
import cn.dradaria.thememanager.model.data.AuthInfoCollection;
import cn.dradaria.thememanager.model.data.LocalTheme;
import cn.dradaria.thememanager.model.data.ThemeDataTypes;
import cn.dradaria.thememanager.model.data.ThemeDescription;
import cn.dradaria.thememanager.ui.viewinterface.RatingView;
import cn.dradaria.thememanager.util.BigDataReporter;
import cn.dradaria.thememanager.util.BitmapUtils;
import cn.dradaria.thememanager.util.CommonUtil;
import cn.dradaria.thememanager.util.DialogUtil;
import cn.dradaria.thememanager.util.FailureCodes;
import cn.dradaria.thememanager.util.FileHelper;
import cn.dradaria.thememanager.util.SystemUtil;
import cn.dradaria.thememanager.util.ThemeLog;
import cn.dradaria.thememanager.util.ToastUtils;
import cn.dradaria.thememanager.util.WallpaperUtil;
import cn.dradaria.wear.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;
import org.simple.eventbus.ThreadMode;

public class ThemeMixModuleDetailPresenter implements
        Presenter {
    private Context context;
    private LocalTheme localTheme;
    private RatingView view;
    /**
     * Chooses the folders that are copied, the previews that are listed and the wallpaper
     * handling; the code acts on values 0 to 5.
     */
    private int moduleType;
    private ThemePackageParser mixThemeHolder;
    /**
     * First payment record found by queryPayResAuthInfo. It stays null until that query succeeds
     * with at least one record, and the paid and auth checks treat null as having no
     * authorisation.
     */
    private AuthDbInfo payAuthInfo;
    /**
     * Set in finishApply just before the apply starts, so onSuccess can update the description of
     * the theme that was actually applied.
     */
    private LocalTheme mixTheme;
    /**
     * Only the most recently started task is held here. Starting a new one drops the reference to
     * the old one.
     */
    private ApplyThemeTask applyTask;

    /**
     * Receives the outcome of LocalFileManager's apply. Both outcomes cancel the task and hide the
     * progress view, and each syncs the using and backup folders in the opposite direction.
     */
    private LocalFileManager.ApplyListener applyListener = new LocalFileManager.ApplyListener() {
        @Override
        public void onProgress(int progress) {
            ThemeLog.debug("ThemeMixModuleDetailPre", "onApplyProgress progress = " + progress);
        }

        @Override
        public void onError(int errorCode) {
            ThemeLog.error("ThemeMixModuleDetailPre", "onApplyError errorCode = " + errorCode);
            BigDataReporter.reportResApplyFailed(getApplyInfoMap(),
                    FailureCodes.ApplyFailureCode.getSystemApplyFailureCode(errorCode));
            ToastUtils.showToast(R.string.apply_theme_fail);
            if (applyTask != null) {
                applyTask.cancel(true);
            }
            // Rollback: the using folder is emptied and refilled from the backup. The mixed theme
            // then returns to the state left by the last successful apply.
            File sourceDir = new File(FileManagerHelper.getThemeMixUsingPath());
            File desDir = new File(FileManagerHelper.getThemeMixBackupPath());
            FileManagerHelper.deleteChildren(sourceDir);
            FileManagerHelper.copyFolder(desDir, sourceDir, true);
            view.hideApplying();
        }

        @Override
        public void onSuccess() {
            ThemeLog.error("ThemeMixModuleDetailPre", "onApplyProgress onApplyComplete");
            BigDataReporter.reportResApplySuccess(getApplyInfoMap());
            ToastUtils.showToast(R.string.apply_theme_success);
            if (applyTask != null) {
                applyTask.cancel(true);
            }
            // Runs on every successful apply, whatever the module or pay type.
            TrialManager.permitUseTrialTheme(ThemeDataTypes.ResourceType.THEME.getType());
            // 更新描述文件
            if (mixTheme != null) {
                mixTheme.getDescriptionXML().updateMixThemeModuleTag(moduleType,
                        localTheme.getDescriptionXML());
            }
            // The backup is replaced with a copy of the folder that was just applied. A later
            // failure then rolls back to this state instead of an older one.
            File sourceDir = new File(FileManagerHelper.getThemeMixUsingPath());
            File desDir = new File(FileManagerHelper.getThemeMixBackupPath());
            FileManagerHelper.deleteChildren(desDir);
            FileManagerHelper.copyFolder(sourceDir, desDir, true);
            view.hideApplying();
        }
    };

    /**
     * Only stores its inputs and creates the parser. Nothing is read until load is called.
     */
    public ThemeMixModuleDetailPresenter(Context mContext, RatingView view, LocalTheme localTheme,
            int moduleType) {
        context = mContext;
        this.view = view;
        this.localTheme = localTheme;
        this.moduleType = moduleType;
        mixThemeHolder = new ThemePackageParser();
    }

    @Override
    public void register() {
        // Needed before any check result is posted, because onCheckPayFileValid, onCheckAuth and
        // onCheckAuthError only run while this object is registered.
        EventBus.getDefault().register(this);
    }

    @Override
    public void unregister() {
        EventBus.getDefault().unregister(this);
        // Stops background preparation when the screen goes away. An apply that LocalFileManager
        // has already started is not affected by this call.
        if (applyTask != null) {
            applyTask.cancel(true);
        }
    }

    /**
     * The payment query answers through a callback, but the preview listing runs synchronously on
     * the calling thread.
     */
    public void load() {
        queryPayResAuthInfo();// 购买信息
        queryPreviewImageList();// 预览图
    }

    /**
     * Only the first record in the result is kept. An error, a result of another type, or an empty
     * list leaves payAuthInfo as it was, and errors are only logged.
     */
    public void queryPayResAuthInfo() {
        LocalDatabaseManager.getInstance().queryPaymentInfo(localTheme.getThemeId(),
                ThemeDataTypes.ResourceType.THEME.getType(), new ResultCallback() {

                    @Override
                    public void onError(ResultCode errorCode, String msg) {
                        ThemeLog.error("ThemeMixModuleDetailPre",
                                "getPayResAuthInfo onError errorCode = " + errorCode);
                    }

                    @Override
                    public void onSuccess(Object result) {
                        ThemeLog.error("ThemeMixModuleDetailPre", "getPayResAuthInfo onSuccess");
                        if (result instanceof AuthDbManager) {
                            List<AuthDbInfo> authDbInfos = ((AuthDbManager) result).getAuthInfos();
                            if (authDbInfos != null && !authDbInfos.isEmpty()) {
                                payAuthInfo = authDbInfos.get(0);
                            }
                        }
                    }
                });
    }

    public void applyTheme() {
        // The checks run in order and the first match wins; -1 means no toast.
        // checkGenerationSupported is evaluated before the module test, so on a generation
        // mismatch it shows its own toast for every module type. Only modules 3, 4 and 5 are
        // stopped at that branch. Example: module 1 while a dynamic wallpaper is in use ends with
        // thememix_failed_when_dynamic.
        int msgResId = -1;
        if (localTheme == null) {
            ThemeLog.error("ThemeMixModuleDetailPre", "applyTheme LocalTheme is null");
            msgResId = R.string.apply_theme_fail;
        } else if (!checkGenerationSupported() && (moduleType == 3 || moduleType == 4
                || moduleType == 5)) {
            msgResId = R.string.apply_theme_fail_generation_not_support;
        } else if (isDynamicWallpaperInUse() && moduleType == 1) {
            ThemeLog.error("ThemeMixModuleDetailPre", "current using is dynamic wallpaper,cannot use!");
            msgResId = R.string.thememix_failed_when_dynamic;
        } else if (SystemUtil.isSupportApply(context)) {
            // 付费是否成功了
            if (PaymentManager.isPaymentSuccess(localTheme.getPayType())) {
                // Paid themes are checked against the stored MD5 first. Only when the file is
                // valid does onCheckPayFileValid continue to applyMixModule.
                checkPayThemeFileValid();// 强校验本地文件是否合法，是否支持应用
            } else {
                // Themes whose payment is not reported as successful skip the file check and go
                // straight to the gallery lock screen handling.
                applyMixModule();
            }
        } else {
            msgResId = R.string.apply_theme_need_close_multi_screen;
        }

        // Android resource IDs are positive, so this test only skips the -1 left by the branches
        // that started an apply or showed their own toast.
        if (msgResId > 0) {
            ToastUtils.showToast(msgResId);
        }
    }

    /**
     * Reads the description of the theme currently in use. A non-zero dynamic number counts as a
     * dynamic wallpaper: "0" gives false and "2" gives true. A missing description or an empty
     * value also gives false.
     */
    private boolean isDynamicWallpaperInUse() {
        String currentThemeDir = FileManagerHelper.currentThemeDir;
        ThemeDescription description = LocalFileManager.getInstance().parseDescriptionXml(
                currentThemeDir);
        if (description != null) {
            String dynamicNumber = description.getDynamicNumber();
            if (!TextUtils.isEmpty(dynamicNumber)) {
                Integer number = Integer.valueOf(dynamicNumber);
                return number != 0;
            }
        }
        return false;
    }

    /**
     * payAuthInfo's MD5 is the expected value; without it the apply stops with a no-auth toast.
     * The result comes back through onCheckPayFileValid on the main thread.
     */
    private void checkPayThemeFileValid() {
        ThemeLog.error("ThemeMixModuleDetailPre", "checkPayThemeFileValid");
        // The package file is expected inside the theme's info folder under the fixed name
        // neo.theme.
        String themePath = localTheme.getThemeInfosPath() + File.separator
                + "neo.theme";
        // payAuthInfo is null when load's query has not finished or found no record. In that case
        // the user is told there is no authorisation and nothing is applied.
        if (payAuthInfo == null) {
            ThemeLog.error("ThemeMixModuleDetailPre", "checkPayThemeFileValid payAuthInfo is null");
            ToastUtils.showToast(R.string.current_user_has_no_auth);
            return;
        }
        FileHelper.checkFileMd5Async(payAuthInfo.getEncryptFileMD5(), themePath,
                CHECK_PAY_FILE_VAILD + this.toString());
    }

    /**
     * Decides whether the current gallery-style lock screen setting is kept before applying. Only
     * the lock screen module, type 0, asks the user. Other modules set retention to 1 and apply,
     * and devices that cannot retain the style, or are not using it, apply directly.
     */
    private void applyMixModule() {
        ThemeLog.error("ThemeMixModuleDetailPre", "applyMixModule");
        if (SystemUtil.isUsingGalleryLockScreen(context)) {
            ThemeLog.error("ThemeMixModuleDetailPre", "is using gallery style lock screen, confirm");
            if (SystemUtil.isRetainGalleryStyle(context)) {
                ThemeLog.error("ThemeMixModuleDetailPre",
                        "is support retain gallery style lock screen");
                if (moduleType == 0) {
                    // The dialog answers asynchronously, so this method returns at once. The apply
                    // starts only from the dialog's second button.
                    DialogUtil.showGalleryStyleDialog(context, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                            // The first button leaves the setting unchanged and applies nothing.
                            case 0:
                                ThemeLog.error("ThemeMixModuleDetailPre",
                                        "is using gallery style lock screen, retain, cancel apply");
                                break;
                            case 1:
                                ThemeLog.error("ThemeMixModuleDetailPre",
                                        "is using gallery style lock screen, not retain, apply");
                                // Retention is switched off before applying, because the new lock
                                // screen module replaces the gallery style.
                                SystemUtil.setRetainGalleryStyle(context, 0);
                                startApplyTask();
                                break;
                            default:
                                break;
                            }
                        }
                    }, null);
                    return;
                }
                ThemeLog.error("ThemeMixModuleDetailPre",
                        "is using gallery style lock screen, when apply other module, retain, apply");
                // Any module other than the lock screen keeps the gallery style, so retention is
                // turned on before the apply.
                SystemUtil.setRetainGalleryStyle(context, 1);
            } else {
                ThemeLog.error("ThemeMixModuleDetailPre",
                        "is not support retain gallery style lock screen, apply");
            }
        } else {
            ThemeLog.error("ThemeMixModuleDetailPre", "is not using gallery style lock screen, apply");
        }
        startApplyTask();
    }

    /**
     * Returns true only when the description's generation parses to the same number as
     * CommonUtil.getThemeGeneration. Example: "3" on a device reporting 3 gives true. "abc" parses
     * to 0 and matches only a device reporting 0. An empty value gives false. Every false result
     * shows a toast here, and a null localTheme gives false with apply_theme_fail.
     */
    private boolean checkGenerationSupported() {
        // 检查当前手机支持的换肤代
        int msgResId = -1;
        if (localTheme != null) {
            String themeGeneration = localTheme.getDescriptionXML().getThemeGeneration();
            if (TextUtils.isEmpty(themeGeneration)) {
                ThemeLog.error("ThemeMixModuleDetailPre",
                        "applyTheme error! themeGeneration is empty.");
            } else {
                final int supportGeneration = CommonUtil.getThemeGeneration();
                int generation = 0;
                try {
                    // A value that is not a number is treated as generation 0 instead of ending
                    // the check.
                    generation = Integer.parseInt(themeGeneration);
                } catch (NumberFormatException e) {
                    generation = 0;
                    ThemeLog.error("ThemeMixModuleDetailPre",
                            "applyTheme NumberFormatException!themeGeneration: " + themeGeneration);
                }

                if (generation == supportGeneration) {
                    return true;
                }
                ThemeLog.error("ThemeMixModuleDetailPre",
                        "applyTheme error! Generation is not support. generation: " + generation
                                + ", supportGeneration: " + supportGeneration);
            }
            msgResId = R.string.apply_theme_fail_generation_not_support;
        } else {
            msgResId = R.string.apply_theme_fail;
        }
        ToastUtils.showToast(msgResId);
        return false;
    }

    private void checkAuth() {
        // The reply is handled by the EventBus subscribers tagged EVENT_TAG_CHECK_AUTH.
        // onCheckAuth starts the task when authorised, and onCheckAuthError handles failures.
        PaymentManager.getProductPrice(EVENT_TAG_CHECK_AUTH + toString(),
                "ThemeMixModuleDetailPre" + this.toString(),
                localTheme.getThemeId(), localTheme.getThemeItemId(), ThemeDataTypes.ResourceType.THEME);
    }

    /**
     * A theme with pay type 1 whose local auth status is not 1 is checked on the server first.
     * onCheckAuth then starts the task. A payAuthInfo not yet loaded counts as not 1.
     */
    private void startApplyTask() {
        if (localTheme != null) {
            if (localTheme.getPayType() == 1
                    && (payAuthInfo == null || payAuthInfo.getAuthResult() != 1)) {
                checkAuth();
                return;
            }
            // Built here and in onCheckAuth. The field always refers to the newest task, which the
            // listener and unregister cancel.
            applyTask = new ApplyThemeTask();
            applyTask.execute();
        } else {
            ThemeLog.error("ThemeMixModuleDetailPre", "checkAuth failed, but localTheme is null");
            ToastUtils.showToast(R.string.apply_theme_fail);
        }
    }

    /**
     * Tag for the asynchronous MD5 check result that onCheckPayFileValid receives.
     */
    private static final String CHECK_PAY_FILE_VAILD = "ThemeDetailPresenter_CHECK_PAY_FILE_VAILD";

    /**
     * Shared by onCheckAuth and onCheckAuthError, which differ only in their parameter type:
     * AuthInfoCollection or ResultCode.
     */
    private static final String EVENT_TAG_CHECK_AUTH = "event_tag_check_auth";

    /**
     * Runs on the main thread. In the valid case payAuthInfo is not null, because
     * checkPayThemeFileValid returns before posting when it is. The record's key and IV are copied
     * onto localTheme before applyMixModule, so every later step that reads localTheme carries
     * them.
     */
    @Subscriber(mode = ThreadMode.MAIN, singlePost = true, tag = CHECK_PAY_FILE_VAILD)
    public void onCheckPayFileValid(Boolean isValid) {
        if (isValid) {
            ThemeLog.error("ThemeMixModuleDetailPre", "onCheckPayFileValid check file valid success");
            localTheme.setKey(payAuthInfo.getKey());
            localTheme.setIv(payAuthInfo.getIv());
            applyMixModule();
        } else {
            BigDataReporter.reportResApplyFailed(getApplyInfoMap(),
                    FailureCodes.ApplyFailureCode.FILE_INVALID);
            ThemeLog.error("ThemeMixModuleDetailPre", "onCheckPayFileValid check file valid failed");
            ToastUtils.showToast(R.string.apply_failed_can_not_find_theme);
        }
    }

    /**
     * Raw AsyncTask. prepareTheme runs in the background through doInBackground and returns the
     * mixed theme. finishApply runs on the main thread through onPostExecute, and handleCancel
     * runs through onCancelled.
     */
    private class ApplyThemeTask extends AsyncTask {

        /**
         * Returns null when cancelled before starting or when localTheme is null. Otherwise it
         * prepares the mixed theme in the using folder: it reuses the current mixed theme or seeds
         * one from the current theme, copies in this module's files, updates the lock screen tag
         * for module 0, and saves the system wallpapers the module does not replace.
         */
        protected LocalTheme prepareTheme(Object... params) {
            if (isCancelled()) {
                return null;
            }
            LocalTheme mixTheme = null;
            if (localTheme != null) {
                mixTheme = mixThemeHolder.parseCurrentMixTheme();
                if (mixTheme == null) {// 没有混合主题使用当前主题生成
                    ThemeLog.debug("ThemeMixModuleDetailPre", "currentMixTheme is null");
                    // With no mixed theme yet, the whole current theme folder is copied into the
                    // using folder. A new LocalTheme then points at it with theme type 4, pay type
                    // 0 and a description read from the copied description.xml.
                    File sourceDir = new File(FileManagerHelper.currentThemeDir);
                    String usingPath = FileManagerHelper.getThemeMixUsingPath();
                    File desDir = new File(usingPath);
                    FileManagerHelper.copyFolder(sourceDir, desDir, true);
                    mixTheme = new LocalTheme();
                    mixTheme.setThemeInfosPath(usingPath);
                    mixTheme.setThemeType(4);
                    mixTheme.setLocalId(FileManagerHelper.themeMixUsingDir);
                    mixTheme.setPayType(0);
                    ThemeDescription description = new ThemeDescription(usingPath + File.separator
                            + "description.xml");
                    mixTheme.setDescriptionXML(description);
                } else {
                    ThemeLog.debug("ThemeMixModuleDetailPre", "currentMixTheme is not null");
                }
                // Paid modules are extracted by FileHelper. Free ones are copied file by file from
                // the theme folder.
                if (PaymentManager.isPaymentSuccess(localTheme.getPayType())) {
                    ThemeLog.debug("ThemeMixModuleDetailPre", "apply paid theme");
                    applyPaidTheme();
                } else {
                    ThemeLog.debug("ThemeMixModuleDetailPre", "apply free theme");
                    copyThemeFiles(mixTheme);
                }

                if (moduleType == 0) {
                    mixTheme.getDescriptionXML().updateLockScreenTag(
                            localTheme.getDescriptionXML());
                }

                // Outside a trial, the live system wallpapers are saved for the parts this module
                // does not supply. Module 1 keeps the lock wallpaper, module 0 keeps the desktop
                // wallpaper, and every other module keeps both.
                if(!TrialManager.isOnTrial()){
                    if (moduleType == 1) {
                        copyUsingWallpaper("default_lock_wallpaper");
                    } else if (moduleType == 0) {
                        copyUsingWallpaper("default_wallpaper");
                    } else {
                        copyUsingWallpaper("default_wallpaper",
                                "default_lock_wallpaper");
                    }
                }
            } else {
                ThemeLog.error("ThemeMixModuleDetailPre", "applyTheme local theme is null");
            }
            // Null here becomes a LOCAL_THEME_IS_NULL report in finishApply.
            return mixTheme;
        }

        /**
         * Runs on the main thread. The font path is cleared before applying, and the theme is
         * stored in mixTheme so the listener's onSuccess can update its description.
         */
        protected void finishApply(LocalTheme theme) {
            if (theme != null) {
                theme.setFontPath(null);
                mixTheme = theme;
                // A generation that differs from the device's, or is not a number, goes through
                // the ignore-generation apply path.
                if (!CommonUtil.checkThemeGeneration(theme)) {
                    // 格式跟系统不一致的走特殊应用流程
                    LocalFileManager.getInstance().applyThemeIgnoreGn(theme, applyListener, context);
                } else {
                    // Matching generations use the normal apply. Both paths report back through
                    // applyListener.
                    LocalFileManager.getInstance().applyTheme(theme, applyListener, context);
                }
            } else {
                BigDataReporter.reportResApplyFailed(getApplyInfoMap(),FailureCodes.ApplyFailureCode.LOCAL_THEME_IS_NULL);
            }
        }

        /**
         * The theme argument is ignored. It only undoes the showApplying done in onPreExecute.
         */
        protected void handleCancel(LocalTheme theme) {
            view.hideApplying();
        }

        @Override
        protected void onPreExecute() {
            // Runs on the main thread before the background work starts, so the progress view is
            // visible during folder copying.
            view.showApplying();
            BigDataReporter.reportResApplyClick(getApplyInfoMap());
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return prepareTheme(params);
        }

        @Override
        protected void onCancelled(Object o) {
            handleCancel((LocalTheme) o);
        }

        @Override
        protected void onPostExecute(Object o) {
            finishApply((LocalTheme) o);
        }
    }

    /**
     * The module type selects which resources FileHelper extracts from the paid theme.
     */
    private void applyPaidTheme() {
        FileHelper.extractModuleResources(moduleType, localTheme);
    }

    /**
     * Copies only the folders that belong to the selected module from the theme's info path into
     * the mixed theme, overwriting what is there. Module 2 copies icons, launcher and the
     * framework resource archive. Module 3 copies contacts and phone, module 4 messages and module
     * 5 settings. Modules 1 and 0 go through copyWallpaperOrLockScreen, which copies at most one
     * matching file per call.
     */
    private void copyThemeFiles(LocalTheme mixTheme) {
        if (moduleType == 2) {
            // 拷贝桌面相关文件
            String sourceIconPath = localTheme.getThemeInfosPath() + File.separator + "icons";
            String desIonPath = mixTheme.getThemeInfosPath() + File.separator + "icons";
            FileManagerHelper.copyFile(sourceIconPath, desIonPath, true);
            String sourceLauncherPath = localTheme.getThemeInfosPath() + File.separator
                    + "cn.dradaria.launcher";
            String desLauncherPath = mixTheme.getThemeInfosPath() + File.separator
                    + "cn.dradaria.launcher";
            FileManagerHelper.copyFile(sourceLauncherPath, desLauncherPath, true);
            // framework-nubia-res
            copyFrameworkNubiaRes(mixTheme);
        } else if (moduleType == 3) {
            // 拷贝联系人和拨号相关文件
            String sourceContactPath = localTheme.getThemeInfosPath() + File.separator
                    + "cn.dradaria.contacts";
            String desContactPath = mixTheme.getThemeInfosPath() + File.separator
                    + "cn.dradaria.contacts";
            FileManagerHelper.copyFile(sourceContactPath, desContactPath, true);

            String sourceDialPath = localTheme.getThemeInfosPath() + File.separator
                    + "com.android.phone";
            String desDialPath = mixTheme.getThemeInfosPath() + File.separator
                    + "com.android.phone";
            FileManagerHelper.copyFile(sourceDialPath, desDialPath, true);
        } else if (moduleType == 4) {
            // 拷贝短信相关文件
            String sourceSmsPath = localTheme.getThemeInfosPath() + File.separator
                    + "cn.dradaria.mms";
            String desSmsPath = mixTheme.getThemeInfosPath() + File.separator
                    + "cn.dradaria.mms";
            FileManagerHelper.copyFile(sourceSmsPath, desSmsPath, true);
        } else if (moduleType == 5) {
            // 拷贝设置相关文件
            String sourceSettingsPath = localTheme.getThemeInfosPath() + File.separator
                    + "com.android.settings";
            String desSettingsPath = mixTheme.getThemeInfosPath() + File.separator
                    + "com.android.settings";
            FileManagerHelper.copyFile(sourceSettingsPath, desSettingsPath, true);
        } else if (moduleType == 1) {
            // 拷贝壁纸文件
            String sourceWallpaperPath = localTheme.getThemeInfosPath() + File.separator
                    + "wallpaper";
            String desWallpaperPath = mixTheme.getThemeInfosPath() + File.separator + "wallpaper";
            copyWallpaperOrLockScreen(sourceWallpaperPath, desWallpaperPath,
                    "default_wallpaper");
        } else if (moduleType == 0) {
            String sourceWallpaperPath = localTheme.getThemeInfosPath() + File.separator
                    + "wallpaper";
            String desWallpaperPath = mixTheme.getThemeInfosPath() + File.separator + "wallpaper";
            String sourceLockscreenPath = localTheme.getThemeInfosPath() + File.separator
                    + "lockscreen";
            String desLockscreenPath = mixTheme.getThemeInfosPath() + File.separator + "lockscreen";

            // wallpaper
            File wallpaper = new File(sourceWallpaperPath,
                    "default_lock_wallpaper" + "." + "png");
            File wallpaperJpg = new File(sourceWallpaperPath,
                    "default_lock_wallpaper" + "." + "jpg");

            File lockscreen = new File(sourceLockscreenPath);
            // If the theme has its own lock wallpaper, as PNG or JPG, or a lockscreen folder, both
            // the lock wallpaper and the lockscreen file are copied. Otherwise its desktop
            // wallpaper is reused as the lock wallpaper. Example: a theme holding only
            // default_wallpaper.jpg ends up with default_lock_wallpaper.jpg in the mixed theme.
            if (wallpaper.exists() || wallpaperJpg.exists() || lockscreen.exists()) {
                copyWallpaperOrLockScreen(sourceWallpaperPath, desWallpaperPath,
                        "default_lock_wallpaper");
                copyWallpaperOrLockScreen(sourceLockscreenPath, desLockscreenPath,
                        "lockscreen");
            } else {
                copyWallpaperOrLockScreen(sourceWallpaperPath, desWallpaperPath,
                        "default_wallpaper", true);
            }
        }
    }

    /**
     * The archive is copied first, and then one drawable entry is removed from the copy with
     * zip4j, so the source theme is left unchanged. A failure in the removal is only logged, and
     * the copy stays in place.
     */
    private void copyFrameworkNubiaRes(LocalTheme mixTheme) {
        String sourcePath = localTheme.getThemeInfosPath() + File.separator + "framework-nubia-res";
        String desPath = mixTheme.getThemeInfosPath() + File.separator + "framework-nubia-res";
        FileManagerHelper.copyFile(sourcePath, desPath, true);
        try {
            net.lingala.zip4j.ZipFile ziputil = new net.lingala.zip4j.ZipFile(desPath);
            ziputil.removeFile("res/drawable-xxhdpi/nubia_status_bar_background.9.png"); //去除背景图片。
        } catch (Exception e) {
            ThemeLog.error("ThemeMixModuleDetailPre","copyFrameworkNubiaRes remove res/drawable-xxhdpi/nubia_status_bar_background.9.png exception: " + e.getLocalizedMessage());
        }
    }

    /**
     * Plain copy under the same name, with no desktop-to-lock renaming.
     */
    private void copyWallpaperOrLockScreen(String desPath, String targetPath, String key) {
        copyWallpaperOrLockScreen(desPath, targetPath, key, false);
    }

    /**
     * desPath is the source folder and targetPath the destination folder. The first file in the
     * source listing whose name starts with key is the only one copied, and the method then
     * returns. Since File.listFiles gives no fixed order, with several matching files which one is
     * copied is not fixed. A missing or non-directory source copies nothing.
     */
    private void copyWallpaperOrLockScreen(String desPath, String targetPath, String key,
            boolean deskWallpaperAsLockScreen) {
        ThemeLog.debug("ThemeMixModuleDetailPre", "copyWallpaperOrLockScreen key = " + key
                + ", deskWallpaperAsLockScreen = " + deskWallpaperAsLockScreen);
        File wallpaperDir = new File(desPath);
        if (wallpaperDir.isDirectory()) {
            File[] files = wallpaperDir.listFiles();
            if (files != null) {
                for (File file : files) {
                    if (file.getName().startsWith(key)) {
                        File targetDir = new File(targetPath);
                        // A newly created target folder has no old wallpapers to clear.
                        if (!targetDir.exists()) {
                            targetDir.mkdirs();
                        } else {
                            // 删除目标目录中前缀相同的旧壁纸
                            if ("default_wallpaper".equals(key)
                                    || "default_lock_wallpaper".equals(key)) {
                                File des = new File(targetPath);
                                File[] files2 = des.listFiles();
                                if (files2 != null) {
                                    for (File line : files2) {
                                        // Example with deskWallpaperAsLockScreen true and key
                                        // default_wallpaper: target files whose names contain
                                        // default_lock_wallpaper are deleted, and the desktop
                                        // wallpaper is then written under the lock wallpaper name.
                                        // With the flag false, files matching the key itself are
                                        // deleted instead.
                                        if (!deskWallpaperAsLockScreen
                                                && "default_wallpaper".equals(key)
                                                && line.getName().contains(
                                                        "default_wallpaper")) {
                                            line.delete();
                                        } else if (!deskWallpaperAsLockScreen
                                                && "default_lock_wallpaper".equals(key)
                                                && line.getName().contains(
                                                        "default_lock_wallpaper")) {
                                            line.delete();
                                        } else if (deskWallpaperAsLockScreen
                                                && "default_wallpaper".equals(key)
                                                && line.getName().contains(
                                                        "default_lock_wallpaper")) {
                                            line.delete();
                                        }
                                    }
                                }
                            }
                        }
                        // With the flag set, default_wallpaper.png is written as
                        // default_lock_wallpaper.png. Otherwise the source name is kept.
                        String toFilePath = deskWallpaperAsLockScreen ? targetPath + File.separator
                                + file.getName().replace("default_wallpaper",
                                        "default_lock_wallpaper") : targetPath
                                + File.separator + file.getName();
                        ThemeLog.debug("ThemeMixModuleDetailPre", "copyWallpaperOrLockScreen toFilePath = " + toFilePath);
                        FileManagerHelper.copyFile(file.getAbsolutePath(), toFilePath, true);
                        return;
                    }
                }
            }
        }
    }

    /**
     * Saves the device's current wallpapers as PNG files in the using folder's wallpaper
     * directory. For each key, existing files whose names start with it are first deleted,
     * whatever their extension. Example: key default_wallpaper removes default_wallpaper.jpg and
     * writes default_wallpaper.png from WallpaperUtil.getWallpaperBitmap. A null bitmap leaves no
     * file for that key.
     */
    private void copyUsingWallpaper(String... keys) {
        ThemeLog.debug("ThemeMixModuleDetailPre", "copyUsingWallpaper");
        if (keys != null && keys.length != 0) {
            String usingWallpaperPath = FileManagerHelper.getThemeMixUsingPath() + File.separator
                    + "wallpaper";
            File wallpaperDir = new File(usingWallpaperPath);
            if (!wallpaperDir.exists()) {
                wallpaperDir.mkdirs();
            } else {
                File[] files = wallpaperDir.listFiles();
                for (File file : files) {
                    for (String key : keys) {
                        if (file.getName().startsWith(key)) {
                            file.delete();
                        }
                    }
                }
            }

            for (String key : keys) {
                ThemeLog.debug("ThemeMixModuleDetailPre", "copyUsingWallpaper " + key);
                String keyPath = usingWallpaperPath + File.separator + key + "." + "png";
                Bitmap bitmap = null;
                // Any other key gets no bitmap and so writes nothing.
                if (key.startsWith("default_wallpaper")) {
                    bitmap = WallpaperUtil
                            .getWallpaperBitmap(context);
                } else if (key.startsWith("default_lock_wallpaper")) {
                    bitmap = WallpaperUtil
                            .getLockScreenWallpaperBitmap(context);
                }

                if (bitmap != null) {
                    BitmapUtils.saveBitmap(bitmap, keyPath);
                    // Recycled right after saving, because this bitmap is not used again.
                    bitmap.recycle();
                }
            }
        }
    }

    /**
     * Used by every apply report. It adds the module type to localTheme's map, so localTheme must
     * not be null when it is called.
     */
    private Map<String, Object> getApplyInfoMap() {
        Map<String, Object> map = localTheme.putResSetInfoAndResInfo2Map();
        map.put("themeModuleType",moduleType);
        return map;
    }

    /**
     * Builds the preview list synchronously and always ends by handing a list to the view, which
     * may be empty. A null localTheme shows the empty state instead.
     */
    private void queryPreviewImageList() {
        if (localTheme == null) {
            ThemeLog.error("ThemeMixModuleDetailPre", "queryPreviewImageList local theme is null");
            view.showEmpty();
            return;
        }
        localTheme.initResInfoBean();
        localTheme.getResWhereBean().setResWhere("34");
        view.showLoading();
        List<String> urls = new ArrayList<String>();
        String previewImage = null;
        // The wallpaper module shows every desktop wallpaper file in the theme, not preview
        // images.
        if (moduleType == 1) {
            // 读取wallpaper下面的
            String previewPath = localTheme.getThemeInfosPath() + File.separator + "wallpaper";
            File wallpaperDir = new File(previewPath);
            if (wallpaperDir.isDirectory()) {
                File[] files = wallpaperDir.listFiles();
                if (files != null) {
                    for (File file : files) {
                        if (file.getName().startsWith("default_wallpaper")) {
                            previewImage = "file://" + file.getAbsolutePath();
                            urls.add(previewImage);
                        }
                    }
                }
            }
        } else {
            // 读取preview 下面的 preview_launcher preview_launcher1 preview_launcher2
            // preview_contact preview_mms preview_setting preview_lockscreen
            String previewPath = localTheme.getThemeInfosPath() + File.separator + "preview";
            File previewDir = new File(previewPath);
            if (previewDir.isDirectory()) {
                File[] files = previewDir.listFiles();
                if (files != null) {
                    for (File file : files) {
                        // Each other module takes files with its own prefix. Files matching none
                        // of them are only remembered when they start with preview_launcher, and
                        // the last one listed wins.
                        if (moduleType == 0
                                && file.getName().startsWith(
                                        "preview_lockscreen")) {
                            urls.add("file://" + file.getAbsolutePath());
                        } else if (moduleType == 2
                                && file.getName().startsWith(
                                        "preview_launcher")) {
                            urls.add("file://" + file.getAbsolutePath());
                        } else if (moduleType == 3
                                && file.getName().startsWith(
                                        "preview_contact")) {
                            urls.add("file://" + file.getAbsolutePath());
                        } else if (moduleType == 5
                                && file.getName().startsWith(
                                        "preview_setting")) {
                            urls.add("file://" + file.getAbsolutePath());
                        } else if (moduleType == 4
                                && file.getName().startsWith("preview_mms")) {
                            urls.add("file://" + file.getAbsolutePath());
                        } else {
                            if (file.getName().startsWith(
                                    "preview_launcher")) {
                                previewImage = "file://" + file.getAbsolutePath();
                            }
                        }
                    }
                }
            }
            // 当预览图取不到相应预览图时，取preview_launcher
            if (urls.isEmpty() && !TextUtils.isEmpty(previewImage)) {
                urls.add(previewImage);
            }
        }
        view.hideLoading();
        view.showPreviewImages(urls, localTheme.getHue());
        ThemeLog.debug("ThemeMixModuleDetailPre", "previewImageUrlList size = " + urls.size());
    }

    /**
     * Runs on the main thread, which is also where AsyncTask.execute must be called. Only an auth
     * result of 1 starts the task, and any other result or a null collection shows the
     * no-authorisation toast.
     */
    @Subscriber(mode = ThreadMode.MAIN, singlePost = true, tag = EVENT_TAG_CHECK_AUTH)
    public void onCheckAuth(AuthInfoCollection authInfo) {
        if (authInfo != null) {
            AuthInfoBean authResult = authInfo.getAuthInfoBean();
            ThemeLog.debug("ThemeMixModuleDetailPre",
                    "onCheckAuth authResult= " + authResult.getAuthResult());
            if (authResult.getAuthResult() == 1) {
                applyTask = new ApplyThemeTask();
                applyTask.execute();
                return;
            }
            ThemeLog.error("ThemeMixModuleDetailPre", "onCheckAuth failed, but no auth");
        } else {
            ThemeLog.error("ThemeMixModuleDetailPre", "onCheckAuth failed, but auth is null");
        }
        ToastUtils.showToast(R.string.current_user_has_no_auth);
    }

    @Subscriber(mode = ThreadMode.MAIN, singlePost = true, tag = EVENT_TAG_CHECK_AUTH)
    public void onCheckAuthError(ResultCode code) {
        ThemeLog.error("ThemeMixModuleDetailPre",
                "onCheckAuthError failed, but auth is null, errorCode = " + code);
        ToastUtils.showToast(R.string.current_user_has_no_auth);
    }
}

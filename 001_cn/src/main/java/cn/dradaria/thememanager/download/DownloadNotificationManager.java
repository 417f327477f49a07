/*
 * Builds and cancels the download-progress and download-finished notifications for themes, fonts,
 * AOD and dial resources, using integer resource types 0, 2, 4 and 5. A single shared instance
 * keeps per-type counters that survive between calls. showDownloadingNotification posts progress
 * under one fixed id. showDownloadSuccessNotification updates the counters, picks a single or
 * multiple id and text from them, and attaches broadcast PendingIntents for clicks and deletes,
 * plus an optional floating bundle. Success counts are cleared either by resetSuccessCounts or
 * when a floating bundle is built; downloading counts are cleared only by resetDownloadingCount or
 * the constructor.
 */
package cn.dradaria.thememanager.download;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.dradaria.thememanager.ThemeApplication;
import cn.dradaria.thememanager.download.model.DownloadBean;
import cn.dradaria.thememanager.model.data.StatisticsExtraData;
import cn.dradaria.thememanager.ui.activity.MyThemeActivity;
import cn.dradaria.thememanager.util.NotificationHelper;
import cn.dradaria.thememanager.util.ThemeLog;
import cn.dradaria.wear.R;

/**
 * Every caller of getInstance shares the counter fields below, and they are updated without
 * synchronization.
 */
public class DownloadNotificationManager {

    /**
     * These per-type counts are raised by increaseSuccessCount on each finished download, not when
     * a download starts, and showDownloadSuccessNotification reads them as the number of finished
     * items of that type.
     */
    private int themeDownloadingCount;
    private int fontDownloadingCount;
    private int aodDownloadingCount;
    private int dialDownloadingCount;

    /**
     * The per-type success counts drive the merged notification and the floating title and total;
     * dial (type 5) has no counter here, so it never takes part in either.
     */
    private int themeSuccessCount;
    private int fontSuccessCount;
    private int aodSuccessCount;

    private Context mContext;
    private static DownloadNotificationManager sInstance;

    private DownloadNotificationManager() {
        mContext = cn.dradaria.wear.AppContext.getApplication();
        resetDownloadingCounts();
    }

    /**
     * The unsynchronized first check skips the lock once the instance exists; the second check
     * inside the lock stops two threads that both saw null from each building an instance.
     */
    public static DownloadNotificationManager getInstance(){
        if (sInstance != null) {
            return sInstance;
        }
        synchronized (DownloadNotificationManager.class) {
            if (sInstance == null) {
                sInstance = new DownloadNotificationManager();
            }
        }

        return sInstance;
    }

    /**
     * Also clears the success counts, so the constructor starts with every counter at zero.
     */
    private void resetDownloadingCounts() {
        themeDownloadingCount = 0;
        fontDownloadingCount = 0;
        aodDownloadingCount = 0;
        dialDownloadingCount = 0;

        resetSuccessCounts();
    }

    public void resetSuccessCounts() {
        themeSuccessCount = 0;
        fontSuccessCount = 0;
        aodSuccessCount = 0;
    }

    // Resource types: 0 = theme, 2 = font, 4 = aod, 5 = dial
    public void resetDownloadingCount(int type) {
        // Any type other than 0, 2, 4 or 5 is ignored, and the success counts are left as they
        // are.
        switch (type) {
            case 0: themeDownloadingCount = 0; break;
            case 2: fontDownloadingCount = 0; break;
            case 4: aodDownloadingCount = 0; break;
            case 5: dialDownloadingCount = 0; break;
            default: break;
        }
    }

    /**
     * Returns 0 whatever the type, so every MyThemeActivity intent gets the same "jumpTab" extra.
     */
    public static int getJumpTabIndex(int type) {
        return 0;
    }

    /**
     * Gives each type its own request code for the success broadcast, so their PendingIntents
     * don't replace each other: theme 2, font 3, AOD and dial both 4, and unknown types 2. Because
     * AOD and dial share 4, a later one's extras replace the earlier one's when the action
     * matches.
     */
    private int getNotifyRequestCode(int type) {
        int code = 2;
        switch (type) {
            case 0: code = 2; break;
            case 2: code = 3; break;
            case 5:
            case 4:
                code = 4; break;
            default: break;
        }

        return code;
    }

    /**
     * Returns 2 for any arguments, so the single and multiple downloading notifications of every
     * type use the same id.
     */
    public int getDefaultNotifyId(boolean single, int type) {
        return 2;
    }

    /**
     * Single ids are 4, 8, 18 and 20, and multiple ids are 5, 9, 19 and 21, which are the exact
     * sets the two cancelAllDownloaded methods clear; an unknown type yields 0.
     */
    private int getSuccessNotifyId(boolean single, int type) {
        int id = 0;
        if (single) {
            switch (type) {
                case 0: id = 4; break;
                case 2: id = 8; break;
                case 5: id = 20; break;
                case 4: id = 18; break;
                default: break;
            }
        } else {
            switch (type) {
                case 0: id = 5; break;
                case 2: id = 9; break;
                case 5: id = 21; break;
                case 4: id = 19; break;
                default: break;
            }
        }

        return id;
    }

    /**
     * Formats the type's single-download string with the given text; an unknown type yields an
     * empty string.
     */
    private String getSingleDownloadingText(int type, String price) {
        String content = "";
        switch (type) {
            case 0:
                content = mContext.getString(R.string.single_theme_downloading, price);
                break;
            case 2:
                content = mContext.getString(R.string.single_font_downloading, price);
                break;
            case 5:
                content = mContext.getString(R.string.single_dial_downloading, price);
                break;
            case 4:
                content = mContext.getString(R.string.single_aod_downloading, price);
                break;
            default: break;
        }

        return content;
    }

    /**
     * For themes the count is put in front of the raw string, as in 3 followed by the
     * downloading_theme text, while the other types pass the count as a format argument.
     */
    private String getMoreDownloadingText(int type, int position) {
        String content = "";
        switch (type) {
            case 0:
                content = position + mContext.getString(R.string.downloading_theme);
                break;
            case 2:
                content = mContext.getString(R.string.more_font_downloading, position);
                break;
            case 5:
                content = mContext.getString(R.string.more_dial_downloading, position);
                break;
            case 4:
                content = mContext.getString(R.string.more_aod_downloading, position);
                break;
            default: break;
        }

        return content;
    }

    /**
     * A position of 1 picks the single string, filled with price, which the caller sets to the
     * bean's title; any other position picks the multiple string, filled with the count.
     */
    private String getSuccessNotifyText(int type, int position, String price) {
        String notifyText = "";
        boolean single = (1 == position);
        switch (type) {
            case 0:
                if (single) {
                    notifyText = mContext.getString(R.string.single_theme_download_success, price);
                } else {
                    notifyText = mContext.getString(R.string.more_theme_download_success, position);
                }
                break;
            case 2:
                if (single) {
                    notifyText = mContext.getString(R.string.single_font_download_success, price);
                } else {
                    notifyText = mContext.getString(R.string.more_font_download_success, position);
                }
                break;
            case 5:
                if (single) {
                    notifyText = mContext.getString(R.string.single_dial_download_success, price);
                } else {
                    notifyText = mContext.getString(R.string.more_dial_download_success, position);
                }
                break;
            case 4:
                if (single) {
                    notifyText = mContext.getString(R.string.single_aod_download_success, price);
                } else {
                    notifyText = mContext.getString(R.string.more_aod_download_success, position);
                }
                break;
            default: break;
        }

        return notifyText;
    }

    /**
     * Request code 2 and FLAG_UPDATE_CURRENT mean every call resolves to the same activity
     * PendingIntent, with its extras refreshed.
     */
    private PendingIntent createMyThemePendingIntent(int type) {
        Intent intent = new Intent(mContext, MyThemeActivity.class);
        intent.putExtra("jumpTab", getJumpTabIndex(type));
        PendingIntent pendingIntent = PendingIntent.getActivity(mContext,
                getDefaultNotifyId(false, type), intent, PendingIntent.FLAG_UPDATE_CURRENT);
        return pendingIntent;
    }

    private PendingIntent createDownloadingPendingIntent(int type) {
        return createMyThemePendingIntent(type);
    }

    /**
     * Every type uses request code 1 and the same action and component, so only one delete
     * PendingIntent exists, and its "resType" extra holds the most recent type.
     */
    private PendingIntent createDeleteSuccessPendingIntent(int type) {
        Intent intent = new Intent(ThemeApplication.getApplication(), DownloadNotifyBroadcastReceiver.class);
        intent.setAction("cn.dradaria.thememanager.DELETE_DOWNLOAD_SUCCESS");
        intent.putExtra("resType", type);
        return PendingIntent.getBroadcast(ThemeApplication.getApplication(), 1,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Only a single success gets the bean, hue and statistics extras, so the receiver can act on
     * that one item; a multiple success gets just "resType". The debug line calls
     * downloadBean.toString(), so the bean must not be null, which the caller checks first.
     */
    private PendingIntent createSuccessPendingIntent(int type, boolean single,DownloadBean downloadBean) {
        ThemeLog.debug("DownloadNotificationManager", "createDownloadSuccessPI downloadBean = " + downloadBean.toString());
        Intent intent = new Intent(ThemeApplication.getApplication(), DownloadNotifyBroadcastReceiver.class);
        String action = single ? "cn.dradaria.thememanager.ACTION_CLICK_SINGLE_SUCCESS"
                : "cn.dradaria.thememanager.ACTION_CLICK_MULTI_SUCCESS" ;
        intent.setAction(action);
        ThemeLog.debug("DownloadNotificationManager", "createDownloadSuccessPI type = " + type);
        intent.putExtra("resType", type);
        if (single) {
            ThemeLog.debug("DownloadNotificationManager", "createDownloadSuccessPI isSingle");
            intent.putExtra("intentData", downloadBean);
            intent.putExtra("intentHue", downloadBean.getHue());
            intent.putExtra("intentStatisticsData", new StatisticsExtraData(downloadBean));
        }

        return PendingIntent.getBroadcast(ThemeApplication.getApplication(),
                getNotifyRequestCode(type),
                intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * For a theme the generic file title is used once a font has also finished, and for a font
     * once a theme has. Dial and any other type always get the file title.
     */
    private String getFloatingTitle(int type, int position) {
        String floatingTitle = "";
        switch (type) {
            case 0:
                if (fontSuccessCount == 0) {
                    floatingTitle = mContext.getString(R.string.floating_title_theme, position);
                } else {
                    floatingTitle = mContext.getString(R.string.floating_title_file, position);
                }
                break;
            case 2:
                if (themeSuccessCount == 0) {
                    floatingTitle = mContext.getString(R.string.floating_title_font, position);
                } else {
                    floatingTitle = mContext.getString(R.string.floating_title_file, position);
                }
                break;
            case 4:
                if (aodSuccessCount == 0) {
                    floatingTitle = mContext.getString(R.string.floating_title_aod, position);
                } else {
                    floatingTitle = mContext.getString(R.string.floating_title_file, position);
                }
                break;
            default:
                floatingTitle = mContext.getString(R.string.floating_title_file, position);
                break;
        }

        return floatingTitle;
    }

    // Extras for the system's floating notification
    private Bundle buildFloatingBundle(String title, String content, PendingIntent pendingIntent) {
        final Bundle floatingBundle = new Bundle();
        floatingBundle.putInt("floating_mode", 1);
        floatingBundle.putCharSequence("floating_title", title);
        floatingBundle.putCharSequence("floating_content", content);
        floatingBundle.putParcelable("floating_intent", pendingIntent);
        return floatingBundle;
    }

    /**
     * Raises both the downloading and the success count for the type; dial raises only its
     * downloading count.
     */
    private void increaseSuccessCount(int type) {
        switch (type) {
            case 0:
                themeDownloadingCount++;
                themeSuccessCount ++;
                break;
            case 2:
                fontDownloadingCount++;
                fontSuccessCount ++;
                break;
            case 4:
                aodDownloadingCount++;
                aodSuccessCount ++;
                break;
            case 5:
                dialDownloadingCount++;

                break;
            default: break;
        }
    }

    /**
     * Dial is left out, so a dial-only success gives a total of 0.
     */
    private int getSuccessTotal() {
        return themeSuccessCount + fontSuccessCount + aodSuccessCount;
    }

    /**
     * Returns 0 for an unknown type, which makes showDownloadSuccessNotification treat the result
     * as multiple.
     */
    private int getDownloadingCount(int type) {
        switch (type) {
            case 0: return themeDownloadingCount;
            case 2: return fontDownloadingCount;
            case 4: return aodDownloadingCount;
            case 5: return dialDownloadingCount;
            default: return 0;
        }
    }

    /**
     * The type passed to createDownloadingPendingIntent doesn't change the result, since that
     * intent is built from constants.
     */
    public void showMoreDownloading(int type, int position) {
        String content = mContext.getString(R.string.more_res_downloading, position);
        NotificationHelper.getInstance().showDownloadingNotification(type, content,
                createDownloadingPendingIntent(0));
    }


    public void showDownloadingNotification(int type, DownloadItem downloadBean) {
        if (null == downloadBean) {
            ThemeLog.infoAlways("DownloadNotificationManager", "showDownloadingNotification downloadbean is null");
            return;
        }

        // Position is the number of items being downloaded; only 1 counts as single.
        int position = downloadBean.getPosition();
        boolean single = (1 == position);
        if (single) {
            // Only the single case reads the bean's title, so the bean may be null when position
            // is not 1.
            if (null == downloadBean.getBean()) {
                ThemeLog.infoAlways("DownloadNotificationManager", "showDownloadingNotification error downloadbean is null");
                return;
            }
        }

        // Whichever branch is taken, the id is 2.
        int notifyId = getDefaultNotifyId(single, type);
        String content = single ?
                getSingleDownloadingText(type, downloadBean.getBean().getTitle())
                : getMoreDownloadingText(type, position);

        ThemeLog.debug("DownloadNotificationManager", "downloading type = " + type + ", isSingle = " + single);
        ThemeLog.debug("DownloadNotificationManager", "downloading notifyId = " + notifyId + ", content = " + content);

        // Both ids are 2, so the cancel clears the same slot that showProgressNotification reposts
        // just after.
        if (single) {
            ThemeLog.debug("DownloadNotificationManager", "cancel more Downloading");
            NotificationHelper.getInstance().cancelNotification(getDefaultNotifyId(false, type));
        } else {
            ThemeLog.debug("DownloadNotificationManager", "cancel singleDownloading");
            NotificationHelper.getInstance().cancelNotification(getDefaultNotifyId(true, type));
        }

        NotificationHelper.getInstance().showProgressNotification(notifyId, downloadBean.getState(), content, createDownloadingPendingIntent(type), type);
    }

    public void showDownloadSuccessNotification(int type, DownloadBean downloadBean, boolean isCurrent) {
        if (null == downloadBean) {
            return;
        }

        ThemeLog.debug("DownloadNotificationManager", "showDownloadSuccessNotification type = " + type);
        // The count must be raised before it is read, so the first success of a type reads 1 and
        // is single. For example, two theme successes in a row read 1 (id 4, single text with the
        // title) and then 2 (id 5, multiple text with 2).
        increaseSuccessCount(type);
        // The count keeps growing until resetDownloadingCount is called, so a type's later
        // successes stay multiple.
        int successNum = getDownloadingCount(type);
        ThemeLog.debug("DownloadNotificationManager", "showDownloadSuccessNotification successNum = " + successNum);
        boolean isSingle = (1 == successNum);
        int id = getSuccessNotifyId(isSingle, type);
        String content = getSuccessNotifyText(type, successNum, downloadBean.getTitle());

        ThemeLog.debug("DownloadNotificationManager", "showDownloadSuccessNotification isSingle = " + isSingle);
        ThemeLog.debug("DownloadNotificationManager", "notifyId = " + id + ", content = " + content);

        // A multiple success clears all four single-success notifications, not only this type's,
        // so none of them stays next to the grouped one.
        if (!isSingle) {
            ThemeLog.debug("DownloadNotificationManager", "showSuccess not single cancel single");
            cancelAllDownloadedNotificationSingle();
        }

        ThemeLog.debug("DownloadNotificationManager", "showDownloadSuccessNotification downloadBean = " + downloadBean.toString());
        // Built before the merge step, so a merged notification still carries this type's single
        // or multiple click intent.
        PendingIntent pi = createSuccessPendingIntent(type, isSingle,downloadBean);
        // Several resource types finished: merge into one combined notification
        if (themeSuccessCount != 0 && fontSuccessCount != 0
                || (themeSuccessCount != 0 && aodSuccessCount != 0)
                || (fontSuccessCount != 0 && aodSuccessCount != 0)) {
            // Reached only when at least two of the theme, font and AOD success counts are
            // nonzero. Example with isCurrent true: a theme then a font finish, so
            // themeSuccessCount is 1 and fontSuccessCount is 1. All multiple notifications are
            // cleared, and the font's success is shown under id 5 with the combined text and
            // successNum 1.
            cancelAllDownloadedNotificationMore();
            content = mContext.getString(R.string.more_res_download_success, successNum);
            // Id 5 is also the theme multiple id, so the merged notification takes that slot.
            id = 5;
        }

        Bundle floatingData = null;
        // With isCurrent false the type's success count was just raised, so for types 0, 2 and 4
        // the total is at least 1 and the bundle is built. The counts are then reset, so on that
        // path the merge condition above can only hold on the first call.
        if (!isCurrent) {
            int successTotal = getSuccessTotal();
            if (successTotal > 0) {
                floatingData = buildFloatingBundle(getFloatingTitle(type, successTotal),
                        mContext.getString(R.string.download_success), pi);
                // Clearing here means the next floating title and total start again from this
                // point.
                resetSuccessCounts();
            }
        }

        // The delete intent is shared across types, while pi depends on the type and on whether
        // the success is single.
        NotificationHelper.getInstance().showDownloadSuccessNotification(id, content,
                createDeleteSuccessPendingIntent(type), pi, floatingData);
    }

    public void cancelAllDownloadingNotification() {
        ThemeLog.debug("DownloadNotificationManager", "cancelAllDownloadingNotification");
        // Covers each of the four known types in turn.
        cancelDownloading(0);
        cancelDownloading(2);
        cancelDownloading(4);
        cancelDownloading(5);
    }

    public void cancelDownloading(int type) {
        // Both lookups return 2, so each call cancels id 2 twice.
        int notifyId = getDefaultNotifyId(true, type);
        int notifyIdMore = getDefaultNotifyId(false, type);
        ThemeLog.debug("DownloadNotificationManager", "cancelDownloading notify id = " + notifyId);
        NotificationHelper.getInstance().cancelNotification(notifyId);
        NotificationHelper.getInstance().cancelNotification(notifyIdMore);

    }

    public void cancelAllDownloadedNotificationSingle() {
        ThemeLog.debug("DownloadNotificationManager", "cancelAllDownloadedNotificationSingle");
        // The single-success ids for theme, font, AOD and dial, as getSuccessNotifyId assigns
        // them.
        NotificationHelper.getInstance().cancelNotification(4);
        NotificationHelper.getInstance().cancelNotification(8);
        NotificationHelper.getInstance().cancelNotification(18);
        NotificationHelper.getInstance().cancelNotification(20);
    }

    public void cancelAllDownloadedNotificationMore() {
        ThemeLog.debug("DownloadNotificationManager", "cancelAllDownloadedNotificationMore");
        // The multiple-success ids for theme, font, AOD and dial; 5 is also the merged
        // notification's id, so that is cleared too.
        NotificationHelper.getInstance().cancelNotification(5);
        NotificationHelper.getInstance().cancelNotification(9);
        NotificationHelper.getInstance().cancelNotification(19);
        NotificationHelper.getInstance().cancelNotification(21);
    }

}

/*
 * Reports campaign events for a resource and keeps a local queue of reports the server has not
 * accepted. reportDownload and reportPay send campaign ids 0 and 1 with showToast true, while
 * reportPendingCampaigns reads the stored tasks from LocalDatabaseManager and resends each one
 * with showToast false. reportCampaign sends only when the account's user flag is set. On success
 * it requests deletion of the stored task. When the user is logged out it stores the task and
 * offers a login dialog. showToast serves both as the toast switch and as the marker that tells a
 * first report from a retry.
 */
package cn.dradaria.thememanager.model.business;

import android.app.Activity;
import android.content.DialogInterface;

import cn.dradaria.thememanager.ResultCode;
import cn.dradaria.thememanager.model.business.account.AccountManager;
import cn.dradaria.thememanager.model.data.CampaignReportModel;
import cn.dradaria.thememanager.model.data.CampaignTask;
import cn.dradaria.thememanager.model.data.CampaignTaskCollection;
import cn.dradaria.thememanager.util.DialogUtil;
import cn.dradaria.thememanager.util.ThemeLog;
import cn.dradaria.thememanager.util.ToastUtils;
import cn.dradaria.wear.AppContext;
import cn.dradaria.wear.R;

import java.util.List;

public class CampaignReportBusiness {

    /**
     * The collection is read asynchronously. Null data or a null item list sends nothing. Each
     * task is resent with showToast false, so a failed retry does not insert a second row for it.
     */
    public static void reportPendingCampaigns() {
        LocalDatabaseManager.getInstance().queryTaskInfos(new ResultCallback() {
            @Override
            public void onSuccess(Object data) {
                if(data!=null) {
                    CampaignTaskCollection collection=(CampaignTaskCollection)data;
                    List<CampaignTask> list=collection.getItems();
                    if(list!=null){
                        for(CampaignTask task:list){
                            ThemeLog.debug("CampaignReportBusiness","reportCampaign resId = "
                                    + task.getResId() + ", varType = " + task.getResType()+", taskType = " + task.getCampaignId());
                            reportCampaign(task.getResId(),task.getResType(),task.getCampaignId(),false);
                        }
                    }
                }
            }
            @Override
            public void onError(ResultCode code, String message) {
            }
        });
    }

    public static void reportDownload(long resId, int resType){
        ThemeLog.debug("CampaignReportBusiness","reportDownloadCampaign resId = " + resId + ", varType = " + resType);
        reportCampaign(resId,resType,0, true);
    }
    public static void reportPay(long resId, int resType){
        ThemeLog.debug("CampaignReportBusiness","reportPayCampaign resId = " + resId + ", varType = " + resType);
        reportCampaign(resId,resType,1, true);
    }

    /**
     * Callers must pass showToast true for a new report. Passing false makes a send failure drop
     * the report, because only the true case stores a task on error.
     */
    public static void reportCampaign(final long resId, final int resType, final int campaignId,
                                      final boolean showToast){
        if(AccountManager.getInstance().isUserFlagSet()){
            CampaignReportModel.reportEvent(resId,resType,campaignId,"CampaignReportBusiness_TAG_REPORT_TASK",
                    "CampaignReportBusiness", new ResultCallback() {
                @Override
                public void onSuccess(Object data) {
                    if(showToast) {
                        ToastUtils.showToast(R.string.campaign_success);
                    }
                    // This runs after both first reports and retries, so every success ends with a
                    // delete request for this resId and campaignId pair.
                    LocalDatabaseManager.getInstance().deleteCampaignTask(resId,campaignId,0);
                }
                @Override
                public void onError(ResultCode code, String message) {
                    // A retried task already has its stored row; a new report is stored here.
                    if(showToast) {
                        CampaignTask task=new CampaignTask();
                        task.setResId(resId);
                        task.setResType(resType);
                        task.setCampaignId(campaignId);
                        LocalDatabaseManager.getInstance().insertTaskInfo(task);
                    }
                }
            });
        }else{
            // In this branch the task is stored whatever showToast is. The login dialog is
            // requested before the insert, and neither waits for the other.
            promptLogin();
            ThemeLog.debug("CampaignReportBusiness"," report no login ");
            CampaignTask task=new CampaignTask();
            task.setResId(resId);
            task.setResType(resType);
            task.setCampaignId(campaignId);
            LocalDatabaseManager.getInstance().insertTaskInfo(task);
        }
    }

    /**
     * prompt login
     */
    private static void promptLogin() {
        // The dialog appears only when AppContext has a current activity; otherwise the task is
        // stored silently. The confirm button looks up the current activity again at click time
        // and does not reuse this one.
        Activity activity = AppContext.peekInstance().getCurrentActivity();
        if(activity!=null) {
            DialogUtil.showResDialogWithOption(activity,R.string.campaign_no_login,-1,R.string.confirm,new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            AccountManager.getInstance().login(AppContext.peekInstance().getCurrentActivity(), "0", "6");
                        }
                    }
                    , R.string.cancel, null);
        }
    }
}

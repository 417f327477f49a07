/*
 * Checks that a local ring's file exists, then shows a list dialog of where to apply it: call,
 * message, contact or alarm. The list depends on whether both SIM slots hold a card and on the
 * version code read by CommonUtil.getAppVersionCode, which decides whether the alarm entry is
 * offered. Call and message picks go through RingtoneUtil with a RingApplyCallback that reports
 * success statistics and calls ApplyCallback.onApplied. Contact and alarm picks open their
 * activities. Each pick first reports an apply-click statistic tagged with its source string.
 */
package cn.dradaria.thememanager.ringtone;

import android.content.Context;
import android.content.DialogInterface;
import android.media.RingtoneManager;
import android.text.TextUtils;

import cn.dradaria.thememanager.model.data.LocalRing;
import cn.dradaria.thememanager.ui.activity.ClockAlarmActivity;
import cn.dradaria.thememanager.ui.activity.ContactActivity;
import cn.dradaria.thememanager.util.DialogUtil;
import cn.dradaria.thememanager.util.RingtoneUtil;
import cn.dradaria.thememanager.util.StatisticsHelper;
import cn.dradaria.thememanager.util.StatisticsUtil;
import cn.dradaria.thememanager.util.ThemeLog;
import cn.dradaria.thememanager.util.ToastUtils;
import cn.dradaria.thememanager.util.CommonUtil;
import cn.dradaria.wear.R;

import java.io.File;

public class SetRingHelper {
    private ApplyCallback callback;
    public Context context;
    public SetRingHelper(Context context){
        this.context=context;
    }

    public void setCallback(ApplyCallback callback){
        this.callback=callback;
    }

    /**
     * There are three guards: a null ring, an empty path and a missing file. All three show a
     * toast. Only the missing-file case calls callback.onResult, with code 0.
     */
    public void showApplyRingDialog(final LocalRing localRing) {
        if(null==localRing) {
            ThemeLog.infoAlways("SetRingHelper","localRing is null.");
            ToastUtils.showToast(R.string.set_ring_fail_for_null);
            return;
        }
        final String ringPath=localRing.getRingPath();
        if(TextUtils.isEmpty(ringPath)) {
            ThemeLog.infoAlways("SetRingHelper","showApplyRingDialog path is null.");
            ToastUtils.showToast(R.string.set_ring_fail_for_null);
            return;
        }
        final File localFile = new File(ringPath);
        if (!localFile.exists()) {
            ThemeLog.infoAlways("SetRingHelper","showApplyRingDialog file is not exist. "+ringPath);
            ToastUtils.showToast(R.string.playing_ring_file_not_exist);
            if(callback!=null) callback.onResult(0,localRing);
            return;
        }
        // Slots are indexed 0 and 1. The two-card dialog is used only when both slots report a
        // card.
        final boolean hasSim1 =  RingtoneUtil.hasIccCard(context,0);
        final boolean hasSim2 =  RingtoneUtil.hasIccCard(context,1);
        final boolean dualSimFlag=(hasSim1&&hasSim2);
        int clockVersionCode = CommonUtil.getAppVersionCode(context, "cn.dradaria.deskclock.preset");
        ThemeLog.debug("SetRingHelper", "clockVersionCode: " + clockVersionCode);
        if(!dualSimFlag){
            // The switch indexes assume the array order call, message, contact, alarm. The arrays
            // without the alarm entry simply never produce index 3.
            DialogUtil.showListDialog(context,  clockVersionCode >= 551 ? R.array.set_ringtone_array : R.array.set_ringtone_array_no_alarm , new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which){
                        case 0:
                            StatisticsUtil.reportResApplyClick(localRing.putResSetInfoAndResInfo2Map("call"));
                            // With one card, the slot passed is 1 when the second slot holds it
                            // and 0 otherwise. For example, a card only in slot 1 gives slot 1,
                            // and no card at all gives 0. The boolean tells RingtoneUtil whether
                            // the ring's type is TYPE_RINGTONE.
                            RingtoneUtil.setCallRing(context,ringPath, localRing.getRingType() == RingtoneManager.TYPE_RINGTONE,hasSim2?1:0,dualSimFlag,new RingApplyCallback(localRing,"call"));
                            reportEvent("TapMyRingSettingCall");
                            break;
                        case 1:
                            StatisticsUtil.reportResApplyClick(localRing.putResSetInfoAndResInfo2Map("sms"));
                            RingtoneUtil.setMessageRing(context,ringPath, localRing.getRingType() == RingtoneManager.TYPE_RINGTONE,new RingApplyCallback(localRing,"sms"));
                            reportEvent("TapMyRingSettingMessage");
                            break;
                        case 2:
                            StatisticsUtil.reportResApplyClick(localRing.putResSetInfoAndResInfo2Map("contact"));
                            // Contact and alarm picks pass no RingApplyCallback, so onApplied is
                            // never called from this class for them.
                            ContactActivity.start(context,null,localRing);
                            break;
                        case 3:
                            StatisticsUtil.reportResApplyClick(localRing.putResSetInfoAndResInfo2Map("clock_alarm"));
                            ClockAlarmActivity.start(context,null,localRing);
                            break;
                    }
                    // The dialog is dismissed for every index, including ones the switch does not
                    // handle.
                    dialog.dismiss();
                }
            }, R.string.cancel, null);
        }else{
            // The two-card list has one call entry per card, which moves message, contact and
            // alarm to indexes 2, 3 and 4.
            DialogUtil.showListDialog(context,  clockVersionCode >= 551 ? R.array.set_ringtone_two_card_array : R.array.set_ringtone_two_card_array_no_alarm , new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which){
                        case 0:
                            StatisticsUtil.reportResApplyClick(localRing.putResSetInfoAndResInfo2Map("call_card1"));
                            // Each card entry passes its own slot, 0 or 1, along with dualSimFlag
                            // true.
                            RingtoneUtil.setCallRing(context,ringPath, localRing.getRingType() == RingtoneManager.TYPE_RINGTONE,0,dualSimFlag,new RingApplyCallback(localRing,"call_card1"));
                            reportEvent("TapMyRingSettingCall");
                            break;
                        case 1:
                            StatisticsUtil.reportResApplyClick(localRing.putResSetInfoAndResInfo2Map("call_card2"));
                            RingtoneUtil.setCallRing(context,ringPath, localRing.getRingType() == RingtoneManager.TYPE_RINGTONE,1,dualSimFlag,new RingApplyCallback(localRing,"call_card2"));
                            reportEvent("TapMyRingSettingCall");
                            break;
                        case 2:
                            StatisticsUtil.reportResApplyClick(localRing.putResSetInfoAndResInfo2Map("sms"));
                            RingtoneUtil.setMessageRing(context,ringPath, localRing.getRingType() == RingtoneManager.TYPE_RINGTONE,new RingApplyCallback(localRing,"sms"));
                            reportEvent("TapMyRingSettingMessage");
                            break;
                        case 3:
                            StatisticsUtil.reportResApplyClick(localRing.putResSetInfoAndResInfo2Map("contact"));
                            ContactActivity.start(context,null,localRing);
                            break;
                        case 4:
                            StatisticsUtil.reportResApplyClick(localRing.putResSetInfoAndResInfo2Map("clock_alarm"));
                            ClockAlarmActivity.start(context,null,localRing);
                            break;
                    }
                    dialog.dismiss();
                }
            }, R.string.cancel, null);
        }
    }

    /**
     * This is an inner class, so it can reach the outer callback field. Its source is the same key
     * used for the click report, which lets the success report pair with that click.
     */
    class RingApplyCallback implements RingtoneUtil.RingtoneSetCallback{

        private LocalRing ring;
        private String source;

        public RingApplyCallback(LocalRing ring, String source){
            this.ring = ring;
            this.source = source;
        }

        @Override
        public void onComplete() {
            // Runs only on completion. This type declares no failure hook, so a failed set
            // produces no success report and no onApplied call.
            StatisticsUtil.reportResApplySuccess(ring.putResSetInfoAndResInfo2Map(source));
            if(callback!=null){
                callback.onApplied();
            }
        }
    }

    /**
     * This class calls onResult only when the ring's file is missing, and always with result code
     * 0.
     */
    public interface ApplyCallback {
        /**
         * 铃声设置完成的回调
         */
        void onApplied();
        /**
         * 设置铃声之失败的回调
         */
        void onResult(int resultCode, LocalRing localRing);
    }

    /**
     * Events go through the application context, so reporting does not keep a reference to the
     * dialog's context.
     */
    private void reportEvent(String key){
        StatisticsHelper.onEvent(context.getApplicationContext(),key);
    }
}

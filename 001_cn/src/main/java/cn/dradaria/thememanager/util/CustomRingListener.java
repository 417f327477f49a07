/*
 * Handles the actions of a ring list item. Item taps and download requests go to the presenter,
 * color-ring taps open ColorRingActivity, and set taps open a chooser for where the ring is used.
 * Each action is reported through BigDataReporter first, and RingSetCallback reports success once
 * RingtoneUtil finishes setting a call or message ring. The chooser first checks the ring number
 * and its local file; a missing file removes the local record and posts an EventBus notice instead
 * of showing a dialog. The menu entries depend on whether both SIM slots hold a card and on the
 * installed clock app's version code.
 */
package cn.dradaria.thememanager.util;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import cn.dradaria.thememanager.model.data.ResourceItem;
import cn.dradaria.thememanager.presenter.RingPresenter;
import cn.dradaria.thememanager.delete.DeleteManager;
import cn.dradaria.thememanager.ui.activity.ClockAlarmActivity;
import cn.dradaria.thememanager.ui.activity.ColorRingActivity;
import cn.dradaria.thememanager.ui.activity.ContactActivity;
import cn.dradaria.wear.R;

import java.io.File;

import org.simple.eventbus.EventBus;

public class CustomRingListener implements RingAdapterHelper.RingActionListener {

    /**
     * Receives the apply and download requests from every item this listener serves.
     */
    private RingPresenter presenter;

    /**
     * Used to start activities and show dialogs; ringtone and SIM calls use its application
     * context instead.
     */
    private Context context;

    public CustomRingListener(Context context, RingPresenter presenter) {
        this.context = context;
        this.presenter = presenter;
    }

    @Override
    public void onItemClick(int position, ResourceItem ringtone) {
        // Applying goes straight through the presenter, without the double-tap guard used by
        // onSetRingClick.
        presenter.applyRing(ringtone);
    }

    @Override
    public void onColorRingClick(ResourceItem ringtone) {
        BigDataReporter.reportResColorRingClick(ringtone.putResSetInfoAndResInfo2Map());
        ColorRingActivity.start(context, ringtone.getResNo());
    }

    @Override
    public void onDownloadClick(ResourceItem ringtone) {
        ThemeLog.debug("CustomRingListener", "onDownloadRingClick " + ringtone.toString());
        BigDataReporter.reportResDownloadClick(ringtone.putResSetInfoAndResInfo2Map());
        presenter.requestRing(ringtone);
    }

    @Override
    public void onSetRingClick(ResourceItem ringtone) {
        // isDoubleClick filters a tap that follows another in quick succession, so a rapid repeat
        // does not open a second chooser.
        if(CommonUtil.isDoubleClick()) {
            return;
        }
        showLocalRingDialog(ringtone);
    }

    /**
     * Asks DeleteManager to remove the local ring identified by resno and path; the listener is
     * told when removal completes.
     */
    private void downloadRingtone(final String resno, final String ringtonepath, DeleteManager.DeleteListener listener) {
        DeleteManager.getInstance(context).deleteLocalRingByPath(resno, ringtonepath, listener);

    }
    /**
     * Keeps the ring and a target tag ("call", "sms", "call_card1", "call_card2") so the success
     * report names the same target as the matching click report.
     */
    class RingSetCallback implements RingtoneUtil.RingtoneSetCallback {

        private ResourceItem ring;
        private String resType;

        public RingSetCallback(ResourceItem ring, String resType) {
            this.ring = ring;
            this.resType = resType;
        }

        @Override
        public void onComplete() {
            BigDataReporter.reportResApplySuccess(ring.putResSetInfoAndResInfo2Map(resType));
        }

    }

    private void showLocalRingDialog(ResourceItem ringtone) {
        ThemeLog.debug("CustomRingListener", "setLocalRingDialog");
        final String resno = ringtone.getResNo();
        // An empty ring number cannot be mapped to a file path, so the user gets a failure toast
        // and no dialog.
        if (TextUtils.isEmpty(resno)) {
            ThemeLog.infoAlways("CustomRingListener", "setLocalRingDialog resno is null.");
            ToastUtils.showToast(R.string.set_ring_fail_for_null);
            return;
        }
        final String ringtonepath = RingtoneUtil.getRingPathByRingNo(
                context, resno);

        // When the file is missing, DeleteManager removes the local entry, and after that
        // completes an EventBus event tagged SetRingError_FileNotExist is posted. The toast
        // appears at once, before removal finishes.
        if (!new File(ringtonepath).exists()) {
            ThemeLog.infoAlways("CustomRingListener", "setLocalRingDialog file is not exist. " + ringtonepath);
            DeleteManager.DeleteListener listener = new DeleteManager.DeleteListener() {
                @Override
                public void onComplete() {
                    EventBus.getDefault().post(new Object(), "SetRingError_FileNotExist");
                }

                @Override
                public void onProgress(int total, int current) {
                }

                @Override
                public void onEmpty() {
                }
            };
            downloadRingtone(resno, ringtonepath, listener);
            ToastUtils.showToast(R.string.playing_ring_file_not_exist);
            return;
        }
        // Slots 0 and 1 are checked separately; the two-card menu is used only when both hold a
        // card, so one card or none gets the single menu.
        final boolean card1Ready = RingtoneUtil.hasIccCard(context.getApplicationContext(),
                0);
        final boolean card2Ready = RingtoneUtil.hasIccCard(context.getApplicationContext(),
                1);
        final boolean isDoubleCard = card1Ready && card2Ready;

        // A version code below 551 selects a menu without the alarm entry: 550 drops it, 551 keeps
        // it.
        int clockVersionCode = CommonUtil.getAppVersionCode(context, "cn.dradaria.deskclock.preset");
        ThemeLog.debug("CustomRingListener", "clockVersionCode: " + clockVersionCode);
        if(!isDoubleCard){
            int array = R.array.set_ringtone_array;
            // 旧版闹钟不支持设置闹钟铃声
            if(clockVersionCode < 551){
                array = R.array.set_ringtone_array_no_alarm;
            }
            DialogUtil.showListDialog(context
                    , array
                    , new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Positions map to call, SMS, contact and alarm; a position with no
                            // case only dismisses the dialog.
                            switch (which) {
                                case 0:
                                    BigDataReporter.reportResApplyClick(ringtone.putResSetInfoAndResInfo2Map("call"));
                                    // With a single card, the call ring goes to the slot holding
                                    // it: slot 1 when only card 2 is present, otherwise slot 0,
                                    // which includes the case where no card is detected.
                                    if (card2Ready) {
                                        RingtoneUtil.setCallRingByPath(context.getApplicationContext(), ringtonepath,
                                                1, isDoubleCard, new RingSetCallback(ringtone, "call"));
                                    } else {
                                        RingtoneUtil.setCallRingByPath(context.getApplicationContext(), ringtonepath,
                                                0, isDoubleCard, new RingSetCallback(ringtone, "call"));
                                    }
                                    break;
                                case 1:
                                    BigDataReporter.reportResApplyClick(ringtone.putResSetInfoAndResInfo2Map("sms"));
                                    RingtoneUtil.setMessageRingByPath(context.getApplicationContext(), ringtonepath, new RingSetCallback(ringtone, "sms"));
                                    break;
                                case 2:
                                    BigDataReporter.reportResApplyClick(ringtone.putResSetInfoAndResInfo2Map("contact"));
                                    // Contact and alarm choices open their own screens with the
                                    // ring and null as the third argument, instead of setting the
                                    // ring here.
                                    ContactActivity.start(context, ringtone, null);
                                    break;
                                case 3:
                                    BigDataReporter.reportResApplyClick(ringtone.putResSetInfoAndResInfo2Map("clock_alarm"));
                                    ClockAlarmActivity.start(context, ringtone, null);
                                    break;
                            }
                            // Dismissal runs after every branch, including positions with no case.
                            dialog.dismiss();
                        }
                    }, R.string.cancel, null
            );
        } else {
            int array = R.array.set_ringtone_two_card_array;
            // 旧版闹钟不支持设置闹钟铃声
            if(clockVersionCode < 551){
                array = R.array.set_ringtone_two_card_array_no_alarm;
            }

            DialogUtil.showListDialog(context
                    , array
                    , new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Two-card positions are card-1 call, card-2 call, SMS, contact and
                            // alarm, so after the call entry each index is one higher than in the
                            // single-card menu.
                            switch (which) {
                                case 0:
                                    BigDataReporter.reportResApplyClick(ringtone.putResSetInfoAndResInfo2Map("call_card1"));
                                    // Each card gets its own slot index and tag, so reports tell
                                    // call_card1 apart from call_card2.
                                    RingtoneUtil.setCallRingByPath(context.getApplicationContext(), ringtonepath,
                                            0, isDoubleCard, new RingSetCallback(ringtone, "call_card1"));
                                    break;
                                case 1:
                                    BigDataReporter.reportResApplyClick(ringtone.putResSetInfoAndResInfo2Map("call_card2"));
                                    RingtoneUtil.setCallRingByPath(context.getApplicationContext(), ringtonepath,
                                            1, isDoubleCard, new RingSetCallback(ringtone, "call_card2"));
                                    break;
                                case 2:
                                    BigDataReporter.reportResApplyClick(ringtone.putResSetInfoAndResInfo2Map("sms"));
                                    RingtoneUtil.setMessageRingByPath(context.getApplicationContext(), ringtonepath, new RingSetCallback(ringtone, "sms"));
                                    break;
                                case 3:
                                    BigDataReporter.reportResApplyClick(ringtone.putResSetInfoAndResInfo2Map("contact"));
                                    ContactActivity.start(context, ringtone, null);
                                    break;
                                case 4:
                                    BigDataReporter.reportResApplyClick(ringtone.putResSetInfoAndResInfo2Map("clock_alarm"));
                                    ClockAlarmActivity.start(context, ringtone, null);
                                    break;
                            }
                            dialog.dismiss();
                        }
                    }, R.string.cancel, null
            );
        }
    }

}

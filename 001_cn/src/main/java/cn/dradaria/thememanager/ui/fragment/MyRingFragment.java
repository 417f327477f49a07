/*
 * Lists the user's local rings, lets the user set one as call, message, contact or alarm ring, and
 * deletes selected rings in action mode. Row clicks and data loading go through the presenter,
 * which is created in createContent. onSetRing checks the ring file and the SIM slots, then shows
 * a one-card or two-card list dialog; each choice either calls RingtoneUtil with a SetRingCallback
 * or opens a contact or alarm activity, with analytics reported along the way. Deletion runs from
 * onClick through one or two confirmation dialogs to presenter.onFilterApplied. The fragment
 * registers with EventBus in createContent and unregisters in onDestroyView, and it calls stopPlay
 * from onStop and when the page stops being visible.
 */
package cn.dradaria.thememanager.ui.fragment;

import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Looper;
import android.os.MessageQueue;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import cn.dradaria.thememanager.presenter.FilterPresenter;
import cn.dradaria.thememanager.presenter.MyRingPresenter;
import cn.dradaria.thememanager.util.BigDataReporter;
import cn.dradaria.thememanager.util.CommonUtil;
import cn.dradaria.thememanager.util.DialogUtil;
import cn.dradaria.thememanager.util.LazyViewLoader;
import cn.dradaria.thememanager.util.RingtoneUtil;
import cn.dradaria.thememanager.util.StatisticsHelper;
import cn.dradaria.thememanager.util.ThemeLog;
import cn.dradaria.thememanager.util.ToastUtils;
import cn.dradaria.thememanager.model.data.LocalRing;
import cn.dradaria.thememanager.ui.adapter2.RingAdapter;
import cn.dradaria.thememanager.ui.activity.ClockAlarmActivity;
import cn.dradaria.thememanager.ui.activity.ContactActivity;
import cn.dradaria.thememanager.ui.adapter.RingListAdapter;
import cn.dradaria.thememanager.ui.adapter.SelectableAdapter;
import cn.dradaria.thememanager.ui.viewinterface.PreviewView;
import cn.dradaria.thememanager.ui.view.EmptyErrorView;
import cn.dradaria.wear.R;

import java.io.File;

import org.simple.eventbus.EventBus;

public class MyRingFragment extends LocalBaseListViewFragment<FilterPresenter>
        implements LazyViewLoader.ViewProvider, RingListAdapter.RingSelectionListener, PreviewView {
    private static final String TAG = "MyRingFragment";
    /**
     * Previous value passed to setUserVisibleHint, so that a visible-to-hidden change can be
     * detected as an edge rather than a state.
     */
    private boolean lastUserVisibleHint = false;

    @Override
    protected void handleItemClick(AdapterView<?> parent, View view, int position, long id) {
        presenter.onItemClick(parent, view, position, id);
    }

    @Override
    public void onSetRing(final LocalRing ring, final int position) {
        showRingSetDialog(ring, position);
    }

    /**
     * Checks the ring before any dialog appears. A null ring only logs, and an empty path logs and
     * shows a toast. Otherwise the dialog is one-card or two-card depending on whether both SIM
     * slots hold a card.
     */
    private void showRingSetDialog(final LocalRing ring, final int position) {
        ThemeLog.debug(TAG, "localRingSetDialog");
        if (null == ring) {
            ThemeLog.error(TAG, "localRing is null.");
            return;
        }
        final String ringPath = ring.getRingPath();
        if (TextUtils.isEmpty(ringPath)) {
            ThemeLog.error(TAG, "localRingSetDialog path is null.");
            ToastUtils.showToast(R.string.set_ring_fail_for_null);
            return;
        }
        if (!new File(ringPath).exists()) {
            ThemeLog.error(TAG, "localRingSetDialog file is not exist. " + ringPath);
            ToastUtils.showToast(R.string.playing_ring_file_not_exist);
            // Unlike the two checks above, a missing file also passes the row position to
            // presenter.onTabSelected before returning.
            presenter.onTabSelected(position);
            return;
        }
        // get multi SIM card state
        final boolean hasCard0 = RingtoneUtil.hasIccCard(
                context.getApplicationContext(), 0);
        final boolean hasCard1 = RingtoneUtil.hasIccCard(
                context.getApplicationContext(), 1);
        // Dual mode needs cards in both slot 0 and slot 1. For example, only slot 1 filled gives
        // hasCard0=false, hasCard1=true and haveDoubleCard=false, so the one-card dialog is shown.
        final boolean haveDoubleCard = hasCard0 && hasCard1;
        // The version code of "cn.dradaria.deskclock.preset" picks the item array. At 551 or above
        // the plain array is used, below it the "_no_alarm" array. The switch indexes below must
        // stay in the same order as these arrays.
        int thisAppVersionCode = CommonUtil.getAppVersionCode(context, "cn.dradaria.deskclock.preset");
        ThemeLog.debug(TAG, "clockVersionCode: " + thisAppVersionCode);
        if (!haveDoubleCard) {
            // One-card dialog: index 0 sets the call ring, 1 the message ring, 2 opens the contact
            // screen and 3 opens the alarm clock screen.
            DialogUtil.showListDialog(getActivity() , thisAppVersionCode >= 551 ?
                            R.array.set_ringtone_array : R.array.set_ringtone_array_no_alarm,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                                case 0:
                                    BigDataReporter.reportResApplyClick(ring.putResSetInfoAndResInfo2Map("call"));
                                    // With one card, the call ring goes to slot 1 if it holds a
                                    // card and to slot 0 otherwise, which includes the case where
                                    // neither slot has a card.
                                    if(hasCard1) {
                                        RingtoneUtil.setCallRingByPath(context, ringPath,
                                                1, haveDoubleCard,
                                                new SetRingCallback(ring, "call"));
                                    }else {
                                        RingtoneUtil.setCallRingByPath(context, ringPath,
                                                0, haveDoubleCard,
                                                new SetRingCallback(ring, "call"));
                                    }
                                    // loadNextPage runs as soon as the set request is made; it
                                    // does not wait for SetRingCallback.onComplete.
                                    presenter.loadNextPage();
                                    reportRingSetting("TapMyRingSettingCall");
                                    break;
                                case 1:
                                    BigDataReporter.reportResApplyClick(ring.putResSetInfoAndResInfo2Map("sms"));
                                    RingtoneUtil.setMessageRingByPath(context, ringPath, new SetRingCallback(ring, "sms"));
                                    presenter.loadNextPage();
                                    reportRingSetting("TapMyRingSettingMessage");
                                    break;
                                case 2:
                                    BigDataReporter.reportResApplyClick(ring.putResSetInfoAndResInfo2Map("contact"));
                                    ThemeLog.debug(TAG, "BigDataManager]0" +ring.toString());
                                    // The contact and alarm entries only report the click and open
                                    // another activity with the ring. No ring is set here, so
                                    // neither a SetRingCallback nor a statistics event is sent.
                                    ContactActivity.start(getActivity(), null, ring);
                                    break;
                                case 3:
                                    BigDataReporter.reportResApplyClick(ring.putResSetInfoAndResInfo2Map("clock_alarm"));
                                    ClockAlarmActivity.start(getActivity(), null, ring);
                                    break;
                                default:
                                    break;
                            }
                            // Every index dismisses the dialog, including indexes with no matching
                            // case.
                            dialog.dismiss();
                        }
                    }, R.string.cancel, null);
        } else {
            // The two-card dialog shifts the entries by one: 0 and 1 set the call ring for slot 0
            // and slot 1, 2 sets the message ring, 3 opens the contact screen and 4 opens the
            // alarm clock screen.
            DialogUtil.showListDialog(getActivity(), thisAppVersionCode >= 551 ?
                            R.array.set_ringtone_two_card_array : R.array.set_ringtone_two_card_array_no_alarm,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                                case 0:
                                    BigDataReporter.reportResApplyClick(ring.putResSetInfoAndResInfo2Map("call_card1"));
                                    RingtoneUtil.setCallRingByPath(context, ringPath,
                                            0, haveDoubleCard,
                                            new SetRingCallback(ring, "call_card1"));
                                    presenter.loadNextPage();
                                    reportRingSetting("TapMyRingSettingCall");
                                    break;
                                case 1:
                                    BigDataReporter.reportResApplyClick(ring.putResSetInfoAndResInfo2Map("call_card2"));
                                    RingtoneUtil.setCallRingByPath(context, ringPath,
                                            1, haveDoubleCard,
                                            new SetRingCallback(ring, "call_card2"));
                                    presenter.loadNextPage();
                                    reportRingSetting("TapMyRingSettingCall");
                                    break;
                                case 2:
                                    BigDataReporter.reportResApplyClick(ring.putResSetInfoAndResInfo2Map("sms"));
                                    RingtoneUtil.setMessageRingByPath(context, ringPath,
                                            new SetRingCallback(ring, "sms"));
                                    presenter.loadNextPage();
                                    reportRingSetting("TapMyRingSettingMessage");
                                    break;
                                case 3:
                                    BigDataReporter.reportResApplyClick(ring.putResSetInfoAndResInfo2Map("contact"));
                                    ContactActivity.start(getActivity(), null, ring);
                                    break;
                                case 4:
                                    BigDataReporter.reportResApplyClick(ring.putResSetInfoAndResInfo2Map("clock_alarm"));
                                    ClockAlarmActivity.start(getActivity(), null, ring);
                                    break;
                                default:
                                    break;
                            }
                            dialog.dismiss();
                        }
                    }, R.string.cancel, null);
        }
    }

    /**
     * Sends a statistics event through the application context. Both card slots report
     * "TapMyRingSettingCall"; the message entry reports "TapMyRingSettingMessage".
     */
    private void reportRingSetting(final String eventKey) {
        StatisticsHelper.onEvent(context.getApplicationContext(), eventKey);
    }

    /**
     * Created per set request. It keeps the ring and the type label used when the click was
     * reported, so success is reported under the same label, for example "call_card2", once
     * RingtoneUtil calls onComplete.
     */
    class SetRingCallback implements RingtoneUtil.RingtoneSetCallback {

        private LocalRing ring;

        private String   type;

        public SetRingCallback(LocalRing ring, String type) {
            super();
            this.ring = ring;
            this.type = type;
        }

        @Override
        public void onComplete() {
            BigDataReporter.reportResApplySuccess(ring.putResSetInfoAndResInfo2Map(type));
        }

    }


    /**
     * Clears the adapter's selection after reloadData. The cast holds because createAdapter always
     * builds a RingListAdapter.
     */
    @Override
    public void onRingsDeleted(int type) {
        reloadData();
        ((RingListAdapter) adapter).clearSelectedRings();
    }

    private void reloadData() {
        // Acts only outside action mode, where it hides loading and finishes action mode; inside
        // action mode it does nothing.
        if(!inActionMode) {
            presenter.hideLoading();
            finishActionMode();
        }
    }

    public static MyRingFragment newInstance() {
        return new MyRingFragment();
    }

    @Override
    protected boolean isBottomShown() {
        return false;
    }

    /**
     * Asks the user to confirm deleting the selected items. The OK handler then shows either a
     * second warning or deletes directly. If the adapter or its selection list is null, the method
     * only logs an error.
     */
    private void showDeleteDialog() {
        if (adapter != null && adapter.getSelectedItems() != null) {
            int count = adapter.getSelectedItems().size();

            final Resources res = context.getResources();
            // Fills the delete_amount_things template with the selection size and the ring type
            // label, for example 3 selected items.
            String content = String.format(res.getString(R.string.delete_amount_things), count,res.getString(R.string.delete_type_ring));
            DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ThemeLog.debug(TAG, "delete ring");
                    // 如果包含可能正在使用的铃声，需给出提示框：
                    if (( (RingListAdapter)adapter).hasSelectedRings()) {
                        showConfirmDeleteUsingDialog();
                    } else {
                        deleteRing(false);
                    }
                }
            };

            DialogUtil.showOkDialog(context, content, okListener);
        } else {
            ThemeLog.error(TAG, "createDeleteDialog mListAdapter is null");
        }
    }

    /**
     * Second confirmation. Only OK deletes, passing true so the presenter is told the selection
     * may include rings in use; Cancel has no listener and does nothing.
     */
    private void showConfirmDeleteUsingDialog() {
        DialogUtil.showResDialogWithOption(context, -1, R.string.delete_using_ringtone_confirm_tips,
                R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                deleteRing(true);
                            }
                        }, R.string.cancel, null);

    }

    /**
     * Passes the in-use flag and the selected items to the presenter, ends this fragment's action
     * mode, then posts an empty object under the tag "MyThemeAcitity_ExitActionMode" for EventBus
     * subscribers.
     */
    private void deleteRing(boolean filterUsing) {
        presenter.onFilterApplied(filterUsing, adapter.getSelectedItems());
        finishActionMode();
        EventBus.getDefault().post(new Object(), "MyThemeAcitity_ExitActionMode");
    }

    /**
     * Replaces the list adapter's data source with the given RingAdapter, then registers this
     * fragment with its activity through registerToActivity.
     */
    @Override
    public void setAdapter(RingAdapter item) {
        adapter.setDataSource(item);
        registerToActivity();
    }

    /**
     * Creates the base view first, so emptyView exists before its margin is set. It then creates
     * and registers the presenter, subscribes to EventBus and calls loadData, which uses presenter
     * and therefore has to run after it is assigned.
     */
    @Override
    public View createContent(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        View view = super.onCreateView(layoutInflater, viewGroup, savedInstanceState);
        emptyView.setDefaultErrorMargin();
        presenter = new MyRingPresenter(getActivity(), this);
        presenter.register();
        EventBus.getDefault().register(this);
        loadData();
        return view;
    }

    @Override
    public String getPageName() {
        return MyRingFragment.class.getSimpleName();
    }

    @Override
    protected void onItemSelectRejected(int pos) {
        // nothing.
    }

    /**
     * Ends any action mode and asks the presenter to show loading; it needs presenter to be
     * assigned already.
     */
    @Override
    protected void loadData() {
        finishActionMode();
        presenter.showLoading();
    }

    @Override
    protected SelectableAdapter createAdapter() {
        RingListAdapter adapter = new RingListAdapter(getActivity());
        adapter.setSelectionListener(this);
        return adapter;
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
        emptyView.setState(4);
    }

    @Override
    public void refreshList() {
        adapter.notifyDataSetChanged();
    }

    /**
     * Clicks are handled only in action mode, where they open the delete confirmation; otherwise
     * they are ignored.
     */
    @Override
    public void onClick(View v) {
        if (inActionMode) {
            showDeleteDialog();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is built by LazyViewLoader with this fragment as its ViewProvider, instead of
        // being inflated here.
        return new LazyViewLoader().createView(getContext(), inflater, container, savedInstanceState, this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // presenter is assigned in createContent, so unregister is guarded in case it was never
        // set; the EventBus unregister always runs.
        if (null != presenter) {
            presenter.unregister();
        }
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Returning false removes the idle handler after one run. The load therefore happens at most
        // once per resume, when the main queue first goes idle and the presenter exists.
        Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
            @Override
            public boolean queueIdle() {
                ThemeLog.debug(TAG, "onResume    queryUsingRing()");
                if (null != presenter) {
                    presenter.loadNextPage();
                }
                return false;
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Leaving the stopped state always runs stopPlay.
        stopPlay();
    }

    /**
     * stop play ring manually.
     */
    public void stopPlay() {
        ThemeLog.debug(TAG, "stopPlay fragment is " + this.toString());
        // Delegates to presenter.loadFirstPage when a presenter exists. It is called from onStop
        // and when the page becomes hidden.
        if (null != presenter) {
            presenter.loadFirstPage();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        ThemeLog.debug(TAG, "setUserVisibleHint   isVisibleToUser: " + isVisibleToUser);
        // Only a change from true to false calls stopPlay. Since lastUserVisibleHint starts false,
        // repeated false calls and a first call with false do nothing.
        if (lastUserVisibleHint == true && isVisibleToUser == false) {
            this.stopPlay();
        }
        lastUserVisibleHint = isVisibleToUser;

    }

}

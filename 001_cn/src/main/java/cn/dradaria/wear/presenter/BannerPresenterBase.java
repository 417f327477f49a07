/*
 * Drives a banner list for one exhibition hall: a login callback requests the hall's positions,
 * and the subscribed responses decide what the SubjectView shows. In diff mode, a response is
 * compared with the last accepted list and ignored unless items were inserted, removed or moved.
 * Ad positions that are not yet loaded are loaded first. The view is updated only once every
 * pending ad load has reported back. Positions are filtered to ready ads and banners, minus the
 * slot indexes hidden for the hall type. An error response sets a flag so that the next refresh
 * requests again.
 */
package cn.dradaria.wear.presenter;

import android.support.v7.util.DiffUtil;
import android.support.v7.util.ListUpdateCallback;

import cn.dradaria.wear.AppContext;
import cn.dradaria.wear.contract.LoginView;
import cn.dradaria.wear.model.AppStoreModel;
import cn.dradaria.wear.model.ExhibitionHallList;
import cn.dradaria.wear.model.ExhibitionHallType;
import cn.dradaria.wear.model.ExhibitionPosition;
import cn.dradaria.wear.model.ExhibitionPositionType;
import cn.dradaria.wear.utils.AppException;
import cn.dradaria.wear.utils.CommonUtils;
import cn.dradaria.wear.utils.DiffExhibitionCallBack;
import cn.dradaria.wear.utils.NeoStoreLog;
import cn.dradaria.wear.utils.ad.AdPosition;
import cn.dradaria.wear.utils.ad.AdPositionListener;
import cn.dradaria.wear.viewinterface.SubjectView;

import java.util.ArrayList;
import java.util.List;

import org.simple.eventbus.Subscriber;
import org.simple.eventbus.ThreadMode;

public abstract class BannerPresenterBase extends BasePresenter implements LoginView {

    /**
     * Set by the diff callbacks for inserts, removes and moves only. The response handler reads it
     * right after dispatchDiff to decide whether the new list is worth showing.
     */
    private boolean hasChange;
    /**
     * Set only by the error subscriber and cleared by any successful response. refresh()
     * re-requests only while it is true.
     */
    private boolean needsReload;
    private SubjectView view;
    /**
     * Last accepted response, used as the old side of the next diff. Cleared on error, so the next
     * successful response diffs as all inserts.
     */
    private List<ExhibitionPosition> positions = new ArrayList<ExhibitionPosition>();
    /**
     * True for the detail request from onLoginStart and false for the update request from
     * onLoginFailed. When false, responses skip the diff and are always shown.
     */
    private boolean diffEnabled = true;
    /**
     * Ads whose loadAd call has not yet reported success or failure. updateSubjects waits while
     * this is non-empty.
     */
    private List<AdPosition> adPositions = new ArrayList<AdPosition>();
    private ExhibitionHallType hallType;

    public BannerPresenterBase(SubjectView view, String strType) {
        this.view = view;
        hallType = parseHallType(strType);
    }

    /**
     * Runs DiffUtil over the two lists, so the callback methods fire synchronously inside this
     * call. The caller must reset hasChange beforehand.
     */
    private void dispatchDiff(List<ExhibitionPosition> oldList, List<ExhibitionPosition> newList) {
        DiffUtil.calculateDiff(new DiffExhibitionCallBack(oldList, newList))
                .dispatchUpdatesTo(new ListUpdateCallback() {
                    @Override
                    public void onInserted(int position, int count) {
                        hasChange = true;
                        NeoStoreLog.debugWithTag("BannerPresenter", "onInserted: position = %s count = %d ", position, count);
                    }

                    @Override
                    public void onRemoved(int position, int count) {
                        hasChange = true;
                        NeoStoreLog.debugWithTag("BannerPresenter", "onRemoved: position = %s count = %d ", position, count);
                    }

                    @Override
                    public void onMoved(int fromPosition, int toPosition) {
                        hasChange = true;
                        NeoStoreLog.debugWithTag("BannerPresenter",
                                "onMoved: from Position %s to Position %d", fromPosition,
                                toPosition);
                    }

                    @Override
                    public void onChanged(int position, int count, Object payload) {
                        NeoStoreLog.debugWithTag("BannerPresenter",
                                "onChanged: position = %d count = %d payload = %s ",
                                position,
                                count, payload);
                    }
                });
        NeoStoreLog.debugWithTag("BannerPresenter",
                "onGetExhibitionPositionResponse: after diff hasChange %s",
                hasChange);
    }

    /**
     * The index is the item's position in the unfiltered response list. GAME_BANNER hides indexes
     * 0 to 3. APP__BANNER keeps only indexes 4 and 5; for example, index 4 is neither below 4 nor
     * above 5, so it is shown. Other hall types hide nothing.
     */
    private boolean isHiddenPosition(int position) {
        if (hallType == ExhibitionHallType.GAME_BANNER && position >= 0 && position < 4) {
            return true;
        }
        return hallType == ExhibitionHallType.APP__BANNER
                && (position < 4 || position > 5);
    }

    /**
     * Ad positions count only once their AdPosition reports ready. Banners always count. Null
     * entries and other types are dropped.
     */
    private boolean isAdOrBanner(ExhibitionPosition position) {
        return position != null && ((position.getPositionType() == ExhibitionPositionType.ADPOSITION
                && ((AdPosition) position.getContent()).isReady())
                || position.getPositionType() == ExhibitionPositionType.BANNER);
    }

    // shows the list only once no ad position is still loading
    private void updateSubjects(List<ExhibitionPosition> list) {
        if (CommonUtils.isListEmpty(adPositions)) {
            view.showSubjects(true, filterPositions(list));
        }
    }

    /**
     * Unknown or null type strings fall back to APP__BANNER, because equals is called on the
     * literals.
     */
    protected ExhibitionHallType parseHallType(String strType) {
        ExhibitionHallType type = ExhibitionHallType.APP__BANNER;
        if ("recommend".equals(strType)) {
            type = ExhibitionHallType.WEAR_HOME_BANNER;
        } else if ("app".equals(strType)) {
            type = ExhibitionHallType.APP__BANNER;
        } else if ("game".equals(strType)) {
            type = ExhibitionHallType.GAME_BANNER;
        }else if ("game_recommend".equals(strType)) {
            type = ExhibitionHallType.BANNER_REC;
        }else if ("weal".equals(strType)) {
            type = ExhibitionHallType.BANNER_WEAL;
        }
        return type;
    }

    /**
     * Returns null for null input and a new, possibly empty, list otherwise. The input list is not
     * modified.
     */
    public List<ExhibitionPosition> filterPositions(List<ExhibitionPosition> positions) {

        if (positions == null) {
            return null;
        }
        List<ExhibitionPosition> list = new ArrayList<ExhibitionPosition>();
        int len = positions.size();
        for (int i = 0; i < len; i++) {
            ExhibitionPosition position = positions.get(i);
            if (!isAdOrBanner(position)) {
                continue;
            }
            if (isHiddenPosition(i)) {
                continue;
            }
            list.add(position);
        }

        return list;

    }

    @Override
    public void onLoginStart() {
        // Switches responses back to diff mode before requesting, so an unchanged list will not
        // re-render the view.
        diffEnabled = true;
        AppStoreModel.getInstance().requestItemDetail(hallType,
                "ad_item_list_banner" + this.toString());

    }

    @Override
    public void onLoginFailed() {
        NeoStoreLog.debugWithTag("BannerPresenter", "refresh onConstantRefresh");
        // Turns off the diff, so the update response is shown even when nothing changed; the
        // positions baseline is then also left as it was.
        diffEnabled = false;
        AppStoreModel.getInstance().requestItemUpdate(hallType,
                "ad_item_list_banner" + this.toString());
    }

    @Subscriber(mode = ThreadMode.MAIN, singlePost = true, tag = "ad_item_list_banner")
    public void getAD_SONByException(AppException error) {
        NeoStoreLog.debugWithTag("BannerPresenter", "getAD_SONByException: " + error);
        // Clearing positions here makes the next successful response differ from the baseline, so
        // it is always displayed.
        needsReload = true;
        positions.clear();
        view.showSubjects(false, null);

    }

    @Subscriber(mode = ThreadMode.MAIN, singlePost = true, tag = "ad_item_list_banner")
    void onGetExhibitionPositionResponse(ExhibitionHallList exhibitionHallList) {
        needsReload = false;
        NeoStoreLog.debugWithTag("BannerPresenter", "onGetExhibitionPositionResponse: mType = %s ",
                hallType);
        List<ExhibitionPosition> positionList = exhibitionHallList.getList();
        // Example: old [A, B] and new [A, B] produce no insert, remove or move, so the method
        // returns early and the view keeps its current content.
        if (diffEnabled) {
            hasChange = false;
            List<ExhibitionPosition> newPositions = new ArrayList<ExhibitionPosition>();
            if (positionList != null) {
                newPositions.addAll(positionList);
            }
            dispatchDiff(positions, newPositions);
            if (!hasChange) {
                return;
            }
            positions.clear();
            if (newPositions != null) {
                positions.addAll(newPositions);
            }

        }
        if (!exhibitionHallList.noData()) {
            // This local shadows the positions field. The ad callbacks below read and edit the
            // response list, not the diff baseline.
            final List<ExhibitionPosition> positions = positionList;
            List<ExhibitionPosition> list = new ArrayList<>();
            // The loop walks a copy, so a failure callback removing an entry from positions cannot
            // disturb the iteration.
            list.addAll(positions);
            for (final ExhibitionPosition ex : list) {
                if (ExhibitionPositionType.ADPOSITION == ex.getPositionKind()) {
                    final AdPosition adPosition = (AdPosition) ex.getContent();
                    // Only ads with status 0 are loaded and tracked. Others pass straight on to
                    // filtering, where isReady decides whether they appear.
                    if (adPosition.getStatus() == 0) {
                        adPositions.add(adPosition);
                        adPosition.loadAd(AppContext.peekInstance().getCurrentActivity(),
                                new AdPositionListener() {
                                    @Override
                                    public void onSuccess() {
                                        adPositions.remove(adPosition);
                                        updateSubjects(positions);
                                    }

                                    @Override
                                    public void onFailure() {
                                        adPositions.remove(adPosition);
                                        // Drops the failed ad from the displayed list before the
                                        // update, so it is not shown even if it later reports
                                        // ready.
                                        positions.remove(ex);
                                        updateSubjects(positions);
                                    }
                                });
                    }
                }
            }
            // Shows the list at once if no ad load is pending; otherwise the last callback to
            // finish triggers the display.
            updateSubjects(positions);

        } else {
            view.showSubjects(false, null);
        }
    }

    @Override
    public void refresh(String action) {
        super.refresh(action);
        NeoStoreLog.debugWithTag("BannerPresenter", "refresh: ");
        if (needsReload) {
            onLoginStart();
        }
    }
}

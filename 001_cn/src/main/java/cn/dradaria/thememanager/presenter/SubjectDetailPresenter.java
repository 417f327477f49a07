/*
 * Loads the subject related to one subject ID and shows it as a footer banner. queryRelatedSubject
 * starts the request, and the main-thread subscriber passes on the subject of the first card in
 * the returned collection. register must be called first for the result to be received.
 */
package cn.dradaria.thememanager.presenter;

import cn.dradaria.thememanager.model.data.CardCollectionModel;
import cn.dradaria.thememanager.model.data.SubjectModel;
import cn.dradaria.thememanager.ui.viewinterface.ClickView;
import cn.dradaria.thememanager.util.ThemeLog;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;
import org.simple.eventbus.ThreadMode;

public class SubjectDetailPresenter implements Presenter {


    private ClickView view;
    private int subjectId;

    public SubjectDetailPresenter(ClickView view,int subjectId) {
        this.view = view;
        this.subjectId = subjectId;
    }

    @Override
    public void register() {
        EventBus.getDefault().register(this);
    }

    @Override
    public void unregister() {
        EventBus.getDefault().unregister(this);
    }

    @Subscriber(tag = "queryRelatedSubject", mode = ThreadMode.MAIN, singlePost = true)
    public void onQueryRelatedSubjectSuccess(CardCollectionModel cardCollectionModel) {

        ThemeLog.debug("SubjectDetailPresenter", "onQueryRelatedSubjectSuccess");

        // A null model or an empty collection shows nothing and only logs.
        if (cardCollectionModel == null || cardCollectionModel.getDataCollection().isEmpty()) {

            ThemeLog.debug("SubjectDetailPresenter", "onQueryRelatedSubjectSuccess, but cardCollection is empty");
            return;
        }
        // Only the first card is used, and it is cast to SubjectModel.
        SubjectModel subjectModel = (SubjectModel) cardCollectionModel.getDataCollection().get(0);
        if(subjectModel!=null)
        {
            view.showFooterBanner(subjectModel.getSubject());
        }
        else
        {
            ThemeLog.debug("SubjectDetailPresenter", "onQueryRelatedSubjectSuccess, but card is null");
        }
    }



    public void queryRelatedSubject() {

        ThemeLog.debug("SubjectDetailPresenter","queryRelatedSubject subjectId = "+subjectId);

        // Passes the subject ID with two strings built from this presenter's toString(), which
        // differs between instances.
        CardCollectionModel.queryRelatedSubject(this.subjectId, toString(),
                "queryRelatedSubject" + toString());

    }
}

/*
 * Base for the home page cards. Each card is a vertical LinearLayout with the shared card
 * background, and it handles its own taps through the onClick that each subclass supplies.
 * createCard maps a string id to the matching card view and gets that card's view model from
 * ViewModelFactory with the activity. getCardLayoutParams gives full-width, wrap-height params
 * with side and bottom margins.
 */
package cn.dradaria.fitapp.home.status.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import cn.dradaria.fitapp.R;
import cn.dradaria.fitapp.home.HomeActivity;
import cn.dradaria.fitapp.home.status.model.HomeExportPictureCardViewModel;
import cn.dradaria.fitapp.home.status.model.HomeHeartCardViewModel;
import cn.dradaria.fitapp.home.status.model.HomeImportMusicCardViewModel;
import cn.dradaria.fitapp.home.status.model.HomePictureCardViewModel;
import cn.dradaria.fitapp.home.status.model.HomeSleepCardViewModel;
import cn.dradaria.fitapp.home.status.model.HomeSportCardViewModel;
import cn.dradaria.fitapp.utils.ViewModelFactory;

/**
 * base view for home page cards
 */

public abstract class HomeBaseCardView extends LinearLayout implements View.OnClickListener {
    public HomeBaseCardView(Context context) {
        super(context);
        setOrientation(LinearLayout.VERTICAL);
        setBackgroundResource(R.drawable.home_card_bg);
        // Because the view registers itself as the listener, a tap anywhere on the card reaches
        // the subclass onClick. Subclasses with an empty onClick simply do nothing on a tap.
        setOnClickListener(this);
    }

    /**
     * create a view for a card
     *
     * @param inflater
     * @param viewGroup
     * @param cardId
     */
    public static View createCard(Context context, LayoutInflater inflater, ViewGroup viewGroup, String cardId, HomeActivity activity) {
        // Each id is compared by calling equals on the literal, so a null cardId matches nothing.
        // The method then returns null, as it does for any id not listed here.
        View view = null;
        if ("sport".equals(cardId)) {
            view = new HomeSportCardView(activity, context, inflater, viewGroup, ViewModelFactory.getViewModel(activity, HomeSportCardViewModel.class));
        } else if ("heart".equals(cardId)) {
            view = new HomeHeartCardView(activity, context, inflater, viewGroup, ViewModelFactory.getViewModel(activity, HomeHeartCardViewModel.class));
        } else if ("sleep".equals(cardId)) {
            view = new HomeSleepCardView(activity, context, inflater, viewGroup, ViewModelFactory.getViewModel(activity, HomeSleepCardViewModel.class));
        } else if ("picture".equals(cardId)) {
            view = new HomePictureCardView(activity, context, inflater, viewGroup, ViewModelFactory.getViewModel(activity, HomePictureCardViewModel.class));
        } else if ("import_music".equals(cardId)) {
            view = new HomeImportMusicCardView(activity, context, inflater, viewGroup, ViewModelFactory.getViewModel(activity, HomeImportMusicCardViewModel.class));
        } else if ("export_picture".equals(cardId)) {
            view = new HomeExportPictureCardView(activity, context, inflater, viewGroup, ViewModelFactory.getViewModel(activity, HomeExportPictureCardViewModel.class));
        }
        if(view!=null){
            // Tagging with the id lets a caller tell which card a view is from its tag alone.
            view.setTag(cardId);
        }
        return view;
    }

    /**
     * get layout parameters for card views
     */
    public static LinearLayout.LayoutParams getCardLayoutParams() {
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Margins are in pixels: 20 left, 20 right, 20 below and none above, so cards stacked in a
        // vertical parent sit 20 pixels apart. A new object is built on each call.
        layoutParams.setMargins(20, 0, 20, 20);
        return layoutParams;
    }


}

/*
 * Shows a grid of pictures on a home card and opens the picture management screen when the card or
 * any grid item is tapped. The constructor builds the layout first, because the grid adapter is
 * attached to binding.pictureGrid. It then sets up the grid and an observer on the view model's
 * picture event. Items reach the grid only through updatePictures.
 */
package cn.dradaria.fitapp.home.status.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.PointF;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.dradaria.fitapp.R;
import cn.dradaria.fitapp.databinding.HomePictureCardBinding;
import cn.dradaria.fitapp.home.HomeActivity;
import cn.dradaria.fitapp.home.data.SportRecord;
import cn.dradaria.fitapp.home.settings.picture.PictureManagementActivity;
import cn.dradaria.fitapp.home.status.model.HomePictureCardViewModel;
import cn.dradaria.fitapp.utils.LogUtils;

import java.util.ArrayList;

/**
 * view for picture card
 */

public class HomePictureCardView extends HomeBaseCardView {
    private Context context;
    private HomePictureCardViewModel viewModel;
    private HomePictureCardBinding binding;
    private HomeActivity activity;
    private PictureGridAdapter adapter;

    public HomePictureCardView(HomeActivity activity, Context context, LayoutInflater inflater, ViewGroup viewGroup,
                               HomePictureCardViewModel viewModel) {
        super(context);
        this.activity = activity;
        this.context = context;
        this.viewModel = viewModel;
        createView(inflater, viewGroup);
        setupPictureGrid(viewModel);
    }

    private void openPictureManagement() {
        Context context=getContext();
        Intent intent = new Intent(context, PictureManagementActivity.class);
        context.startActivity(intent);
    }

    private void setupPictureGrid(HomePictureCardViewModel viewModel) {
        // The adapter starts with null items, and updatePictures supplies the list later.
        adapter = new PictureGridAdapter(getContext(), null, binding.pictureGrid, false, new PointF(8, 8));
        binding.pictureGrid.setAdapter(adapter);
        binding.pictureGrid.setOnItemClickListener((parent, view, position, id) -> {
            openPictureManagement();
        });
        viewModel.getPictureEvent().observe(activity,value->value.booleanValue());
    }

    public View createView(LayoutInflater inflater, ViewGroup viewGroup) {
        View view = inflater.inflate(R.layout.home_status_card_picture, viewGroup, false);
        this.binding = HomePictureCardBinding.bind(view);
        binding.setViewModel(viewModel);
        // Both visibility flags are false, so the 0 resource ids for the subtitle and error are
        // never looked up.
        viewModel.card.setResources(R.drawable.picture, R.string.home_frag_status_picture, R.color.color_white, false, 0, false, 0);
        binding.setPicture(viewModel.card);
        addView(view);
        return this.binding.getRoot();
    }

    @Override
    public void onClick(View v) {
        openPictureManagement();
    }

    public void updatePictures(ArrayList<SportRecord> items) {
        // A null or empty list is ignored, so the grid keeps showing its previous pictures instead
        // of being cleared.
        if (items != null && items.size() > 0) {
            LogUtils.debug("HomePictureCardView", "getScanPictureEvent,list=" + items.size());
            adapter.setItems(items);
            adapter.notifyDataSetChanged();
        }
    }
}

/*
 * Shows picture export progress on a home card by observing four values from the repository's
 * picture export state, each with the activity as lifecycle owner: exported count, total, syncing
 * flag and failed flag. The count and total feed the binding's value and max and rebuild the
 * subtitle. The two flags switch the card between the subtitle and the error line. createView must
 * run before observeData, because every observer writes through binding and viewModel.card.
 */
package cn.dradaria.fitapp.home.status.view;

import android.arch.lifecycle.Observer;
import android.content.Context;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.dradaria.fitapp.R;
import cn.dradaria.fitapp.databinding.HomeExportPictureCardBinding;
import cn.dradaria.fitapp.home.HomeActivity;
import cn.dradaria.fitapp.home.detail.devicedata.StateRepository;
import cn.dradaria.fitapp.home.status.model.HomeExportPictureCardViewModel;

/**
 * view for export picture card
 */

public class HomeExportPictureCardView extends HomeBaseCardView  {
    private Context context;
    private HomeExportPictureCardViewModel viewModel;
    private HomeExportPictureCardBinding binding;
    private HomeActivity activity;
    public HomeExportPictureCardView(HomeActivity activity, Context context, LayoutInflater inflater, ViewGroup viewGroup,
                                 HomeExportPictureCardViewModel viewModel) {
        super(context);
        this.activity = activity;
        this.context = context;
        this.viewModel = viewModel;
        // The order matters: the callbacks set up by observeData use binding, which createView
        // assigns.
        createView(inflater, viewGroup);
        observeData();
    }

    private void observeData() {
        StateRepository.PictureExportState exportState=viewModel.getExportStatus();
        exportState.getExported().observe(activity, new Observer<Integer>() {
            @Override
            public void onChanged(@Nullable Integer integer) {
                if(integer!=null){
                    binding.setValue(integer);
                    // The subtitle pairs the new count with the max already in the binding, so
                    // with 3 exported and a total of 10 the string is formatted with 3 and 10. The
                    // error text is built here as well, so it is ready if the failed flag turns
                    // true.
                    viewModel.card.subtitle.set(getResources().getString(R.string.exporting_picture_card,integer, binding.getMax()));
                    viewModel.card.errorText.set(getResources().getString(R.string.export_picture_error_card, integer));
                }
            }
        });
        exportState.getTotal().observe(activity, new Observer<Integer>() {
            @Override
            public void onChanged(@Nullable Integer integer) {
                if(integer!=null){
                    binding.setMax(integer);
                    // Rebuilds the subtitle with the count already stored, so the text is right
                    // whichever of count or total arrives first.
                    viewModel.card.subtitle.set(getResources().getString(R.string.exporting_picture_card,binding.getValue(),integer));
                }
            }
        });
        exportState.getSyncing().observe(activity, new Observer<Boolean>() {
            @Override
            public void onChanged(@Nullable Boolean running) {
                if(running!=null){
                    // While syncing, the subtitle shows and the error is hidden. When syncing
                    // turns false, the error line appears until the next sync starts.
                    binding.setEnabled(running);
                    viewModel.card.subtitleVisible.set(running);
                    viewModel.card.errorVisible.set(!running);
                }
            }
        });
        exportState.getFailed().observe(activity, new Observer<Boolean>() {
            @Override
            public void onChanged(@Nullable Boolean error) {
                if(error!=null){
                    // The failed flag writes the same two visibility fields as syncing, so
                    // whichever of the two changed last decides what the card shows.
                    viewModel.card.subtitleVisible.set(!error);
                    viewModel.card.errorVisible.set(error);
                }
            }
        });
    }

    public View createView(LayoutInflater inflater, ViewGroup viewGroup) {
        View view = inflater.inflate(R.layout.home_status_card_export_picture, viewGroup, false);
        this.binding = HomeExportPictureCardBinding.bind(view);
        binding.setViewModel(viewModel);
        // Starts with a visible empty subtitle and a hidden error line, and the observers fill in
        // the text later.
        viewModel.card.setContent(R.drawable.pic_export, R.string.home_frag_status_pic_export, R.color.color_white,true,"",false,"");
        binding.setPicture(viewModel.card);
        addView(view);
        // Returns the inflated layout's root, which has been added as a child of this card, not
        // the card itself.
        return this.binding.getRoot();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    public void onClick(View v) {

    }

}

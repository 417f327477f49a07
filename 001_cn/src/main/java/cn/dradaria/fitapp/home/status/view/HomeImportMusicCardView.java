/*
 * Shows music import progress on a home card from the repository's music import state, observing
 * the max, the current value and the importing flag with the activity as lifecycle owner. The max
 * and value feed the binding, and each rebuilds the subtitle using whichever of the two is already
 * stored. createView runs first, so binding and the card content exist before any observer writes
 * to them.
 */
package cn.dradaria.fitapp.home.status.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.dradaria.fitapp.R;
import cn.dradaria.fitapp.databinding.HomeImportMusicCardBinding;
import cn.dradaria.fitapp.home.HomeActivity;
import cn.dradaria.fitapp.home.detail.devicedata.StateRepository;
import cn.dradaria.fitapp.home.status.model.HomeImportMusicCardViewModel;

/**
 * view for import music card
 */

public class HomeImportMusicCardView extends HomeBaseCardView {
    private Context context;
    private HomeImportMusicCardViewModel viewModel;
    private HomeImportMusicCardBinding binding;
    private HomeActivity activity;
    public HomeImportMusicCardView(HomeActivity activity, Context context, LayoutInflater inflater, ViewGroup viewGroup,
                                   HomeImportMusicCardViewModel viewModel) {
        super(context);
        this.activity = activity;
        this.context = context;
        this.viewModel = viewModel;
        createView(inflater, viewGroup);
        observeData();
    }

    private void observeData() {
        StateRepository.MusicImportState importState=viewModel.getImportStatus();
        importState.getMaxLive().observe(activity,(total)->{
            if(total!=null){
                binding.setMax(total);
                // Both texts use the value already in the binding, so with 4 imported and a new
                // max of 12 the subtitle is formatted with 4 and 12. The error text is refreshed
                // only here, so it shows the count as of the last max change.
                viewModel.card.subtitle.set(getResources().getString(R.string.importing_music_card,binding.getValue(),total));
                viewModel.card.errorText.set(getResources().getString(R.string.import_music_error_card,binding.getValue()));
            }
        });
        importState.getValueLive().observe(activity,(value)->{
            if(value!=null){
                binding.setValue(value);
                // Rebuilds the subtitle with the stored max and leaves the error text untouched.
                viewModel.card.subtitle.set(getResources().getString(R.string.importing_music_card,value,binding.getMax()));
            }
        });
        // Seeds the binding with the current value, or 0 when none has been posted, so later
        // subtitle builds have a number to format.
        binding.setValue(importState.getValueLive().getValue()==null?0:importState.getValueLive().getValue());
        importState.getImporting().observe(activity,(running)->{
            if(running!=null){
                // While running, the subtitle is shown and the error line hidden. When not
                // running, the error line is shown instead.
                viewModel.card.subtitleVisible.set(running);
                viewModel.card.errorVisible.set(!running);
            }
        });
    }

    public View createView(LayoutInflater inflater, ViewGroup viewGroup) {
        View view = inflater.inflate(R.layout.home_status_card_import_music, viewGroup, false);
        this.binding = HomeImportMusicCardBinding.bind(view);
        binding.setViewModel(viewModel);
        // Starts with a visible empty subtitle and a hidden error line.
        viewModel.card.setContent(R.drawable.music, R.string.home_frag_status_music_import, R.color.color_white,true,"",false,"");
        binding.setPicture(viewModel.card);
        addView(view);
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

/*
 * Shows the list of marquee entries and a multi-select edit mode. The adapter is fed from the view
 * model's LiveData. A tap on an entry with status 1 opens MarqueeItemActivity, or toggles its
 * selection in edit mode. A long press enters edit mode with that entry selected. The action
 * button container switches between the add and delete/cancel buttons. The view model must be set
 * before onCreateView, and the suppressCheckEvent flag keeps select-all changes made in code from
 * selecting every entry.
 */
package cn.dradaria.fitapp.home.settings.marquee;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import cn.dradaria.fitapp.FitAppApplication;
import cn.dradaria.fitapp.R;
import cn.dradaria.fitapp.databinding.MarqueeSettingsFragmentBinding;
import cn.dradaria.fitapp.home.settings.marquee.entity.MarqueeData;
import cn.dradaria.fitapp.sync.SocketUtils;
import cn.dradaria.fitapp.utils.LogUtils;
import cn.dradaria.fitapp.utils.SystemUtils;

import java.util.List;

public class MarqueeFragment extends Fragment {
    private MarqueeViewModel viewModel;
    private MarqueeSettingsFragmentBinding binding;
    private MarqueeAdapter adapter;
    /**
     * Set to true just before the code changes the select-all checkbox; the checkbox listener then
     * clears it and skips selectAll, so only user taps select or clear every entry.
     */
    private boolean suppressCheckEvent;

    public static MarqueeFragment newInstance() {
        return new MarqueeFragment();
    }

    /**
     * Reads the entry from the view model's list at the adapter position and passes its id,
     * content and colour to the editor.
     */
    private void openItemEditor(int pos) {
        Intent intent = new Intent(getActivity(), MarqueeItemActivity.class);
        Bundle bundle = new Bundle();
        bundle.putLong("Id",
                viewModel.getItems()
                        .get(pos)
                        .getMarqueeId());
        bundle.putString("content",
                viewModel.getItems()
                        .get(pos)
                        .getContent());
        bundle.putInt("color",
                viewModel.getItems()
                        .get(pos)
                        .getColor());
        intent.putExtras(bundle);
        startActivity(intent);
    }

    private void observeViewModel() {
        viewModel.getMarqueeLiveData()
                .observe(this, (List<MarqueeData> data) -> {
                    if (data != null) {
                        adapter.setItems(data);
                    }
                });
    }

    private void bindListeners() {
        binding.newMarqueeButton.setOnClickListener(view -> {
            // Debounces repeated taps so the editor is not opened twice.
            if (SystemUtils.isFastClick()) {
                return;
            }
            // At most 20 entries: with 20 already present, adding is refused with a toast.
            if (viewModel.getItems()
                    .size() >= 20) {
                Toast.makeText(getActivity(),
                        getString(R.string.marquee_max_item),
                        Toast.LENGTH_SHORT)
                        .show();
                return;
            }

            Intent intent = new Intent(getActivity(), MarqueeItemActivity.class);
            Bundle bundle = new Bundle();
            // Id -1 tells the editor to create a new entry instead of loading an existing one.
            bundle.putLong("Id", -1);
            intent.putExtras(bundle);
            startActivity(intent);
        });
        binding.deleteButton.setOnClickListener(view -> {
            // 3 is the connected state
            if (SocketUtils.getState() != 3) {
                SystemUtils.showToast(FitAppApplication.getInstance()
                        .getString(R.string.home_frag_status_unconnect));
                return;
            }
            List<MarqueeData> selectedItems = viewModel.getSelectedItems();
            if (selectedItems.size() == 0) {
                return;
            }
            // The selected entries go to the view model, and then the list returns to normal mode
            // and redraws.
            viewModel.saveMarquees(selectedItems);
            exitEditMode();
            adapter.notifyDataSetChanged();
        });
        binding.cancelButton.setOnClickListener(view -> {
            exitEditMode();
            adapter.notifyDataSetChanged();
        });
        binding.marqueeList.setOnItemClickListener((parent, view1, pos, id) -> {
            // only items with status 1 react to clicks
            if (adapter.getMarqueeItem(pos)
                    .getStatus() == 1) {
                if (adapter.isEditMode()) {
                    viewModel.toggleSelection(pos);
                    updateButtonAlpha();
                    adapter.notifyDataSetChanged();

                    suppressCheckEvent = true;
                    // The first unchecked entry sets select-all to false and returns. For example,
                    // with 3 entries of which 2 are checked, the box is cleared. Only when every
                    // entry is checked is it set to true.
                    for (MarqueeData data : viewModel.getItems()) {
                        if (!data.isCheckStatus()) {
                            binding.multipleSelectCheckBox.setChecked(false);
                            suppressCheckEvent = false;
                            return;
                        }
                    }
                    binding.multipleSelectCheckBox.setChecked(true);
                } else {
                    openItemEditor(pos);
                }
            }
        });
        // Returning true consumes the long press so that no item click follows it; in edit mode
        // the long press does nothing.
        binding.marqueeList.setOnItemLongClickListener((parent, view1, pos, id) -> {
            if (adapter.isEditMode()) {
                return true;
            }
            if (adapter.getMarqueeItem(pos)
                    .getStatus() == 1) {
                viewModel.setSelected(pos, true);
                updateButtonAlpha();
                enterEditMode();
                adapter.notifyDataSetChanged();

                suppressCheckEvent = true;
                // With one entry, selecting it selects every entry, so select-all is checked.
                if (viewModel.getItems()
                        .size() == 1) {
                    binding.multipleSelectCheckBox.setChecked(true);
                } else {
                    binding.multipleSelectCheckBox.setChecked(false);
                }
                // Cleared here as well, because the listener only runs when the checked state
                // actually changes.
                suppressCheckEvent = false;
            }
            return true;
        });
        binding.multipleSelectCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (suppressCheckEvent) {
                suppressCheckEvent = false;
                LogUtils.info("MarqueeFragment", "is only change button status.");
                return;
            }
            viewModel.selectAll(isChecked);
            updateButtonAlpha();
            adapter.notifyDataSetChanged();
        });
    }

    /**
     * 0.30 alpha dims the delete button when nothing is selected; a tap then returns early in its
     * listener.
     */
    private void updateButtonAlpha() {
        if (viewModel.getSelectedItems()
                .size() == 0) {
            binding.deleteButton.setAlpha(0.30f);
        } else {
            binding.deleteButton.setAlpha(1.0f);
        }
    }

    /**
     * Edit mode and the button container have to be switched together: showNext on entering and
     * showPrevious on leaving keep each mode with its own buttons.
     */
    private void exitEditMode() {
        adapter.setEditMode(false);
        binding.buttonContainer.showPrevious();
    }

    private void enterEditMode() {
        adapter.setEditMode(true);
        binding.buttonContainer.showNext();
    }

    public void setViewModel(MarqueeViewModel model) {
        this.viewModel = model;
    }

    /**
     * In edit mode back only leaves edit mode; otherwise it closes the hosting activity.
     */
    public void handleBack() {
        if (adapter.isEditMode()) {
            exitEditMode();
            adapter.notifyDataSetChanged();
            return;
        }

        getActivity().finish();
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        MarqueeSettingsFragmentBinding binding =
                MarqueeSettingsFragmentBinding.inflate(inflater, container, false);

        this.binding = binding;
        // viewModel must already be set by the activity, because the layout binds to it here.
        binding.setViewModel(viewModel);
        adapter = new MarqueeAdapter(getActivity());
        binding.marqueeList.setOverScrollMode(View.OVER_SCROLL_NEVER);
        binding.marqueeList.setAdapter(adapter);

        return binding.getRoot();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Listeners and the observer are attached only after onCreateView has created the binding
        // and adapter they use.
        bindListeners();
        observeViewModel();
    }
}

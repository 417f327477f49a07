/*
 * Edit page for the color preset. It builds one ColorItem per entry of EffectConfig.COLOR_CONFIGS,
 * shows them as a horizontal list of ColorCircle swatches with a check mark on the chosen one, and
 * keeps the chosen index in the adapter's checkedPos. initEditData selects the preset that matches
 * the effect's current colors. A click sends that swatch's colors to the effect holder and moves
 * the check. saveValues reads the colors for checkedPos from EffectConfig and stores them in both
 * the holder's state and the base effect's state.
 */
package cn.dradaria.fitapp.home.settings.marquee.shape.edit;

import android.content.Context;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.dradaria.fitapp.R;
import cn.dradaria.fitapp.home.settings.marquee.shape.model.ColorItem;
import cn.dradaria.fitapp.home.settings.marquee.shape.model.EffectState;
import cn.dradaria.fitapp.home.settings.marquee.shape.config.EffectConfig;

import java.util.ArrayList;
import java.util.List;

public class EditColorLayout extends EditLayout {
    /**
     * Pixel height of a swatch, used by bindColors as the end point of the vertical gradient.
     */
    private int iconSize;
    private ColorAdapter adapter;
    /**
     * Presets are kept in EffectConfig order, so a list position equals the preset index passed to
     * EffectConfig.getColors.
     */
    private ArrayList<ColorItem> colorItems = new ArrayList<>();

    private Context context;

    public EditColorLayout(Context context) {
        this(context, null);
    }

    public EditColorLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EditColorLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.sub_menu_effect_color_layout, this);
        // context must be stored before initColorItems runs, because that method reads this field
        // and not the constructor argument. The layout must be inflated before setupRecyclerView
        // looks up the list.
        this.context = context;
        //为显示颜色的小圆球设计的大小
        iconSize = context.getResources().getDimensionPixelSize(R.dimen.sub_menu_effect_color_icon_size);
        //初始化 色盘 小图标
        initColorItems();
        //初始化 RecyclerView
        setupRecyclerView();
    }

    @Override
    public void saveValues() {
        // This saves whatever preset checkedPos points at. It only changes on a click or when
        // initEditData finds a match.
        Log.d("EditColorLayout", "saveValues: mAdapter.mCheckedPos = " + adapter.checkedPos);
        int[] colors = EffectConfig.getColors(context, adapter.checkedPos);
        effectHolder.getHolderEffectState().setColors(colors);
        effectHolder.getBaseEffect().getBaseEffectState().setColors(colors);
    }

    @Override
    public void initEditData(EffectState effectState) {
        Log.d("EditColorLayout", "initEditData() 初始化颜色编辑页: effectState = " + effectState);
        int[] originColors = effectState.getColors();
        //找到与原始颜色相同的配置，选中对应的色盘
        for (int i = 0; i < EffectConfig.COLOR_CONFIGS.length; i++) {
            int[] configColors = EffectConfig.getColors(context, i);
            boolean identical = true; //是配置颜色与原始颜色相同的标志
            if (configColors != null) {
                for (int j = 0; j < configColors.length; j++) {
                    if (originColors != null
                            && originColors.length > j
                            && configColors[j] == originColors[j]) {
                        continue;
                    } else {
                        identical = false;
                        break;
                    }
                }
                if (identical) {
                    adapter.checkedPos = i;
                    Log.d("EditColorLayout", "initEditData: find it! mAdapter.mCheckedPos = " + adapter.checkedPos);
                    return;
                }
            }
        }
        // If no preset matched, checkedPos keeps its earlier value, which is 0 on a fresh page.
        Log.d("EditColorLayout", "initEditData: mAdapter.mCheckedPos = " + adapter.checkedPos);
    }

    /**
     * 初始化颜色Item
     */
    public void initColorItems() {
        for (int i = 0; i < EffectConfig.COLOR_CONFIGS.length; i++) {
            int[] colors = EffectConfig.getColors(context, i);
            // Ids are "Color_" plus the index, so each preset has its own id; the click handler
            // compares these ids to move the check mark. Every item starts unchecked.
            ColorItem colorItem = new ColorItem("Color_" + i, colors, false);
            colorItems.add(colorItem);
        }
    }

    /**
     * 初始化RecyclerView
     */
    public void setupRecyclerView() {
        RecyclerView colorRecyclerView = (RecyclerView) findViewById(R.id.effect_color_recycler_view);
        // The adapter copies colorItems into its own list when it is built, so initColorItems must
        // fill the list first.
        adapter = new ColorAdapter(colorItems);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        colorRecyclerView.setLayoutManager(linearLayoutManager);
        colorRecyclerView.setAdapter(adapter);
    }


    class ColorAdapter extends RecyclerView.Adapter<ColorHolder> {

        private List<ColorItem> items = new ArrayList<>();
        /**
         * Index of the checked preset. Starting at 0 shows the first swatch as checked until
         * initEditData or a click changes it.
         */
        private int checkedPos = 0;

        private ColorAdapter(ArrayList<ColorItem> colorItems) {
            if (items.size() != 0) {
                items.clear();
            }
            items.addAll(colorItems);
        }

        public ColorHolder createHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.color_circle_item, parent, false);
            return new ColorHolder(view);
        }

        public void bindHolder(ColorHolder holder, final int position) {
            final ColorItem item = items.get(position);
            boolean isSelected;
            //绑定图标
            holder.bindColors(item.getColors());
            //为了让第一次默认勾选这个
            if (position == checkedPos) {
                item.setChecked(true);
                isSelected = true;
            } else {
                // Other positions fall back to the item's own flag, which each click resets for
                // every item.
                isSelected = item.isChecked();
            }
            //决定是否要显示选中标志
            holder.setChecked(isSelected);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 通知holder
                    effectHolder.setColors(item.getColors());
                    // 更新
                    String newId = item.id;//要改为这个的id
                    Log.d("EditColorLayout", "onClick: newId = " + newId);
                    //勾选新选中的，其他的取消
                    for (ColorItem item : items) {
                        if (newId.equals(item.id)) {
                            item.setChecked(true);
                            checkedPos = position;
                        } else {
                            item.setChecked(false);
                        }
                    }
                    notifyDataSetChanged();
                }
            });
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public void onBindViewHolder(ColorHolder holder, int position) {
            bindHolder(holder, position);
        }

        @Override
        public ColorHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }
    }


    class ColorHolder extends RecyclerView.ViewHolder {
        ColorCircle colorCircle;
        ImageView checkedImage;
        View itemView;

        private ColorHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            colorCircle = (ColorCircle) itemView.findViewById(R.id.color_icon_img);
            checkedImage = (ImageView) itemView.findViewById(R.id.color_checked_img);
        }

        private void setChecked(boolean isSelected) {
            // INVISIBLE rather than GONE keeps the mark's space, so the row layout does not shift
            // when the check moves.
            int flag = isSelected ? View.VISIBLE : View.INVISIBLE;
            checkedImage.setVisibility(flag);
        }

        public void bindColors(int[] colors) {
            if (colors != null) {
                // Two or more colors become a vertical gradient from the top down to iconSize
                // pixels, clamped beyond that. A single color is drawn solid, with the gradient
                // cleared so one left on a reused holder does not take over. A null array leaves
                // the circle unchanged.
                if (colors.length >= 2) {
                    colorCircle.gradient = new LinearGradient(0, 0, 0, iconSize, colors, null, Shader.TileMode.CLAMP);
                } else {
                    colorCircle.gradient = null;
                    colorCircle.setColorValue(colors[0]);
                }
                colorCircle.invalidate();
            }
        }
    }

}

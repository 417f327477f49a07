package cn.dradaria.thememanager.ui.view;

import android.content.Context;
import android.widget.TextView;

import cn.dradaria.thememanager.model.data.ThemeDataTypes;
import cn.dradaria.wear.R;

/**
 * One hot word of the search page: the word as a tag. The word's resource type is handed in by
 * the page; the tag looks the same for every type.
 */
public class HotWordItemView extends TextView {
    public HotWordItemView(Context context, ThemeDataTypes.ResourceType resType) {
        super(context);
        int padding = context.getResources().getDimensionPixelOffset(R.dimen.nt_12_dp);
        setPadding(padding, padding / 2, padding, padding / 2);
        setSingleLine(true);
    }

    public void setHotWordText(String text) {
        setText(text);
    }
}

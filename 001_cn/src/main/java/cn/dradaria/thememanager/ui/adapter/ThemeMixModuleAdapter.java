/*
 * Adapts a list of theme modules into rows that show each module's icon, its name and the theme
 * name that the current mix assigns to it. The constructor builds an icon table indexed by module
 * type, and getView uses the same type both to pick the icon and to pick which ThemeDescription
 * getter supplies the theme name. Rows alternate between a left and a right column by position
 * parity, which sets the divider insets. setThemeMix can be called at any time and redraws the
 * visible rows.
 */
package cn.dradaria.thememanager.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.dradaria.thememanager.model.data.ThemeDescription;
import cn.dradaria.thememanager.model.data.ThemeModuleInfo;
import cn.dradaria.wear.R;

import java.util.List;

public class ThemeMixModuleAdapter extends BaseAdapter {

    private Context context;
    /**
     * Icons indexed by module type, so the array order must match the type numbers that getView
     * maps: 0 lockscreen, 1 wallpaper, 2 icon, 3 call, 4 sms, 5 setting.
     */
    private int[] moduleIcons;
    private List<ThemeModuleInfo> modules;
    private ThemeDescription themeMix;

    public ThemeMixModuleAdapter(Context context, List<ThemeModuleInfo> modules) {
        this.context = context;
        this.modules = modules;

        // A module type outside 0 to 5 would make the icon lookup in getView throw.
        moduleIcons = new int[] {
                R.drawable.theme_mix_ic_lockscreen,
                R.drawable.theme_mix_ic_wallpaper,
                R.drawable.theme_mix_ic_icon,
                R.drawable.theme_mix_ic_call,
                R.drawable.theme_mix_ic_sms,
                R.drawable.theme_mix_ic_setting
        };
    }

    /**
     * Until this is called themeMix is null, and every row's current-theme text stays empty.
     */
    public void setThemeMix(ThemeDescription themeMix) {
        this.themeMix = themeMix;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null module list counts as empty, so the view shows no rows.
        if (modules != null) {
            return modules.size();
        }
        return 0;
    }

    @Override
    public Object getItem(int position) {
        return modules.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ThemeMixModuleViewHolder holder;
        // Reuses a recycled row when one is offered and reads its cached holder from the tag, so
        // views are inflated only once per row.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_theme_mix_module, null);
            holder = new ThemeMixModuleViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ThemeMixModuleViewHolder) convertView.getTag();
        }

        ThemeModuleInfo module = modules.get(position);

        holder.icon.setImageResource(moduleIcons[module.getModuleType()]);
        holder.titleView.setText(module.getModuleName());

        // Builds a fresh 1-pixel-high, full-width divider anchored to the row bottom on every
        // bind, so a margin set for one column never carries over to a recycled row in the other
        // column.
        final RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, 1);
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        // Even positions are the left column: they show the vertical separator on their right and
        // inset the divider 16dp from the left edge, while odd positions hide that separator and
        // inset from the right.
        if (position % 2 == 0) { // left side
            holder.rightLine.setVisibility(View.VISIBLE);
            lp.leftMargin = context.getResources().getDimensionPixelOffset(R.dimen.nt_16_dp);
        } else {
            holder.rightLine.setVisibility(View.INVISIBLE);
            lp.rightMargin = context.getResources().getDimensionPixelOffset(R.dimen.nt_16_dp);
        }
        holder.bottomLine.setLayoutParams(lp);

        // Hides the bottom divider on the last two positions as the final row; with 6 modules that
        // is positions 4 and 5, and with 5 modules it is positions 3 and 4.
        if (position == getCount() - 1 || position == getCount() - 2) {
            holder.bottomLine.setVisibility(View.INVISIBLE);
        } else {
            holder.bottomLine.setVisibility(View.VISIBLE);
        }

        // Stays null when no mix is set or the type is not 0 to 5, and setText(null) then shows an
        // empty label.
        String currentTheme = null;
        if (themeMix != null) {
            if (module.getModuleType() == 0) {
                currentTheme = themeMix.getModuleLockScreenThemeName();
            } else if (module.getModuleType() == 1) {
                currentTheme = themeMix.getModuleWallpaperThemeName();
            } else if (module.getModuleType() == 2) {
                currentTheme = themeMix.getModuleIconThemeName();
            } else if (module.getModuleType() == 3) {
                currentTheme = themeMix.getModuleCallThemeName();
            } else if (module.getModuleType() == 4) {
                currentTheme = themeMix.getModuleSmsThemeName();
            } else if (module.getModuleType() == 5) {
                currentTheme = themeMix.getModuleSettingThemeName();
            }
        }
        holder.currentThemeView.setText(currentTheme);
        return convertView;
    }

    /**
     * Caches the child lookups for one inflated row so rebinding avoids repeated findViewById
     * calls.
     */
    class ThemeMixModuleViewHolder {

        ImageView icon;
        TextView titleView;
        TextView currentThemeView;
        View bottomLine;
        View rightLine;

        public ThemeMixModuleViewHolder(View v) {
            icon = (ImageView) v.findViewById(R.id.iv_theme_module);
            titleView = (TextView) v.findViewById(R.id.tv_theme_module);
            currentThemeView = (TextView) v.findViewById(R.id.tv_current_theme);
            bottomLine = v.findViewById(R.id.bottom_line);
            rightLine = v.findViewById(R.id.right_line); // hidden on the right side
        }
    }
}

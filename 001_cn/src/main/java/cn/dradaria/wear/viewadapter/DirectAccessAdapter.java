/*
 * Binds DetailItem records into app rows, each showing an icon, a name, a label and a quick-open
 * button. The button launches the hybrid app through HybridLauncher and then reports an open
 * event. Colors come from an optional AppListStyle. Its text color sets the button stroke and
 * text, the name color and a translucent intro color, and without it default resource colors
 * apply. The first bind of each position also reports an exposure event, tracked in exposedIds.
 */
package cn.dradaria.wear.viewadapter;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.dradaria.wear.BigDataReporter;
import cn.dradaria.wear.R;
import cn.dradaria.wear.data.AppListStyle;
import cn.dradaria.wear.model.detail.DetailItem;
import cn.dradaria.wear.utils.HybridLauncher;
import cn.dradaria.wear.utils.ImageLoaderManager;
import cn.dradaria.wear.utils.ViewUtils;

import java.util.HashMap;

public class DirectAccessAdapter extends SimpleListAdapter<DetailItem> {

    private Context context;
    private AppListStyle colorConfig;
    /**
     * A value of -1 means unset, and the row background then falls back to defaultColor.
     */
    private int selectedColor = -1;
    private int defaultColor = -1;
    private int strokeWidth = -1;
    /**
     * One mutated drawable shared by every quick-open button. mutate() keeps the changes made here
     * from reaching other users of cpb_background. Because the drawable is shared, the stroke set
     * on each bind applies to all buttons.
     */
    private GradientDrawable background;

    /**
     * Maps each position already reported as exposed to the summary sent for it. Nothing here
     * removes entries, so each position is reported once for the adapter's lifetime.
     */
    private final SparseArray<String> exposedIds;

    public DirectAccessAdapter(Context context) {
        this.context = context;
        exposedIds = new SparseArray<>();
        defaultColor = context.getResources().getColor(R.color.transparent);
        // The cast requires cpb_background to be a shape drawable. Its fill is made transparent
        // and its corner radius comes from the ns_2_dp dimension.
        background = (GradientDrawable) context.getResources().getDrawable(R.drawable.cpb_background).mutate();
        strokeWidth = (int) context.getResources().getDimension(R.dimen.cpb_stroke_width);
        int radius = (int) context.getResources().getDimension(R.dimen.ns_2_dp);
        background.setColor(defaultColor);
        background.setCornerRadius(radius);
    }

    public void setSelectedColor(int color) {
        selectedColor = color;
    }

    public void setColorConfig(AppListStyle color) {
        colorConfig = color;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(R.layout.item_direct_access_app_list, parent, false);
        }
        if (selectedColor != -1) {
            ViewUtils.findViewCached(convertView, R.id.root_view).setBackgroundColor(selectedColor);
        } else {
            ViewUtils.findViewCached(convertView, R.id.root_view).setBackgroundColor(defaultColor);
        }

        final DetailItem item = getItem(position);

        ImageView ivIcon = (ImageView) ViewUtils.findViewCached(convertView, R.id.iv_app_list_icon);
        TextView tvName = (TextView) ViewUtils.findViewCached(convertView, R.id.tv_app_list_name);
        TextView tvIntro = (TextView) ViewUtils.findViewCached(convertView, R.id.tv_app_list_intro);

        Button btnFastOpen = (Button) ViewUtils.findViewCached(convertView, R.id.btn_fast_open);


        // colorConfig.getTextColor() must be a string Color.parseColor accepts, otherwise it throws
        // IllegalArgumentException.
        if (colorConfig != null && !TextUtils.isEmpty(colorConfig.getTextColor())) {
            background.setStroke(strokeWidth, Color.parseColor(colorConfig.getTextColor()));
            btnFastOpen.setTextColor(Color.parseColor(colorConfig.getTextColor()));
        } else {
            background.setStroke(strokeWidth, ContextCompat.getColor(context, R.color.color_text__btn_install_color));
            btnFastOpen.setTextColor(ContextCompat.getColor(context, R.color.color_text__btn_install_color));
        }

        // setBackground exists only from API 16, so older versions use setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= 16) {
            btnFastOpen.setBackground(background);
        } else {
            btnFastOpen.setBackgroundDrawable(background);
        }

        btnFastOpen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //open app
                try {
                    // Passes item.getSummary() as the first argument and the record path as the
                    // second. The same path also feeds the icon loader below.
                    HybridLauncher.launchHybridApp(item.getSummary(), item.getRecord().getPath(), context, "neoStore_topic");

                    HashMap<String, Object> map = new HashMap<>();
                    map.put("rpkPackageName", item.getSummary()); //packageName
                    map.put("rpkName", item.getTitle()); //应用名
                    map.put("rpkItemId", item.getRecord().getId());
                    BigDataReporter.reportEvent("e_direct_app_open", map);

                } catch (ActivityNotFoundException e) {
                    // A missing target activity is only logged. The open event is then not
                    // reported, because the report comes after the launch.
                    e.printStackTrace();
                }
            }
        });

        tvName.setText(item.getTitle());
        tvIntro.setText(item.getRecord().getLabel());
        ImageLoaderManager.getInstance().displayImage(item.getRecord().getPath(), ivIcon);


        // Reports exposure only on the first bind of a position, so scrolling back to it does not
        // send the event again.
        if (exposedIds.get(position) == null) {
            exposedIds.put(position, item.getSummary());
            HashMap<String, Object> bigData = new HashMap<>();
            bigData.put("rpkPackageName", item.getSummary());      //应用ID
            bigData.put("rpkVersion", item.getRecord().getName());                   //应用版本号
            bigData.put("sourcePackageName", context.getPackageName());
            bigData.put("sourcePage", "neoStore_topic");
            BigDataReporter.reportEvent("e_RpkExposure", bigData);
        }

        // This block runs after the defaults above. With no configured text color, the name and
        // intro colors are left untouched.
        if (colorConfig != null && !TextUtils.isEmpty(colorConfig.getTextColor())) {
            TextView tvAppListName = (TextView) ViewUtils.findViewCached(convertView, R.id.tv_app_list_name);
            tvAppListName.setTextColor(Color.parseColor(colorConfig.getTextColor()));

            // Sets 0x8F as the alpha channel, replacing any alpha the configured value carries. For
            // example, #FF0000 becomes #8FFF0000, a partly transparent red.
            int baseColor = Color.parseColor(colorConfig.getTextColor());
            int textColor = Color.argb(0x8F, Color.red(baseColor), Color.green(baseColor), Color.blue(baseColor));
            TextView tv_app_list_intro = (TextView) ViewUtils.findViewCached(convertView, R.id.tv_app_list_intro);
            tv_app_list_intro.setTextColor(textColor);
        }

        return convertView;
    }


}

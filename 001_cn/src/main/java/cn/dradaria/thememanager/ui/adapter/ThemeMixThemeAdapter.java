/*
 * Lists local themes as candidates for one module of a theme mix, showing a rounded preview image,
 * the theme title and a tag on the theme currently in use. The module type passed to the
 * constructor decides which preview file getPreviewImageUrl searches for in each theme's folder.
 * The resulting file URI goes to the shared image loader. showUsingMixTheme stores the identifier
 * of the theme in use and refreshes the rows, which compare it against each theme's identify tag.
 */
package cn.dradaria.thememanager.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.dradaria.thememanager.model.data.LocalTheme;
import cn.dradaria.thememanager.util.ImageLoaderHelper;
import cn.dradaria.thememanager.util.ThemeLog;
import cn.dradaria.wear.R;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

import java.io.File;
import java.util.List;

public class ThemeMixThemeAdapter extends BaseAdapter {

    private Context context;
    private List<LocalTheme> themes;
    /**
     * Uses the same numbering as the module icons: 0 lockscreen, 1 wallpaper, 2 launcher, 3
     * contact, 4 mms, 5 setting, as shown by the file-name prefixes matched below.
     */
    private int themeType;

    /**
     * Target size the loader decodes previews to: 106dp by 188dp converted to pixels.
     */
    private ImageSize imageSize;
    /**
     * Compared by equality with each theme's identify tag, and null or empty marks no row as in
     * use.
     */
    private String usingMixFlag;

    /**
     * Both option sets show the same placeholder while a preview loads, when its URI is empty and
     * when it fails, and they round the corners with the shared radius.
     */
    private DisplayImageOptions themeImageOptions;
    private DisplayImageOptions cloneImageOptions;

    public ThemeMixThemeAdapter(Context context, List<LocalTheme> themes, int themeType) {
        this.context = context;
        this.themes = themes;
        this.themeType = themeType;

        themeImageOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.EXACTLY)
                .displayer(new RoundedBitmapDisplayer(
                        this.context.getResources().getDimensionPixelOffset(R.dimen.common_image_corner_radius)))
                .showImageForEmptyUri(R.drawable.bg_image_default)
                .showImageOnFail(R.drawable.bg_image_default)
                .showImageOnLoading(R.drawable.bg_image_default)
                .build();

        // Copies every setting from themeImageOptions and changes only disk caching, which getView
        // applies to themes of type 1 or 2.
        cloneImageOptions = new DisplayImageOptions.Builder().cloneFrom(themeImageOptions)
                .cacheOnDisk(false)
                .build();

        imageSize = new ImageSize(this.context.getResources().getDimensionPixelOffset(R.dimen.nt_106_dp),
                this.context.getResources().getDimensionPixelOffset(R.dimen.nt_188_dp));
    }

    public void showUsingMixTheme(String mixThemeUniqueFlag) {
        usingMixFlag = mixThemeUniqueFlag;
        ThemeLog.debug("ThemeMixListAdapter", "showUsingMixTheme mixThemeUniqueFlag = " + mixThemeUniqueFlag);
        notifyDataSetChanged();
    }

    public String getPreviewImageUrl(String themeInfosPath) {
        String previewImageUrl = "";
        // For wallpaper the preview is the first file in listing order whose name starts with
        // "default_wallpaper".
        if (themeType == 1) {
            String wallpaperPath = themeInfosPath + File.separator + "wallpaper";
            File file = new File(wallpaperPath);
            if (file.isDirectory()) {
                File[] files = file.listFiles();
                if (files != null) {
                    for (File f : files) {
                        if (f.getName().startsWith("default_wallpaper")) {
                            previewImageUrl = f.getAbsolutePath();
                            break;
                        }
                    }
                }
            }
        } else {
            String previewPath = themeInfosPath + File.separator + "preview";
            File file = new File(previewPath);
            if (file.isDirectory()) {
                File[] files = file.listFiles();
                if (files != null) {
                    for (File f : files) {
                        // An exact match for the module stops the scan. A launcher preview seen
                        // before that is kept only as a fallback. For example, with type 4 and
                        // files [preview_launcher_a, preview_mms_a] the scan first records the
                        // launcher file, then switches to the mms file and stops. With no mms file
                        // the launcher preview is returned.
                        if ((themeType == 0 && f.getName().startsWith("preview_lockscreen"))
                                || (themeType == 2 && f.getName().startsWith("preview_launcher"))
                                || (themeType == 3 && f.getName().startsWith("preview_contact"))
                                || (themeType == 5 && f.getName().startsWith("preview_setting"))
                                || (themeType == 4 && f.getName().startsWith("preview_mms"))) {
                            previewImageUrl = f.getAbsolutePath();
                            break;
                        } else if (f.getName().startsWith("preview_launcher")) {
                            // launcher preview is the fallback when no module preview matches
                            previewImageUrl = f.getAbsolutePath();
                        }
                    }
                }
            }
        }
        // The scheme is added only to a found path, so a miss stays empty and the loader shows its
        // empty-URI placeholder.
        if (!TextUtils.isEmpty(previewImageUrl)) {
            previewImageUrl = "file://" + previewImageUrl;
        }
        ThemeLog.debug("ThemeMixListAdapter", "previewImageUrl = " + previewImageUrl);
        return previewImageUrl;
    }

    @Override
    public int getCount() {
        if (themes != null) {
            return themes.size();
        }
        return 0;
    }

    @Override
    public Object getItem(int position) {
        return themes.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ThemeMixThemeViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_theme_mix_theme, null);
            holder = new ThemeMixThemeViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ThemeMixThemeViewHolder) convertView.getTag();
        }

        LocalTheme localTheme = (LocalTheme) getItem(position);
        // Chooses the options by the theme's own type rather than the adapter's themeType, so disk
        // caching is skipped only for types 1 and 2.
        if (localTheme.getThemeType() == 1
                || localTheme.getThemeType() == 2) {
            ImageLoaderHelper.getInstance().displayImage(getPreviewImageUrl(localTheme.getThemeInfosPath()),
                    new ImageViewAware(holder.previewView), cloneImageOptions, imageSize, null, null);
        } else {
            ImageLoaderHelper.getInstance().displayImage(getPreviewImageUrl(localTheme.getThemeInfosPath()),
                    new ImageViewAware(holder.previewView), themeImageOptions, imageSize, null, null);
        }
        holder.themeNameView.setText(localTheme.getDescriptionXML().getTitleCn());
        // GONE rather than INVISIBLE, so the tag takes no space on rows that are not in use.
        if (!TextUtils.isEmpty(usingMixFlag) && usingMixFlag.equals(localTheme.getIdetifyTag())) {
            holder.usingTagView.setVisibility(View.VISIBLE);
        } else {
            holder.usingTagView.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * Holds the preview, in-use tag and title views of one inflated row, and is stored in the
     * row's tag for reuse.
     */
    public class ThemeMixThemeViewHolder {

        ImageView previewView;
        ImageView usingTagView;
        TextView themeNameView;

        public ThemeMixThemeViewHolder(View v) {
            previewView = (ImageView) v.findViewById(R.id.iv_theme_module_preview);
            usingTagView = (ImageView) v.findViewById(R.id.iv_using_tag);
            themeNameView = (TextView) v.findViewById(R.id.iv_theme_name);
        }
    }
}

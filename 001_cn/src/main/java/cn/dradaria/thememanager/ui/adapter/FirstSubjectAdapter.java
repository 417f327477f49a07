/*
 * Feeds an adapter view with subject cards, each showing a rounded cover image and an optional
 * title. Callers pass the list to setItems, which triggers a refresh. getView then reuses or
 * inflates a cell and keeps its views in a holder stored as the view's tag, and bindView fills the
 * cell. Before drawing, each subject is stamped with its row position and the module tag given at
 * construction, then passed to dispatchEvent.
 */
package cn.dradaria.thememanager.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.dradaria.thememanager.model.data.Subject;
import cn.dradaria.thememanager.model.data.SubjectDetailModel;
import cn.dradaria.thememanager.util.ImageLoaderHelper;
import cn.dradaria.thememanager.util.ThemeLog;
import cn.dradaria.wear.R;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.List;

public class FirstSubjectAdapter extends CallbackAdapter {
    private List<SubjectDetailModel> items;
    private Context context;
    private DisplayImageOptions displayOptions;
    /**
     * Module tag copied into every bound subject's resource-location bean; it is fixed for the
     * adapter's lifetime.
     */
    private final String resWhere;

    public FirstSubjectAdapter(Context context, String resWhere) {
        super();
        this.resWhere = resWhere;
        this.context = context;
        // Corner radius in pixels, used to round every cover. RGB_565 uses 2 bytes per pixel
        // rather than the 4 of ARGB_8888. The same default drawable shows while loading, on
        // failure and for an empty URL.
        int radius = context.getResources().getDimensionPixelOffset(
                R.dimen.common_image_corner_radius);
        displayOptions =
                new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
                        .bitmapConfig(Bitmap.Config.RGB_565)
                        .displayer(new RoundedBitmapDisplayer(radius))
                        .imageScaleType(ImageScaleType.EXACTLY)
                        .showImageForEmptyUri(R.drawable.bg_image_default)
                        .showImageOnFail(R.drawable.bg_image_default)
                        .showImageOnLoading(R.drawable.bg_image_default).build();
    }

    private void bindView(int position, SubjectViewHolder holder) {
        // A null entry or a missing subject skips binding and only logs.
        if (items.get(position) == null) {
            ThemeLog.infoAlways("FirstSubjectAdapter", "Subject is null");
            return;
        }
        Subject subjectBean = items.get(position).getSubject();
        if (subjectBean == null) {
            ThemeLog.infoAlways("FirstSubjectAdapter", "subjectBean is null");
            return;
        }

        // Position and module are written before dispatchEvent, so the subject passed to it
        // already carries them.
        subjectBean.getResWhereBean().setPosition(position);// 设置资源位置
        subjectBean.getResWhereBean().setResWhere(resWhere);// 设置资源所属的模块
        dispatchEvent(subjectBean);

        // The title shows the subject's name. It is hidden when empty so a recycled cell
        // shows no stale text.
        if (TextUtils.isEmpty(subjectBean.getTitle())) {
            holder.titleView.setVisibility(View.GONE);
        } else {
            holder.titleView.setVisibility(View.VISIBLE);
            holder.titleView.setText(subjectBean.getTitle());
        }
        // bind image
        ImageLoaderHelper.getInstance().displayImage(subjectBean.getCoverUrl(), holder.imageView,
                displayOptions);
    }
    
    /**
     * The list is kept by reference, not copied; null is accepted and gives an empty adapter.
     */
    public void setItems(List<SubjectDetailModel> items){
    	this.items = items;
    	notifyDataSetChanged();
    }
    
    @Override
    public int getCount() {
        // Before setItems, or after setItems(null), the adapter reports no rows.
        if(items == null) {
            return 0;
        }
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        if(items == null) {
            return null;
        }
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are only positions, so they do not stay with an item when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        SubjectViewHolder holder;
        View v = view;
        // Only a fresh cell is inflated and has its views looked up; a recycled cell reuses the
        // holder from its tag.
        if (view == null) {
            holder = new SubjectViewHolder();
            v = LayoutInflater.from(context).inflate(R.layout.first_subject_item, null);
            holder.imageView = (ImageView) v.findViewById(R.id.main_subject_image);
            holder.titleView = (TextView) v.findViewById(R.id.subject_title);
            v.setTag(holder);
        } else {
            holder = (SubjectViewHolder) view.getTag();
        }
        bindView(position, holder);
        return v;
    }

    private class SubjectViewHolder {
        ImageView imageView;
        TextView titleView;
    }
}

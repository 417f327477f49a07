/*
 * Shows a daily pick list from BeautyNode items. Each row has a big image, an icon, a title, a
 * subtitle, a summary, a date label and an install button. Rows are recycled through a ViewHolder
 * stored as the view's tag. Install presenters are kept per position in presenters, so binding a
 * row again reuses its presenter. The date label reads today when the recommend date falls within
 * the current day and otherwise shows a month-day string.
 */
package cn.dradaria.wear.viewadapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.dradaria.wear.R;
import cn.dradaria.wear.contract.AppListView;
import cn.dradaria.wear.data.AppInfoBean;
import cn.dradaria.wear.data.BeautyBean;
import cn.dradaria.wear.data.Hook;
import cn.dradaria.wear.model.BeautyNode;
import cn.dradaria.wear.presenter.InstallButtonPresenter;
import cn.dradaria.wear.utils.CommonUtils;
import cn.dradaria.wear.utils.ImageLoaderManager;
import cn.dradaria.wear.utils.stat.ExhibitionType;
import cn.dradaria.wear.view.InstallButton;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * Daily pick list. Install presenters are cached per position and built only the first time that
 * position is bound after items are set.
 */
public class EverydayBestAdapter extends BaseAdapter {
    /**
     * The adapter's own list. setItems copies the caller's elements into it.
     */
    private final ArrayList<BeautyNode> items;
    private LayoutInflater inflater;
    /**
     * Keyed by position, so entries are valid only for the current items. setItems empties it
     * whenever the items are replaced.
     */
    private SparseArray<AppListView> presenters;
    private final Context context;

    public EverydayBestAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        items = new ArrayList<>();
        presenters = new SparseArray<>();
    }

    /**
     * Clears presenters together with items, so a new item never picks up a presenter built for
     * the old item at the same position.
     */
    public void setItems(ArrayList<BeautyNode> items2) {
        items.clear();
        presenters.clear();
        items.addAll(items2);
        notifyDataSetChanged();
    }

    public int getCount() {
        return items.size();
    }

    public Object getItem(int position) {
        return items.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        ViewHolder holder;

        if (convertView == null) {
            // Inflated with a null root, so the root's layout attributes are ignored and the list
            // view supplies default params.
            view = inflater.inflate(R.layout.everyday_best_listview_item, null);
            holder = new ViewHolder();
            holder.installButton = (InstallButton) view.findViewById(R.id.btn_app_list_install);
            holder.itemLayout = (LinearLayout) view.findViewById(R.id.ll_item);
            holder.bigImage = (ImageView) view.findViewById(R.id.big_img);
            holder.listImage = (ImageView) view.findViewById(R.id.list_item_iv);
            holder.titleView = (TextView) view.findViewById(R.id.list_item_tv_title);
            holder.contentView = (TextView) view.findViewById(R.id.list_item_tv);
            holder.timeView = (TextView) view.findViewById(R.id.list_item_tv_time);
            holder.descView = (TextView) view.findViewById(R.id.tv_des);
            holder.divider = view.findViewById(R.id.line_view_id);

            // The holder is stored as the tag, so a recycled convertView skips the findViewById
            // lookups.
            view.setTag(holder);

        } else {
            view = convertView;
            holder = (ViewHolder) convertView.getTag();
        }

        View divider = holder.divider;
        // The first row has no divider above it.
        divider.setVisibility(position == 0 ? View.GONE : View.VISIBLE);

        BeautyBean beautyBean = items.get(position).getBeauty();

        {
            AppInfoBean appInfoBean = items.get(position).getDetail().getAppInfo();
            // Rows without app info skip the install button setup entirely.
            if (appInfoBean != null) {
                AppListView installPresenter = presenters.get(position);
                if (installPresenter == null) {
                    installPresenter = new InstallButtonPresenter(appInfoBean);
                    presenters.put(position, installPresenter);
                }
                holder.installButton.setInstallPresenter(installPresenter);
                holder.installButton.setHook(new Hook(ExhibitionType.BEAUTY_LIST.name()));
                holder.installButton.setTag(position);
            }
        }
        holder.titleView.setText(beautyBean.getTitle());
        holder.contentView.setText(beautyBean.getSubTitle());

        ImageLoaderManager.getInstance().displayImage(beautyBean.getBigImageUrl(), holder.bigImage, CommonUtils.createImageOptions(R.color.transparent));
        ImageLoaderManager.getInstance().displayImage(beautyBean.getIconUrl(), holder.listImage, CommonUtils.createImageOptions(R.drawable.ns_default_img));

        // Scales the recommend date by 1000 to compare it with Calendar milliseconds, e.g. 1,000 gives 1,000,000.
        // The L suffix keeps the product in long arithmetic.
        long time = beautyBean.getRecommendDate() * 1000L;
        // Builds today's bounds in the device time zone, from 00:00:00 to 23:59:59. A time
        // strictly inside them shows the today text. Anything else, including a time exactly on a
        // bound, is formatted with the month_day pattern. For example, a pick dated yesterday
        // shows its month and day.
        Calendar cal = Calendar.getInstance();
        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH);
        int day = cal.get(Calendar.DATE);

        cal.set(year, month, day, 0, 0, 0);
        long startTime = cal.getTimeInMillis();
        cal.set(year, month, day, 23, 59, 59);
        long stopTime = cal.getTimeInMillis();
        if (startTime < time && time < stopTime) {
            holder.timeView.setText(context.getString(R.string.today));


        } else {
            // The pattern comes from the month_day string resource, and a new formatter is built
            // on every bind.
            SimpleDateFormat sdf = new SimpleDateFormat(context.getString(R.string.month_day));
            String date = sdf.format(time);
            holder.timeView.setText(date);
        }
        holder.descView.setText(beautyBean.getSummary());

        return view;
    }


    /**
     * Holds the row's child views. One holder is created per inflated row.
     */
    class ViewHolder {
        public InstallButton installButton;
        public LinearLayout itemLayout;
        public ImageView bigImage;
        public ImageView listImage;
        public TextView titleView;
        public TextView contentView;
        public TextView timeView;
        public TextView descView;
        public View divider;
    }
}

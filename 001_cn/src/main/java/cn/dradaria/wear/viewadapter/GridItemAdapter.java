/*
 * Shows at most four account entries as rounded image cells, taking each image URL from the item's
 * description field. Tapping a cell calls openSonAdItem on the presenter with that cell's
 * position. The cell layout depends on how many items are shown.
 */
package cn.dradaria.wear.viewadapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.dradaria.wear.R;
import cn.dradaria.wear.model.display.AccountDetail;
import cn.dradaria.wear.presenter.AppSonCategoryPresenter;
import cn.dradaria.wear.utils.CommonUtils;
import cn.dradaria.wear.utils.ImageLoaderManager;
import cn.dradaria.wear.utils.ViewUtils;
import cn.dradaria.wear.view.RoundAngleImageView;

public class GridItemAdapter extends SimpleListAdapter<AccountDetail> {

    private Context context;

    private AppSonCategoryPresenter listener;

    public GridItemAdapter(Context context, AppSonCategoryPresenter listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        int count = super.getCount();
        // Caps the grid at four cells; six items give 4.
        if (count > 4) {
            count = 4;
        }
        return count;
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // With exactly two items the app_or_game_gridview_item_son layout is inflated, and
            // otherwise item_banner. This choice is made only when a new view is inflated.
            if (getCount() == 2) {
                convertView = LayoutInflater.from(context).inflate(R.layout.app_or_game_gridview_item_son, parent, false);
            } else {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_banner, parent, false);
            }
        }
        RoundAngleImageView bannerImage = (RoundAngleImageView) ViewUtils.findViewCached(convertView, R.id.iv_banner);
        bannerImage.setmDrawTopLeft(true);
        bannerImage.setmDrawTopRight(true);
        bannerImage.setmDrawBottomLeft(true);
        bannerImage.setmDrawBottomRight(true);
        // A new listener is set on each bind, so the click reports the position this view now
        // shows, not the one it was first made for.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.openSonAdItem(context, position);
            }
        });


        AccountDetail item = getItem(position);
        ImageLoaderManager.getInstance().displayImage(item.description, bannerImage, CommonUtils.createImageOptions(R.drawable.ns_default_img));

        return convertView;
    }

}

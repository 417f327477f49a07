/*
 * Binds up to four exhibition positions into rounded banner cells. A plain banner has its icon URL
 * loaded as an image, with the ad label hidden. An ad slot is bound by AdManagerProxy into the
 * same image view, with the ad label shown.
 */
package cn.dradaria.wear.viewadapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.dradaria.wear.R;
import cn.dradaria.wear.model.Banner;
import cn.dradaria.wear.model.ExhibitionPosition;
import cn.dradaria.wear.model.ExhibitionPositionType;
import cn.dradaria.wear.utils.CommonUtils;
import cn.dradaria.wear.utils.ImageLoaderManager;
import cn.dradaria.wear.utils.ViewUtils;
import cn.dradaria.wear.utils.ad.AdManagerProxy;
import cn.dradaria.wear.utils.ad.AdPosition;
import cn.dradaria.wear.view.RoundAngleImageView;

public class BannerAdapter extends SimpleListAdapter<ExhibitionPosition> {

    private Context context;

    public BannerAdapter(Context context) {
        this.context = context;
    }


    @Override
    public int getCount() {
        int count = super.getCount();
        // Only the first four entries are shown; seven items still yield a count of 4.
        if (count > 4) {
            count = 4;
        }
        return count;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Corner rounding is set only when the row is first inflated, and recycled rows keep
            // these flags.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_banner, parent, false);
            RoundAngleImageView bannerImage = (RoundAngleImageView) convertView.findViewById(R.id.iv_banner);
            bannerImage.setmDrawTopLeft(true);
            bannerImage.setmDrawTopRight(true);
            bannerImage.setmDrawBottomLeft(true);
            bannerImage.setmDrawBottomRight(true);
        }
        RoundAngleImageView bannerImage = (RoundAngleImageView) ViewUtils.findViewCached(convertView, R.id.iv_banner);
        TextView tvAd = (TextView) ViewUtils.findViewCached(convertView, R.id.tv_banner_ad);
        ExhibitionPosition item = getItem(position);
        Object content = item.getContent();
        // Any other position type matches neither branch, so the image and label stay as the
        // recycled view last had them.
        if (item.getPositionType() == ExhibitionPositionType.BANNER) {
            // The cast relies on BANNER positions carrying a Banner as content.
            Banner banner = (Banner) content;
            ImageLoaderManager.getInstance().displayImage(banner.getIcon(), bannerImage, CommonUtils.createImageOptions(R.drawable.ns_default_img));
            tvAd.setVisibility(View.GONE);
        } else if (item.getPositionType() == ExhibitionPositionType.ADPOSITION) {
            AdManagerProxy.bindNativeAd((AdPosition) content, bannerImage);
            tvAd.setVisibility(View.VISIBLE);
        }
        return convertView;
    }
}

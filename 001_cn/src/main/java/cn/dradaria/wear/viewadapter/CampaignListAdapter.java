/*
 * Builds campaign list rows from CampaignNode objects held in an internal list that setCampaigns
 * replaces. getView picks a builder from getItemViewType. buildFirstItem fills a recycled
 * banner-style row. buildSecondItem inflates a card that shows either one app with an install
 * button or up to three app icons with a button that opens details. Both builders stop the row's
 * CountDownChronometer and set it again from the campaign status and end time, using
 * setupCountDown for running campaigns. Each click listener set here calls openDetail, which
 * starts CampaignDetailActivity and reports the click. One InstallItemCache serves the install
 * buttons of all rows.
 */
package cn.dradaria.wear.viewadapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TableRow;
import android.widget.TextView;

import cn.dradaria.wear.AppContext;
import cn.dradaria.wear.BigDataReporter;
import cn.dradaria.wear.R;
import cn.dradaria.wear.data.AppInfoBean;
import cn.dradaria.wear.data.CampaignBean;
import cn.dradaria.wear.data.Hook;
import cn.dradaria.wear.model.CampaignNode;
import cn.dradaria.wear.ui.activity.CampaignDetailActivity;
import cn.dradaria.wear.utils.CommonUtils;
import cn.dradaria.wear.utils.ImageLoaderManager;
import cn.dradaria.wear.utils.InstallItemCache;
import cn.dradaria.wear.utils.NeoStoreLog;
import cn.dradaria.wear.utils.ViewUtils;
import cn.dradaria.wear.view.CountDownChronometer;
import cn.dradaria.wear.view.HorizontalProgressInstallButton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Adapter for the campaign list. Each row's view type comes from the node's getStyleType(). Type 1
 * rows use the "first" layout and recycle convertView. Types 0 and 2 are inflated fresh on every
 * call.
 */
public class CampaignListAdapter extends BaseAdapter {

    /**
     * Used to inflate layouts, to pass options to the image loader and to start the detail
     * activity.
     */
    private Context context;

    /**
     * The adapter's own list. setCampaigns clears and refills it instead of keeping the caller's
     * list.
     */
    private List<CampaignNode> campaigns;

    /**
     * One cache for the whole adapter. Single-app rows pass their AppInfoBean and position to
     * getItemAt to get their install button's presenter.
     */
    private InstallItemCache installHelper = new InstallItemCache();

    public CampaignListAdapter(Context c) {
        context = c;
        campaigns = new ArrayList<CampaignNode>();
    }


    /**
     * Inflates a new card on every call, so no convertView is reused. Type 2 uses the second
     * layout and every other type uses the new layout, and only type 0 gets the rotating
     * background. The item count chooses between the single-app and multi-app halves of the card,
     * and the campaign status sets the countdown text.
     */
    private View buildSecondItem(final int position, ViewGroup parent, final CampaignNode campaignNode, int type) {
        NeoStoreLog.debugWithTag(TAG, "buildSecondItem" + campaignNode.toString());
        LayoutInflater inflater = null;
        View view = null;
        if (type == 2) {
            inflater = LayoutInflater.from(context);
            view = inflater.inflate(R.layout.item_campaign_list_second, parent, false);
        } else {
            inflater = LayoutInflater.from(context);
            view = inflater.inflate(R.layout.item_campaign_list_new, parent, false);
        }
        CampaignBean campaignBean = campaignNode.getCampaign();

        /*parent layout*/
        View layoutParent = ViewUtils.findViewCached(view, R.id.layout_item_campaingn_list);

        /*appList icon layout*/
        View layoutAppList = ViewUtils.findViewCached(view, R.id.item_app_list_campaign);
        View layoutAppIcons = ViewUtils.findViewCached(view, R.id.item_app_icons_campaign);
        ImageView ivAppListIcons = (ImageView) ViewUtils.findViewCached(view, R.id.iv_app_list_icon);
        TextView tvAppListName = (TextView) ViewUtils.findViewCached(view, R.id.tv_app_list_name);

        /*common part*/
        TextView tvCampaignTitle = (TextView) ViewUtils.findViewCached(view, R.id.tv_campaign_title);
        TextView tv_join = (TextView)ViewUtils.findViewCached(view, R.id.tv_app_list_join_number_1);
        TextView tv_join_2 = (TextView)ViewUtils.findViewCached(view, R.id.tv_app_list_join_number_2);
        final HorizontalProgressInstallButton btnCampaignOne = (HorizontalProgressInstallButton) ViewUtils.findViewCached(view, R.id.btn_campaign_one);
        Button btnCampaignMany = (Button) ViewUtils.findViewCached(view, R.id.btn_campaign_many);
        CountDownChronometer tvCampaignCountDown = (CountDownChronometer) ViewUtils.findViewCached(view, R.id.tv_campaign_countdown);

        // Stops any countdown on the chronometer before the status code below sets it again.
        if(tvCampaignCountDown != null) {
            tvCampaignCountDown.stop();
        }

        TextView hotCampaignMore = (TextView) ViewUtils.findViewCached(view, R.id.more);
        // A null item list counts as zero apps. Zero apps lead to the multi-app branch with an
        // empty icon row.
        int campaignAppSize = (campaignNode.getItems() == null ? 0 : campaignNode.getItems().size());

        TableRow row = (TableRow) ViewUtils.findViewCached(view, R.id.img_row);
        // Drops any children the layout defines, so the row holds only the icons added below.
        row.removeAllViews();
        // Caps the icon row at three. With 5 items, three icons are added and the more label is
        // shown. With 2 items, two icons are added and the label is hidden.
        int iconsCount = 3;
        if (campaignAppSize <= iconsCount) {
            iconsCount = campaignAppSize;
        }
        NeoStoreLog.debugWithTag(TAG, "buildItem():" + campaignAppSize + " ---> " + iconsCount);
        for (int i = 0; i < iconsCount; i++) {
            // Inflated with a null root, so the icon's root layout attributes are ignored and the
            // TableRow supplies default params when the icon is added.
            View appIcon = LayoutInflater.from(context).inflate(R.layout.item_app_icon_campaign_30, null);
            ImageView imageView = (ImageView) appIcon.findViewById(R.id.iv_app_list_icon);
            ImageLoaderManager.getInstance().displayImage(campaignNode.getItems().get(i).getAppInfo().getIconUrl(), imageView, CommonUtils.getDefaultImageOptions(context));
            row.addView(appIcon);
        }
        // Compares with the literal 3 rather than iconsCount, which may be lower by now. The label
        // shows only when there are apps beyond the three icons.
        if (campaignAppSize > 3) {
            hotCampaignMore.setVisibility(View.VISIBLE);
        } else {
            hotCampaignMore.setVisibility(View.GONE);
        }

        // Only type 0 rows cycle through four backgrounds by position. For example, position 6
        // gives 6 % 4 = 2 and so ns_campaign_bg_2. Type 2 rows keep the layout's own background.
        if (type == 0) {
            int background = R.drawable.ns_campaign_bg_0;
            if (position % 4 == 0) {
                background = R.drawable.ns_campaign_bg_0;
            } else if (position % 4 == 1) {
                background = R.drawable.ns_campaign_bg_1;
            } else if (position % 4 == 2) {
                background = R.drawable.ns_campaign_bg_2;
            } else if (position % 4 == 3) {
                background = R.drawable.ns_campaign_bg_3;
            }
            layoutParent.setBackgroundResource(background);
        }
        tvCampaignTitle.setText(campaignBean.getTitle());
        // Status 1 and status 2 show fixed wait and ended texts, and any other status counts down
        // to getEndTime(). All three paths use full yellow and enable the single-app button.
        if(campaignBean.getStatus() == 1) {
            tvCampaignCountDown.setText(R.string.activity_status_wait);
            tvCampaignCountDown.setTextColor(AppContext.getResources().getColor(R.color.color_yellow));
            btnCampaignOne.setEnabled(true);
        } else if(campaignBean.getStatus() == 2) {
            tvCampaignCountDown.setText(R.string.activity_status_end);
            tvCampaignCountDown.setTextColor(AppContext.getResources().getColor(R.color.color_yellow));
            btnCampaignOne.setEnabled(true);
        } else {
            // Subtracts the current epoch second from the end time. For example, an end time of 1000 and now = 940
            // give a remain of 60, which goes to setupCountDown. A remain of zero or less shows
            // the ended text.
            long remain = campaignBean.getEndTime() - (System.currentTimeMillis()/1000);
            tvCampaignCountDown.setTextColor(AppContext.getResources().getColor(R.color.color_yellow));
            setupCountDown(tvCampaignCountDown, remain);
            btnCampaignOne.setEnabled(true);
        }
        btnCampaignMany.setEnabled(true);

        // Exactly one app shows its name, its icon, the first join count field and the install
        // button. Zero or several apps show the icon row, the many button and the second join
        // count field instead.
        if (campaignAppSize == 1) {
            AppInfoBean appInfoBean = campaignNode.getItems().get(0).getAppInfo();

            tvAppListName.setText(appInfoBean.getName());
            layoutAppList.setVisibility(View.VISIBLE);
            layoutAppIcons.setVisibility(View.GONE);
            btnCampaignOne.setVisibility(View.VISIBLE);
            btnCampaignMany.setVisibility(View.GONE);
            tv_join.setText(AppContext.getResources().getString(R.string.campaign_join_person_count, campaignNode.getJoinPersonCount()));
            if (installHelper != null) {
                btnCampaignOne.setInstallPresenter(installHelper.getItemAt((appInfoBean), position));
            }
            ImageLoaderManager.getInstance().displayImage(appInfoBean.getIconUrl(), ivAppListIcons, CommonUtils.getDefaultImageOptions(context));
        } else {
            layoutAppList.setVisibility(View.GONE);
            layoutAppIcons.setVisibility(View.VISIBLE);
            btnCampaignOne.setVisibility(View.GONE);
            btnCampaignMany.setVisibility(View.VISIBLE);
            NeoStoreLog.debugWithTag(TAG, "buildSecondItem()," + "campaignBean.getType:" + campaignBean.getCampaignType());
            // Campaign types 1 and 2 label the button with the check string. Any other type,
            // including 0, uses the reward string.
            if(campaignBean.getCampaignType() ==1 || campaignBean.getCampaignType() == 2) {
                btnCampaignMany.setText(AppContext.getResources().getString(R.string.check));
            } else {
                btnCampaignMany.setText(AppContext.getResources().getString(R.string.reward));
            }
            tv_join_2.setText(AppContext.getResources().getString(R.string.campaign_join_person_count, campaignNode.getJoinPersonCount()));
            btnCampaignMany.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openDetail(campaignNode);
                }
            });
        }


        // The whole card opens the detail page, as well as the many button in the multi-app case.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openDetail(campaignNode);
            }
        });

        return view;
    }
    private static final String TAG = "CampaignListAdapter";
    /**
     * Binds a type 1 row into the view getView passes, which was inflated from the first layout
     * when there was nothing to recycle. A single app shows the fixed single background, title,
     * join count, countdown and install button. Any other count hides the app section and the
     * button and loads the campaign banner into the same image view.
     */
    private View buildFirstItem(final CampaignNode campaignNode, View convertView, int position) {
        NeoStoreLog.debugWithTag(TAG, "buildFirstItem" + campaignNode.toString());
        View view = convertView;
        final CampaignBean campaignBean = campaignNode.getCampaign();
        // Zero when there are no items. Any size other than 1 takes the banner branch.
        int campaignAppSize = (campaignNode.getItems() == null || campaignNode.getItems() == null ? 0 : campaignNode.getItems().size());


        View layoutImage = ViewUtils.findViewCached(view, R.id.layout_campaign_background);
        ImageView imageView = (ImageView) ViewUtils.findViewCached(view, R.id.img);
        ImageView campaignImage = (ImageView) ViewUtils.findViewCached(view, R.id.iv_app_icon);
        TextView tvCampaignTitle = (TextView) ViewUtils.findViewCached(view, R.id.tv_campaign_title);
        TextView tv_join = (TextView)ViewUtils.findViewCached(view, R.id.tv_app_list_join_number);
        HorizontalProgressInstallButton btnCampaign = (HorizontalProgressInstallButton) ViewUtils.findViewCached(view, R.id.btn_campaign_one);
        CountDownChronometer tvCampaignCountDown = (CountDownChronometer) ViewUtils.findViewCached(view, R.id.tv_campaign_countdown);

        // convertView may come from another row, so any countdown it was running is stopped before
        // this row's status sets it again.
        if(tvCampaignCountDown != null) {
            tvCampaignCountDown.stop();
        }

        NeoStoreLog.debugWithTag(TAG, "campaignAppSize:" + campaignAppSize);
        if (campaignAppSize == 1) {
            imageView.setImageResource(R.drawable.campaign_single_bg);
            AppInfoBean appInfoBean = campaignNode.getItems().get(0).getAppInfo();
            layoutImage.setVisibility(View.VISIBLE);
            tvCampaignTitle.setText(campaignBean.getTitle());
            tv_join.setText(AppContext.getResources().getString(R.string.campaign_join_person_count, campaignNode.getJoinPersonCount()));
            // Unlike the card rows, waiting and ended use the paler yellow_50, and only a running
            // countdown uses full yellow.
            if (campaignBean.getStatus() == 1) {
                tvCampaignCountDown.setText(R.string.activity_status_wait);
                tvCampaignCountDown.setTextColor(AppContext.getResources().getColor(R.color.color_yellow_50));
            } else if(campaignBean.getStatus() == 2) {
                tvCampaignCountDown.setText(R.string.activity_status_end);
                tvCampaignCountDown.setTextColor(AppContext.getResources().getColor(R.color.color_yellow_50));
            } else {
                long remain = campaignBean.getEndTime() - (System.currentTimeMillis() / 1000);
                tvCampaignCountDown.setTextColor(AppContext.getResources().getColor(R.color.color_yellow));
                setupCountDown(tvCampaignCountDown, remain);
            }
            btnCampaign.setEnabled(true);
            btnCampaign.setVisibility(View.VISIBLE);
            if (installHelper != null) {
                btnCampaign.setInstallPresenter(installHelper.getItemAt(appInfoBean, position));
            }
            ImageLoaderManager.getInstance().displayImage(appInfoBean.getIconUrl(), campaignImage, CommonUtils.getDefaultImageOptions(context));
        } else {
            layoutImage.setVisibility(View.GONE);
            btnCampaign.setVisibility(View.GONE);
            // The banner replaces the single background on the same image view. The image options
            // are built from ns_default_img.
            ImageLoaderManager.getInstance().displayImage(campaignBean.getBannerUrl(), imageView, CommonUtils.createImageOptions(R.drawable.ns_default_img));
        }
        // Only the image is clickable here, not the whole row, and it opens the detail page in
        // both branches.
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openDetail(campaignNode);
            }
        });

        return view;
    }

    /**
     * Passes the campaign URL, a CAMPAIGN_LIST hook and the CampaignBean itself as extras, then
     * reports a position click with the campaign id and type. The extra keys have to match those
     * the detail activity reads.
     */
    private void openDetail(CampaignNode campaignNode) {
        Intent intent = new Intent(context, CampaignDetailActivity.class);
        intent.putExtra("webview_load_url", campaignNode.getCampaign().getUrl());
        intent.putExtra("hook", new Hook("CAMPAIGN_LIST"));
        intent.putExtra("bean", campaignNode.getCampaign());
        context.startActivity(intent);

        HashMap<String, Object> mapEvent = new HashMap<>();
        // The where value is a fixed Chinese label, sent as is.
        mapEvent.put("where", "活动详情");
        mapEvent.put("campaignId", campaignNode.getCampaign().getCampaignId());
        mapEvent.put("campaignType", campaignNode.getCampaign().getCampaignType());
        BigDataReporter.reportPositionClick(mapEvent);
    }

    /**
     * Sets the prefix before the ended check, so the prefix is applied even when the countdown
     * never starts. A positive remain starts the chronometer with the remaining seconds. It also
     * registers a listener that switches to the ended text when the countdown finishes.
     */
    private void setupCountDown(final CountDownChronometer tvCampaignCountDown, long remain) {
        tvCampaignCountDown.setPrefix(AppContext.getResources().getString(R.string.campaign_count_down_prefix));
        if(remain <= 0){
            tvCampaignCountDown.setText(R.string.activity_status_end);
            return;
        }
        tvCampaignCountDown.start(remain);
        tvCampaignCountDown.setOnTimeCompleteListener(new CountDownChronometer.OnTimeCompleteListener() {
            @Override
            public void onComplete() {
                tvCampaignCountDown.setText(R.string.activity_status_end);
            }
        });

    }


    /**
     * Copies the elements into the adapter's own list, so later changes to the caller's list do
     * not show. A null argument leaves the list empty. notifyDataSetChanged makes the list view
     * bind its rows again.
     */
    public void setCampaigns(List<CampaignNode> c) {
        campaigns.clear();
        if (c != null) {
            campaigns.addAll(c);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        if (campaigns == null) {
            return 0;
        }
        return campaigns.size();
    }


    @Override
    public Object getItem(int position) {
        return campaigns.get(position);
    }


    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids do not follow a campaign after setCampaigns
        // reorders the list.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Must stay at 3 so that each value getItemViewType returns, 0 to 2, is a valid type. The
        // list view then hands a recycled view back only to rows of the same type.
        return 3;
    }

    /**
     * A getStyleType() of 0, 1 or 2 maps to the same type number. Any other value falls back to
     * type 0, so the result stays below getViewTypeCount().
     */
    @Override
    public int getItemViewType(int position) {
        CampaignNode campaignNode = (CampaignNode) getItem(position);
        if (campaignNode.getStyleType() == 0) {
            return 0;
        }
        if (campaignNode.getStyleType() == 1) {
            return 1;
        }
        if (campaignNode.getStyleType() == 2) {
            return 2;
        }
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = null;
        CampaignNode campaignNode = (CampaignNode) getItem(position);
        // A null node returns convertView unchanged.
        if (campaignNode == null) {
            return convertView;
        }
        int type = getItemViewType(position);
        // Types 0 and 2 build a new view each time. Only type 1 reuses convertView, and this works
        // because the list view recycles views within a type, so the reused view was built from
        // the first layout.
        switch (type) {
            case 0:
                view = buildSecondItem(position, parent, campaignNode, type);
                break;
            case 1:
                view = buildFirstItem(campaignNode, convertView == null ? LayoutInflater.from(context).inflate(R.layout.item_campaign_list_first, parent, false) : convertView, position);
                break;
            case 2:
                view = buildSecondItem(position, parent, campaignNode, type);
                break;
            default:
                view = buildSecondItem(position, parent, campaignNode, 0);
                break;
        }
        return view;
    }
}

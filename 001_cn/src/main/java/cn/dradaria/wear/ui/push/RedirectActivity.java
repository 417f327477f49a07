/*
 * Opens the content a push message points to. onCreate parses the "content" extra as JSON, reads
 * ResourceId and ResourceType, and asks AppStoreModel for that resource. When
 * CtaDialog.isCtaRequired reports that consent is needed, the CTA dialog comes first. dataCallback
 * turns the returned PushMessage into a detail intent chosen by resource type. It then starts
 * HomeActivity, carrying that intent in the "forward_activity" extra. The activity finishes on
 * parse errors, request errors, null or unsupported content, and after launching.
 */
package cn.dradaria.wear.ui.push;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import cn.dradaria.wear.AppContext;
import cn.dradaria.wear.AppDetailActivity;
import cn.dradaria.wear.R;
import cn.dradaria.thememanager.ui.activity.WebViewActivity;
import cn.dradaria.wear.api.ApiCallback;
import cn.dradaria.wear.base.BaseFragmentActivity;
import cn.dradaria.wear.data.AppInfoBean;
import cn.dradaria.wear.data.BeautyBean;
import cn.dradaria.wear.data.CampaignBean;
import cn.dradaria.wear.data.Hook;
import cn.dradaria.wear.data.PushMessage;
import cn.dradaria.wear.data.TopicBean;
import cn.dradaria.wear.model.AppItem;
import cn.dradaria.wear.model.AppStoreModel;
import cn.dradaria.wear.model.AppointItem;
import cn.dradaria.wear.model.DeepLinkBean;
import cn.dradaria.wear.model.ResourceType;
import cn.dradaria.wear.model.TopicModel;
import cn.dradaria.wear.ui.activity.CampaignDetailActivity;
import cn.dradaria.wear.ui.appoint.AppointDetailWebviewActivity;
import cn.dradaria.wear.ui.everyday.EverydayBestBeautyDetailActivity;
import cn.dradaria.fitapp.home.HomeActivity;
import cn.dradaria.wear.utils.AppException;
import cn.dradaria.wear.utils.CommonRouteActivityUtils;
import cn.dradaria.wear.utils.NeoStoreLog;
import cn.dradaria.wear.utils.stat.ExhibitionType;
import cn.dradaria.wear.view.CtaDialog;
import cn.dradaria.wear.view.ToastUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class RedirectActivity extends BaseFragmentActivity {

    private int resourceId;
    private int resourceType;
    private String pushContent;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        // A missing intent or an empty "content" extra ends the activity at once, since there is
        // nothing to look up.
        if (intent == null || TextUtils.isEmpty(intent.getStringExtra("content"))) {
            finish();
            return;
        }

        try {
            pushContent = intent.getStringExtra("content");
            JSONObject jsonObject = new JSONObject(pushContent);
            // getInt throws JSONException when a key is missing or is not a number, and the catch
            // below then finishes the activity.
            resourceId = jsonObject.getInt("ResourceId");
            resourceType = jsonObject.getInt("ResourceType");

            // When consent is required, the request waits for the dialog. onConfirm sends the
            // request and finishes, and the return stops the request below from also running.
            if (CtaDialog.isCtaRequired(AppContext.getApplication())) {
                CtaDialog.show(this, new CtaDialog.CtaExitListener() {
                    @Override
                    public void onExit() {
                        Log.e(tag, "Warning!!! A push message was received but can not be shown because we are unapproved(cta)");
                        finish();
                    }

                    @Override
                    public void onConfirm() {
                        NeoStoreLog.debugWithTag(tag, "onCheckSuccess");
                        AppStoreModel.getInstance().requestResource(resourceId, resourceType, "", "", dataCallback);
                        finish();
                    }
                });
                return;
            }

            AppStoreModel.getInstance().requestResource(resourceId, resourceType, "", "", dataCallback);
        } catch (JSONException e) {
            e.printStackTrace();
            finish();
        }
    }

    /**
     * This field is initialised when the activity is constructed, so it already exists when
     * onCreate passes it to requestResource.
     */
    private ApiCallback dataCallback = new ApiCallback() {
        @Override
        public void onError(AppException exception, String message) {
            NeoStoreLog.verbose("onError: " + message + ",exception: " + exception);

            // Any request error shows a short failure toast and closes the activity.
            Toast.makeText(RedirectActivity.this, R.string.fail_require_data, Toast.LENGTH_SHORT).show();
            finish();
        }

        @Override
        public void onSuccess(Object data, String message) {
            if (data != null) {
                PushMessage pushMessage = (PushMessage) data;
                Intent intentDetail = new Intent();
                Intent intentMain = new Intent(AppContext.getApplication(), HomeActivity.class);
                ResourceType type = ResourceType.valueOf(pushMessage.getType());
                Object object = pushMessage.getContent();
                // Null content or a null type is treated as unsupported: a long toast is shown and
                // the activity finishes before the switch.
                if (object == null || type == null) {
                    NeoStoreLog.infoWithTag(tag, "product or type is null,deeplink_not_support_hint,finish activity");
                    ToastUtils.showToast(R.string.deeplink_not_support_hint, Toast.LENGTH_LONG);
                    finish();
                    return;
                }
                NeoStoreLog.infoWithTag(tag, "push type is:" + type);
                switch (type) {
                    case APP_INFO:
                        AppInfoBean appInfoBean = (AppInfoBean) object;
                        if (appInfoBean.getNewestVersionBean() == null) {
                            NeoStoreLog.error(" message param appInfoBean or newestVersionBean null");
                            return;
                        }
                        final AppItem appItem = new AppItem(appInfoBean);
                        appItem.appendProperty("appParentType", "PUSH");
                        appItem.requestLayout();

                        NeoStoreLog.verbose("get resource:" + appInfoBean.getResourceId() + "," + appInfoBean.getResourceName());

                        intentDetail.setClass(AppContext.getApplication(), AppDetailActivity.class);
                        intentDetail.putExtra("app_detail", appInfoBean);
                        intentDetail.putExtra("message_open", true);
                        // The hook's from value joins PUSH with the title, so a message titled
                        // "Sale" gives "PUSH|messageTitle Sale".
                        Hook hook = new Hook(ExhibitionType.PUSH.name());
                        hook.setFrom(TextUtils.concat(ExhibitionType.PUSH.name(), "|messageTitle " + pushMessage.getMessageTitle()).toString());
                        intentDetail.putExtra("hook", hook);


                        break;

                    case TOPIC:
                        TopicBean topic = (TopicBean) object;
                        TopicModel topicModel = new TopicModel(topic);
                        topicModel.appendProperty("appParentType", "PUSH");
                        topicModel.requestLayout();
                        // TOPIC replaces intentDetail with an intent built by
                        // CommonRouteActivityUtils, so message_open is added to that new intent.
                        intentDetail = CommonRouteActivityUtils.createTopicIntent(AppContext.getApplication(), topic, new Hook(ExhibitionType.PUSH.name()));
                        intentDetail.putExtra("message_open", true);
                        break;
                    case LINK:
                        // For LINK, the content itself is the URL string loaded by
                        // WebViewActivity.
                        String link = (String) pushMessage.getContent();
                        intentDetail.setClass(AppContext.getApplication(), WebViewActivity.class);
                        intentDetail.putExtra("webview_load_url", link);
                        intentDetail.putExtra("message_open", true);
                        break;
                    case ACTIVITY:
                        CampaignBean campaign = (CampaignBean) object;
                        intentDetail.setClass(AppContext.getApplication(), CampaignDetailActivity.class);
                        intentDetail.putExtra("webview_load_url", campaign.getUrl());
                        intentDetail.putExtra("bean", campaign);
                        intentDetail.putExtra("hook", new Hook(ExhibitionType.PUSH.name()));
                        break;
                    case APPOINT:
                        AppointItem appoint = (AppointItem) object;
                        boolean needAddExtra = true;
                        // The app-info extra is added only when the appointment has a child.
                        // is_show_bottom is true only when the appointment status equals 2.
                        if (appoint.getChild() == null) {
                            needAddExtra = false;
                        }
                        intentDetail.setClass(AppContext.getApplication(), AppointDetailWebviewActivity.class);
                        intentDetail.putExtra("webview_title", AppContext.getApplication().getString(R.string.appoint_detail));
                        intentDetail.putExtra("webview_load_url", appoint.getAppoint().getUrl());
                        intentDetail.putExtra("is_show_bottom", appoint.getAppoint().getStatus() == 2);
                        if (needAddExtra) {
                            intentDetail.putExtra("appinfo_bean", appoint.getChild().getAppInfo());
                        }
                        break;
                    case SOFT_EVALUATE:
                        BeautyBean beautyBean = (BeautyBean) object;
                        intentDetail.setClass(AppContext.getApplication(), EverydayBestBeautyDetailActivity.class);
                        intentDetail.putExtra("beauty_bean", beautyBean);
                        break;
                    case DEEPLINK:
                        DeepLinkBean deepLink_stringbean = (DeepLinkBean) object;
                        NeoStoreLog.debugFormat("CommonRoute", deepLink_stringbean);
                        // A new ACTION_VIEW intent for the parsed URL is built only when the bean
                        // has a non-empty URL.
                        if (deepLink_stringbean != null && !TextUtils.isEmpty(deepLink_stringbean.getUrl())) {
                            Uri uri = Uri.parse(deepLink_stringbean.getUrl());
                            intentDetail = new Intent(Intent.ACTION_VIEW, uri);
                        }
                        break;

                    default:
                        ToastUtils.showToast(R.string.deeplink_not_support_hint, Toast.LENGTH_LONG);
                        NeoStoreLog.infoWithTag(tag, "type not support,deeplink_not_support_hint,finish activity");
                        finish();
                        break;
                }

                // Both intents start from the application context rather than an activity, and
                // Android requires FLAG_ACTIVITY_NEW_TASK for that.
                intentDetail.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intentMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                NeoStoreLog.infoWithTag(tag, "intentDetail is " + intentDetail.toString() + "intentMain is " + intentMain.toString());

                try {
                    // Only HomeActivity is started here; the detail intent travels inside it as
                    // the "forward_activity" extra.
                    intentMain.putExtra("forward_activity", intentDetail);
                    AppContext.getApplication().startActivity(intentMain);
                    finish();
                    return;
                } catch (ActivityNotFoundException e) {
                    NeoStoreLog.errorWithTag(tag, e.getMessage());
                    e.printStackTrace();
                }
            } else {
                // A null response still closes the activity through the finish below.
                NeoStoreLog.infoWithTag(tag, "data is null,finish redirectActivity");
            }
            finish();
        }
    };
}

/*
 * Builds a PushMessage for a push resource. The constructor sets the status and message id.
 * parseObject reads ResourceType to decide how the nested Resource object becomes the payload.
 * Each known type goes to a matching ResponseParser method. For apps, campaigns and evaluations,
 * the stored payload is an inner value of the parsed model.
 */
package cn.dradaria.wear.parser;

import cn.dradaria.wear.data.PushMessage;
import cn.dradaria.wear.data.TopicBean;
import cn.dradaria.wear.model.AppItem;
import cn.dradaria.wear.model.BeautyNode;
import cn.dradaria.wear.model.CampaignNode;
import cn.dradaria.wear.model.ResourceType;

import org.json.JSONException;
import org.json.JSONObject;

public class ResourceParser extends BaseParser {

    private PushMessage resource;

    /**
     * The message exists from construction on, so getResult returns a PushMessage even when
     * parseObject stores nothing.
     */
    public ResourceParser(String status, String pushMessageID) {
        resource = new PushMessage();
        resource.setStatus(status);
        resource.setPushMessageId(pushMessageID);
    }

    @Override
    public Object getResult() {
        return resource;
    }

    @Override
    protected void parseObject(JSONObject data) throws JSONException {
        // Both Resource and ResourceType must be present; if either is missing, only the status
        // and id are set.
        if (data != null && data.has("Resource")) {
            // getJSONObject throws a JSONException when Resource is not an object, and that
            // exception leaves parseObject.
            JSONObject resourceInfo = data.getJSONObject("Resource");
            if (resourceInfo != null && data.has("ResourceType")) {
                // The raw number is stored even when valueOf finds no matching type.
                int type = data.getInt("ResourceType");
                ResourceType rType = ResourceType.valueOf(type);
                resource.setResourceType(type);

                // An unknown code clears the payload and returns here, because switching on a null
                // enum would throw a NullPointerException.
                if (rType == null) {
                    resource.setResource(null);
                    return;
                }

                AppItem appInfo;
                CampaignNode campaign;
                TopicBean topic;
                Object appoint;
                Object deeplink;
                BeautyNode beauty;
                switch (rType) {
                    case LINK:
                        // A link without a Url leaves the payload unset.
                        if (resourceInfo.has("Url")) {
                            String url = resourceInfo.getString("Url");
                            resource.setResource(url);
                        }
                        break;
                    case APP_INFO:
                        appInfo = ResponseParser.parseSoft(resourceInfo);
                        // The payload is the app info taken from the parsed item, not the AppItem
                        // itself; the ACTIVITY and SOFT_EVALUATE cases do the same.
                        resource.setResource(appInfo.getAppInfo());
                        break;
                    case TOPIC:
                        topic = ResponseParser.parseTopic(resourceInfo);
                        resource.setResource(topic);
                        break;
                    case ACTIVITY:
                        campaign = ResponseParser.parseCampaign(resourceInfo);
                        resource.setResource(campaign.getCampaign());
                        break;
                    case APPOINT:
                        appoint = ResponseParser.parseAppointment(resourceInfo);
                        resource.setResource(appoint);
                        break;
                    case SOFT_EVALUATE:
                         beauty = ResponseParser.parseEvaluate(resourceInfo);
                        resource.setResource(beauty.getBeauty());
                        break;
                    case DEEPLINK:
                        deeplink = ResponseParser.parseDeeplink(resourceInfo);
                        resource.setResource(deeplink);
                        break;
                    default:
                        resource.setResource(null);
                        break;
                }
            }
        }
	}
}

package cn.dradaria.wear.data;

import java.io.Serializable;

public class PushMessage implements Serializable {

    private static final long serialVersionUID = 1L;

    private String pushMessageId;
    private Object resource;
    private int resourceType;
    private String status;
    private String content;
    private String data;
    private String messageTitle;
    private String title;
    private int type;

    public String getContent() {
        return content;
    }

    public String getData() {
        return data;
    }

    public String getMessageTitle() {
        return messageTitle;
    }

    public String getTitle() {
        return title;
    }

    public int getType() {
        return type;
    }

    public void setPushMessageId(String pushMessageId) {
        this.pushMessageId = pushMessageId;
    }

    public void setResource(Object resource) {
        this.resource = resource;
    }

    public void setResourceType(int resourceType) {
        this.resourceType = resourceType;
    }

    public void setStatus(String status) {
        this.status = status;
    }

}

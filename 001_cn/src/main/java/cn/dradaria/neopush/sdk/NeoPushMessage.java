/*
 * Holds one push message and builds it from the Bundle extras delivered by the push service, using
 * keys such as message_id, title, content and extra. fromBundle fills every field and turns the
 * extra string into a map through AppUtil.parseExtra, while TransBundle copies the same keys,
 * except message_num, into a protocol MessageContent and keeps extra as a raw string.
 * fromBundleList reads each value of an outer Bundle as one nested message Bundle and returns the
 * messages ordered by message id.
 */
package cn.dradaria.neopush.sdk;

import android.os.Bundle;

import cn.dradaria.neopush.commons.AppUtil;
import cn.dradaria.neopush.commons.NeoLog;
import cn.dradaria.neopush.protocol.model.message.MessageContent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * NeoPush的消息数据抽象
 * 
 */
public class NeoPushMessage {

    private int messageNum;   //发送消息序号
    private long messageId;   //消息唯一标示
    private String packageName;  //包名
    private int type;
    private String title;
    private String description;
    private String content;
    private int notifyId;
    private int notifyType;
    private Map<String, String> extra;

    /**
     * Absent keys take Bundle defaults: null for strings and 0 for message_id and the int fields.
     */
    public static MessageContent TransBundle(Bundle bundle) {
        MessageContent messageContent = new MessageContent();
        messageContent.setPackageName(bundle.getString("package_name"));
        messageContent.setContent(bundle.getString("content"));
        messageContent.setDescription(bundle.getString("description"));
        messageContent.setMessageId(bundle.getLong("message_id"));
        messageContent.setNotifyType(bundle.getInt("notify_type"));
        messageContent.setNotifyId(bundle.getInt("notify_id"));
        messageContent.setTitle(bundle.getString("title"));
        messageContent.setType(bundle.getInt("message_type"));
        messageContent.setExtra(bundle.getString("extra"));
        return messageContent;
    }

    /**
     * 构造方法，用于初始化一个空消息
     */
    public NeoPushMessage() {
    }

    /**
     * 将Bundle传递过来的数据转化为NeoPushMessage类的实例
     * 
     * @param bundle
     * @return
     */
    public static NeoPushMessage fromBundle(Bundle bundle) {
        // Expects a non-null bundle; absent keys leave fields at null or 0.
        NeoPushMessage message = new NeoPushMessage();
        message.setPackageName(bundle.getString("package_name"));
        message.setContent(bundle.getString("content"));
        message.setDescription(bundle.getString("description"));
        message.setMessageId(bundle.getLong("message_id"));
        message.setMessageNum(bundle.getInt("message_num"));
        message.setNotifyType(bundle.getInt("notify_type"));
        message.setNotifyId(bundle.getInt("notify_id"));
        message.setTitle(bundle.getString("title"));
        message.setType(bundle.getInt("message_type"));
        // extra arrives as a string and is stored as a map after AppUtil.parseExtra.
        message.setExtra(AppUtil.parseExtra(bundle.getString("extra")));
        return message;
    }

    /**
     * Note:
     * 将Bundle中每个键对应的子Bundle转化为NeoPushMessage实例，并按messageId排序
     *
     * @param bundle
     * @return
     */
    public static List<NeoPushMessage> fromBundleList(Bundle bundle) {
        // A null bundle yields an empty list.
        List<NeoPushMessage> list = new ArrayList<NeoPushMessage>();
        if (bundle != null) {
            for (String key : bundle.keySet()) {
                // Each value is read as a nested Bundle; the outer keys are not kept on the
                // messages.
                Bundle data = bundle.getBundle(key);
                NeoLog.i("fromBundleList" + " key = " + key + ";data=" + data
                        );
                NeoPushMessage message = fromBundle(data);
                list.add(message);
            }
        }
        // Sorts ascending by messageId, e.g. ids 7, 3, 5 come out as 3, 5, 7, so the keySet
        // iteration order does not affect the result.
        Collections.sort(list, new Comparator<NeoPushMessage>() {
            @Override
            public int compare(NeoPushMessage first, NeoPushMessage second) {
                // Boxing to Long lets compareTo order the ids without the overflow that
                // subtracting two longs could produce.
                Long firstId = first.getMessageId();
                Long secondId = second.getMessageId();
                return firstId.compareTo(secondId);
            }
        });
        return list;
    }

    public String getContent() {
        return content;
    }

    public String getDescription() {
        return description;
    }

    /**
     * Returns the stored map itself, not a copy; on a message from the empty constructor it stays
     * null until setExtra is called.
     */
    public Map<String, String> getExtra() {
        return extra;
    }

    /**
     * 消息唯一标识
     * 
     * @return message id that is unique
     */
    public long getMessageId() {
        return messageId;
    }

    /**
     * 发送消息序号
     * 
     * @return 消息序号
     */
    public int getMessageNum() {
        return messageNum;
    }

    /**
     * notifyId 是用来区分通知消息的
     * 
     * @return 用来区分消息的 Id
     */
    public int getNotifyId() {
        return notifyId;
    }

    /**
     * 消息通知的方式
     * 
     * @return 消息通知Type
     */
    public int getNotifyType() {
        return notifyType;
    }

    public String getPackageName() {
        return packageName;
    }

    /**
     * 消息标题
     * 
     * @return 消息标题
     */
    public String getTitle() {
        return title;
    }

    /**
     * 消息类型
     * 
     * @return 消息类型
     */
    public int getType() {
        return type;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setExtra(Map<String, String> extra) {
        this.extra = extra;
    }

    public void setMessageId(long messageId) {
        this.messageId = messageId;
    }

    public void setMessageNum(int messageNum) {
        this.messageNum = messageNum;
    }

    public void setNotifyId(int notifyId) {
        this.notifyId = notifyId;
    }

    public void setNotifyType(int notifyType) {
        this.notifyType = notifyType;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Lists every field, with string fields in single quotes and extra printed through the map's
     * own toString.
     */
    @Override
    public String toString() {
        return "NeoPushMessage{" + "messageNum=" + messageNum + ", messageId="
                + messageId + ", packageName='" + packageName + '\'' + ", type="
                + type + ", title='" + title + '\''
                + ", description='" + description + '\'' + ", content='"
                + content + '\'' + ", notifyId=" + notifyId + ", notifyType="
                + notifyType + ", extra=" + extra + '}';
    }
}

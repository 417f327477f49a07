/*
 * Holds one push message as PublishMsg.Publish.parser decodes it from the payload, one instance
 * per entry. All fields are public, and the setters just assign them.
 */
package cn.dradaria.neopush.protocol.model.message;

import cn.dradaria.neopush.protocol.model.Flag;

/**
 * push消息内容
 *
 */
public class MessageContent {
	// flags
	public Flag flag;
	// message Id
	public long messageId;
	// pkg name
	public String packageName;
	// messge type
	public int type;
	// title
	public String title;
	// description
	public String description;
	// content
	public String content;
	// notify id
	public int notifyId;
	// 通知栏提示类型，0：无提示，1：greenlight  2：sounds  4：vibrate
	public int notifyType;
	// trigger
	public int trigger;
	// extra content
	public String extra;
	// api key
	public String apiKey;

    /**
     * Starts false and changes only through setisAlreadypush; the parser never sets it.
     */
    public boolean isAlreadypush = false;

	public void setisAlreadypush(boolean isalready){
         this.isAlreadypush = isalready;
     }



	/**
	 * Leaves out showtime, overDatetime, randomTime and the two boolean flags.
	 */
	@Override
	public String toString() {
		return "MessageContent{" + "flag=" + flag + ", messageId=" + messageId
				+ ", packageName='" + packageName + '\'' + ", type=" + type
				+ ", title='" + title + '\'' + ", description='" + description
				+ '\'' + ", content='" + content + '\'' + ", notifyId="
				+ notifyId + ", notifyType=" + notifyType + ", trigger="
				+ trigger + ", extra='" + extra + '\'' + ", apiKey='" + apiKey
				+ '\'' + '}';
	}
	 /**
	  * showtime, overDatetime and randomTime are each filled from an 8-byte long that
	  * Publish.parser reads in that order, after trigger.
	  */
	 public long showtime;
	    public long overDatetime;
	    public long randomTime;
	    /**
	     * Starts false and changes only through its setter; the parser never touches it.
	     */
	    public boolean shouldUseSoundOrVibrate = false;
	public void setContent(String content) {
		this.content = content;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setExtra(String extra) {
		this.extra = extra;
	}

	public void setMessageId(long messageId) {
		this.messageId = messageId;
	}

	public void setNotifyId(int notifyId) {
		this.notifyId = notifyId;
	}

	/**
	 * notifyType is a bit set; with Publish.NOTIFY_TYPE_LIGHT (1) and NOTIFY_TYPE_SOUND (2), a
	 * value of 3 asks for both.
	 */
	public void setNotifyType(int notifyType) {
		this.notifyType = notifyType;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	 public void setShouldUseSoundOrVibrate(boolean shouldUseSoundOrVibrate){
	        this.shouldUseSoundOrVibrate = shouldUseSoundOrVibrate;
	    }

	 public void setShowtime(long showtime){
	        this.showtime = showtime;
	    }

	public void setTitle(String title) {
		this.title = title;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setoverDatetime(long overDatetime){
	        this.overDatetime = overDatetime;
	    }

	    public void setrandomTime(long randomTime){
	        this.randomTime = randomTime;
	    }
}

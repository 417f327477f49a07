/*
 * Describes one ringtone, system or downloaded, with id, name, singer, duration, size, path and
 * import time. getCurrentUsingRing hands a listener to LocalFileManager and reports the current
 * ring paths through the EventBus. initResInfoBean fills the inherited resource info with the ring
 * id and RINGTONE type. putResSetInfoAndResInfo2Map adds a target path to the map the parent class
 * builds from its beans.
 */
package cn.dradaria.thememanager.model.data;

import cn.dradaria.thememanager.ResultCode;
import cn.dradaria.thememanager.model.business.localfile.LocalFileManager;
import cn.dradaria.thememanager.model.business.localfile.LocalFileManager.UsingRingListener;
import cn.dradaria.thememanager.util.ThemeLog;

import java.io.Serializable;
import java.util.Map;

import org.simple.eventbus.EventBus;

public class LocalRing extends ResSortableBean implements Serializable {
    /**
     * Values meant for mRingType; setRingType itself accepts any int.
     */
    public static final int TYPE_SYSTEM = 1;	//  系统铃声资源
    public static final int TYPE_DOWNLOAD = 2;    //  下载铃声资源
    private static final String TAG = "LocalRing";
    /**
     * 铃声类型
     */
    private int mRingType;
    /**
     * 铃声id
     */
    private String mResNo;
    /**
     * 铃声名称
     */
    private String mRingName;
    /**
     * 铃声歌手
     */
    private String mRingSinger;
    /**
     * 铃声时长
     */
    private long mRingDuration;
    /**
     * 铃声大小
     */
    private long mRingSize;
    /**
     * 铃声路径
     */
    private String mRingPath;
    /**
     * 导入时间
     */
    private long mImportTime;

	/**
	 * 异步查询当前使用的铃声
	 *
	 * @param pageTag 事件发送的标签
	 */
	public static void getCurrentUsingRing(final String pageTag) {
		ThemeLog.debug(TAG, "getCurrentUsingRing");
		// On success this posts the UsingRingPathInfo under pageTag. On failure it posts UNKNOWN_ERROR.
		UsingRingListener callback = new UsingRingListener() {

			@Override
			public void onError() {
				// The listener's onError carries no detail beyond this log line.
				ThemeLog.infoAlways(TAG, "onGetUsingRingPathError");
				EventBus.getDefault().post(ResultCode.UNKNOWN_ERROR, pageTag);
			}

			@Override
			public void onLoaded(UsingRingPathInfo ringPaths) {
				ThemeLog.debug(TAG, "onGetUsingRingPathComplete");
				EventBus.getDefault().post(ringPaths, pageTag);
			}
		};
		LocalFileManager.getInstance().getLocalUsingRing(callback);
	}

	public long getImportTime() {
		return mImportTime;
	}

	/**
	 * Builds a one-line dump of the ring's own fields; unlike toString it leaves out the inherited
	 * beans.
	 */
	public String getLocalRingText() {
		ThemeLog.debug(TAG, "getLocalRingText");
		StringBuilder stringBuilder = new StringBuilder();
		stringBuilder
				.append("mRingType: " + mRingType + ", ")
				.append("mResNo: " + mResNo + ", ")
				.append("mRingName: " + mRingName + ", ")
				.append("mRingSinger: " + mRingSinger + " ")
				.append("mRingSize: " + mRingSize + ", ")
				.append("mRingPath: " + mRingPath + " ")
				.append("mImportTime: " + mImportTime + " ")
				.append("mRingDuration: " + mRingDuration);
		return stringBuilder.toString();
	}

	public String getResNo() {
		return mResNo;
	}

	public long getRingDuration() {
		return mRingDuration;
	}

	public String getRingName() {
		return mRingName;
	}

	public String getRingPath() {
		return mRingPath;
	}

	public String getRingSinger() {
		return mRingSinger;
	}

	public long getRingSize() {
		return mRingSize;
	}

	public int getRingType() {
		return mRingType;
	}

    @Override
    public void initResInfoBean() {
        // Only id and type are filled here; the ring name is not copied into the resource info
        // bean.
        getResInfoBean().setResId(mResNo);
        getResInfoBean().setResType(ThemeDataTypes.ResourceType.RINGTONE.getType());
    }

	public Map<String, Object> putResSetInfoAndResInfo2Map(String path) {
		// Takes the parent's map and adds the path under "resApplyTo", e.g. "/x/ring.mp3" ends up
		// as resApplyTo=/x/ring.mp3 beside the parent's entries; an existing resApplyTo entry
		// would be replaced.
		Map<String, Object> map = super.putResSetInfoAndResInfo2Map();
		map.put("resApplyTo", path);
		return map;
	}

	public void setImportTime(long importTime) {
		this.mImportTime = importTime;
	}

	public void setResNo(String resNo) {
		this.mResNo = resNo;
	}

	public void setRingDuration(long ringDuration) {
		this.mRingDuration = ringDuration;
	}

	public void setRingName(String ringName) {
		this.mRingName = ringName;
	}

	public void setRingPath(String ringPath) {
		this.mRingPath = ringPath;
	}

	public void setRingSinger(String ringSinger) {
		this.mRingSinger = ringSinger;
	}

	public void setRingSize(long ringSize) {
		this.mRingSize = ringSize;
	}

	public void setRingType(int ringType) {
		this.mRingType = ringType;
	}

	@Override
	public String toString() {
		// Also appends the text of the beans returned by getResInfoBean, getResSetInfoBean and
		// getResWhereBean.
		return "LocalRing{" +
				"mRingType=" + mRingType +
				", mResNo='" + mResNo + '\'' +
				", mRingName='" + mRingName + '\'' +
				", mRingSinger='" + mRingSinger + '\'' +
				", mRingDuration=" + mRingDuration +
				", mRingSize=" + mRingSize +
				", mRingPath='" + mRingPath + '\'' +
				", mImportTime=" + mImportTime +
				", resInfo=" + getResInfoBean().toString() +
				", resSetInfo=" + getResSetInfoBean().toString() +
				", resWhereInfo=" + getResWhereBean().toString() +
				'}';
	}
}

/*
 * Carries one command's outcome: the ICommand result, an error code, optional string and numeric
 * payloads, and a long bit mask that records which payloads are present and which UI actions
 * apply. setMsg and setValue set their payload bits, each UI setter sets or clears one bit, and
 * the is-methods test those bits. Marking a new version as existing creates a static
 * DownloadDescriptor and a NewVersionInfo, and the version getters hand these out only while this
 * instance's status is EXIST.
 */
package cn.dradaria.fitapp.update.process;

import android.content.Context;

import cn.dradaria.fitapp.update.DownloadDescriptor;
import cn.dradaria.fitapp.update.process.command.ICommand;
import cn.dradaria.fitapp.utils.LogUtils;

public class ResultInfo implements IResultInfo, Cloneable {
	/** 升级包升级失败的错误码-升级包因为签名不对而出错。	 */
	public static final int STATE_UPDATE_FAILED_CAUSED_BY_PACKAGE_SIGNATURE_MISMATCH = 26;  
	public static final int UPDATE_FAILED_CAUSED_BY_DATA_PARTITION_FULL = 0;
	public static final int UPDATE_FAILED_CAUSED_BY_OTHERS_PARTITION_FULL = 1;
	public static final String TAG = "ResultInfo";
	/**
	 * Only EXIST counts here; setNewVersionStatus stores NOT_EXIST for every other value.
	 */
	private boolean isNewVersionInfoExist() {
		return newVersionStatus == INewVersionInfo.NewVersionStatus.EXIST;
	}

	/**
	 * Resets msg, value, result and errorCode only. The type bits, which isStrExist and
	 * isValueExist test, and the version status keep their earlier values.
	 */
	public void clearResult() {
		LogUtils.debug(TAG, "clearResult()");
		msg = null;
		value = null;
		result = ICommand.Result.SUCCEEDED;
		errorCode = -1;
	}

	@Override
	public ResultInfo clone() {
		// Shallow copy: the clone shares the msg and value arrays, the context and versionInfo
		// with the original, and the static descriptor with every instance.
		try {
			return (ResultInfo) super.clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	public Context getContext() {
		return context;
	}

	/**
	 * DownloadDetector 是平台的一个固定属性。每次只能有一个平台的DownloadDetector 处于存在状态。
	 */
	private static DownloadDescriptor downloadDescriptor;

	/**
	 * Returns the static descriptor shared by all instances, or null when this instance's own
	 * status is not EXIST.
	 */
	public DownloadDescriptor getDownloadDescriptor() {
		LogUtils.debug(TAG, "setNewVersionStatus isNewVersionInfoExist() : " + isNewVersionInfoExist());
		if (isNewVersionInfoExist()) {
			return downloadDescriptor;
		} else {
			return null;
		}
	}

	public int getErrorCode() {
		return errorCode;
	}

	public String[] getMsg() {
		return msg;
	}

	/**
	 * Returns only EXIST or NOT_EXIST.
	 */
	public INewVersionInfo.NewVersionStatus getNewVersionStatus() {
		if (isNewVersionInfoExist()) {
			return newVersionStatus;
		}
		return INewVersionInfo.NewVersionStatus.NOT_EXIST;
	}

	@Override
	public ICommand.Result getResult() {
		return result;
	}

	public long getType() {
		return type;
	}

	public float[] getValue() {
		return value;
	}

	public NewVersionInfo getVersionInfo() {
		return versionInfo;
	}

	@Override
	public boolean isNeedUserNextAction() {
		LogUtils.debug(TAG,((type & UiOption.NEED_USER_NEXT_ACTION
						.Value()) > 0) ? "isNeedUserNextAction return true"
						: "isNeedUserNextAction return false");
		// (type & 0x10) > 0 holds exactly when the bit is set, since the AND leaves no other bits.
		return (type & UiOption.NEED_USER_NEXT_ACTION.Value()) > 0;
	}

	@Override
	public boolean isNotifyUser() {
		LogUtils.debug(TAG,((type & UiOption.NOTIFY_USER
						.Value()) > 0) ? "return true"
						: "return false");
		return (type & UiOption.NOTIFY_USER.Value()) > 0;
	}

	public boolean isShowUserErrorInfo() {
		LogUtils.debug(TAG,((type & UiOption.SHOW_USER_ERROR_INFO
						.Value()) > 0) ? "isShowUserErrorInfo return true"
						: "isShowUserErrorInfo return false");
		return (type & UiOption.SHOW_USER_ERROR_INFO.Value()) > 0;
	}

	public boolean isShowUserNewVersionInfo() {
		LogUtils.debug(TAG,((type & UiOption.SHOW_USER_NEW_VERSION_INFO
						.Value()) > 0) ? "isShowUserNewVersionInfo return true"
						: "isShowUserNewVersionInfo return false");
		return (type & UiOption.SHOW_USER_NEW_VERSION_INFO.Value()) > 0;
	}

	public boolean isStrExist() {
		return (type & ResultValueType.STRING.Value()) > 0;
	}

	public boolean isValueExist() {
		return (type & ResultValueType.NUMERIC.Value()) > 0;
	}

	void setContext(Context context) {
		this.context = context;
	}

	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}

	public void setIsShowUserNewVersionInfo(boolean info) {
		// Sets or clears bit 0x20 alone and leaves every other bit of type unchanged.
		type = info ? (type | UiOption.SHOW_USER_NEW_VERSION_INFO.Value())
				: (type & ~UiOption.SHOW_USER_NEW_VERSION_INFO.Value());
	}

	public void setIsShowUserNewVersionInfo(long info) {
		setIsShowUserNewVersionInfo((info & UiOption.SHOW_USER_NEW_VERSION_INFO
				.Value()) > 0);
	}

	public void setMsg(String[] msg) {
		// Marks a string payload as present even when msg is null.
		type |= ResultValueType.STRING.Value();
		this.msg = msg;
	}

	@Override
	public void setNeedUserNextAction(boolean info) {
		type = info ? (type | UiOption.NEED_USER_NEXT_ACTION.Value())
				: (type & ~UiOption.NEED_USER_NEXT_ACTION.Value());
	}

	@Override
	public void setNeedUserNextAction(long info) {
		setNeedUserNextAction((info & UiOption.NEED_USER_NEXT_ACTION.Value()) > 0);
	}

	public void setNewVersionStatus(INewVersionInfo.NewVersionStatus status) {
		// For EXIST, replaces the static descriptor, which every instance then sees, and makes a
		// new NewVersionInfo that still holds earlier values because its fields are static. Any
		// other status, including null, stores NOT_EXIST and leaves versionInfo and the descriptor
		// in place.
		if (status == INewVersionInfo.NewVersionStatus.EXIST) {
			LogUtils.debug(TAG, "setNewVersionStatus exist");
			downloadDescriptor = new DownloadDescriptor();
			newVersionStatus = status;
			versionInfo = new NewVersionInfo();
		} else {
			LogUtils.debug(TAG, "setNewVersionStatus not exist");
			newVersionStatus = INewVersionInfo.NewVersionStatus.NOT_EXIST;
		}
	}

	public void setNotifyUser(boolean info) {
		type = info ? (type | UiOption.NOTIFY_USER.Value())
				: (type & ~UiOption.NOTIFY_USER.Value());
	}

	@Override
	public void setNotifyUser(long info) {
		setNotifyUser((info & UiOption.NOTIFY_USER.Value()) > 0);
	}

	@Override
	public void setResult(ICommand.Result mResult) {
		result = mResult;
	}

	@Override
	public void setUiOptions(long info) {
		// Each setter reads only its own bit of info. For example, 0x18 turns notify and next
		// action on and the other two off. NOT_NOTIFY_USER's sign-extended value turns notify off
		// and the other three on, and 0 clears all four.
		setNotifyUser(info);
		setNeedUserNextAction(info);
		setUserErrorInfo(info);
		setIsShowUserNewVersionInfo(info);
	}

	public void setUserErrorInfo(boolean info) {
		type = info ? (type | UiOption.SHOW_USER_ERROR_INFO.Value())
				: (type & ~UiOption.SHOW_USER_ERROR_INFO.Value());
	}

	public void setUserErrorInfo(long info) {
		setUserErrorInfo((info & UiOption.SHOW_USER_ERROR_INFO.Value()) > 0);
	}

	public void setValue(float[] value) {
		type |= IResultInfo.ResultValueType.NUMERIC.Value();
		this.value = value;
	}

	public void setVersionInfo(NewVersionInfo versionInfo) {
		this.versionInfo = versionInfo;
	}

	/**
	 * Bit flags: ResultValueType bits (0x01 value, 0x02 str, 0x04 version)
	 * and UiOption bits.
	 */
	private long type = ResultValueType.EMPTY.Value();

	private INewVersionInfo.NewVersionStatus newVersionStatus = INewVersionInfo.NewVersionStatus.NOT_EXIST;

	private Context context = null;
	/**
	 * -1 is both the initial value and the value clearResult restores.
	 */
	private int errorCode = -1;

	private float[] value;
	private String[] msg;
	private NewVersionInfo versionInfo;

	/**
	 * Null until set; clearResult sets it to SUCCEEDED.
	 */
	private ICommand.Result result;

}

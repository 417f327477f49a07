/*
 * Bundles the resource, resource-set and position beans for one request and flattens whichever are
 * present into a key-value map through BigDataReporter.
 */
package cn.dradaria.thememanager.model.data;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import cn.dradaria.thememanager.util.BigDataReporter;

public class ResourceRequest implements Serializable {
	private ResInfoBean			mResInfo;

	private ResSetInfoBean		mResSetInfo;

	private ResWhereBean		mResWhere;

	/**
	 * The same map is filled on every getDataMap call and never cleared, so entries from earlier
	 * calls stay even after a bean is set to null.
	 */
	Map<String, Object>			mDataMap	= new HashMap<String, Object>();

	public Map<String, Object> getDataMap() {
		if (mResInfo != null) {
			BigDataReporter.buildResMap(mDataMap, mResInfo);
		}
		if (mResSetInfo != null) {
			BigDataReporter.buildResSetMap(mDataMap, mResSetInfo);
		}
		if (mResWhere != null) {
			BigDataReporter.buildPositionMap(mDataMap, mResWhere);
		}
		return mDataMap;
	}

	public ResInfoBean getResInfo() {
		return mResInfo;
	}

	public ResSetInfoBean getResSetInfo() {
		return mResSetInfo;
	}

	public ResWhereBean getResWhere() {
		return mResWhere;
	}

	public void setResInfo(ResInfoBean resInfo) {
		this.mResInfo = resInfo;
	}

	public void setResSetInfo(ResSetInfoBean resSetInfo) {
		this.mResSetInfo = resSetInfo;
	}

	public void setResWhere(ResWhereBean resWhere) {
		this.mResWhere = resWhere;
		// Set the set info first. For example, a where position of -1 with a set position of 4
		// becomes 4, changing the passed bean; a negative set position leaves it unchanged.
		if (mResWhere != null && mResWhere.getPosition() < 0 && mResSetInfo != null && mResSetInfo.getPosition() >= 0) {
			mResWhere.setPosition(mResSetInfo.getPosition());
		}
	}

}

/*
 * Property node for one app version: it writes its merged property JSON into the VersionBean and
 * builds or reuses the download task for that version. The JSON combines ad and version keys with
 * the parent's inherited property and the bean's extra JSON, so the parent should be assigned
 * before the property is first generated.
 */
package cn.dradaria.wear.model;

import android.text.TextUtils;

import cn.dradaria.wear.data.VersionBean;
import cn.dradaria.wear.utils.CommonUtils;
import cn.dradaria.wear.utils.ad.AdManagerProxy;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateItem extends PropertyNode {
	private VersionBean versionBean;

	public UpdateItem(VersionBean versionBean) {
		super();
		this.versionBean = versionBean;
	}

	public VersionBean getVersionBean() {
		return versionBean;
	}

	@Override
	void assignParent(PropertyProvider parent) {
		super.assignParent(parent);
		versionBean.setProperty(generateProperty().toString());
	}

	/**
	 * Reuses the task DownloadManager holds for this version code, package and source, or creates
	 * and caches a new one so later calls find it. If no parent has written the property yet, it
	 * is filled in here, and then the task is refreshed from the bean.
	 */
	public AppDownloadTask bindDownloadInfo() {
		AppDownloadTask task = DownloadManager.getInstance().getTask(
				versionBean.getVersionCode(), versionBean.getPackageName(), versionBean.getSource());
		if (task == null) {
			task = new AppDownloadTask();
			task.setAppId(versionBean.getVersionId());
			task.setPackageName(versionBean.getPackageName());
			task.setVersionName(versionBean.getVersionName());
			task.setVersionCode(versionBean.getVersionCode());
			task.setFileOriginalUrl(versionBean.getFileOriginalUrl());
			task.setSource(versionBean.getSource());
			task.setExtra(versionBean.getExtra());

			DownloadManager.getInstance().cacheTask(task);
		}

		if (TextUtils.isEmpty(versionBean.getProperty())) {
			versionBean.setProperty(generateProperty().toString());
		}
		task.updateFromVersion(versionBean);
		return task;
	}

	@Override
	protected JSONObject generatePropertyInner() {
		JSONObject properties = null;
		try {
			properties = new JSONObject();
			properties.put("isAd", AdManagerProxy.getItemSource(versionBean.getSource()));
			properties.put("softItemId", versionBean.getVersionId());
			properties.put("naturalAdFlag", versionBean.getNaturalAdFlag());
			if (index != INVALID_VALUE) {
				properties.put("appIndex", index);
			}

			// extra must be a JSON object string. If it fails to parse, the JSONException is
			// caught and only the local keys are returned, without the merge.
			JSONObject extra = !TextUtils.isEmpty(versionBean.getExtra()) ? new JSONObject(versionBean.getExtra()) : null;
			return CommonUtils.mergeJson(properties, getParent() == null ? null : getParent().generateHeritedProperty(), extra);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return properties;
	}
}

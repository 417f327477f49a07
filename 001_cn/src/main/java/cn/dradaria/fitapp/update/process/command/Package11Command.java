/*
 * Command for the found-new-package state. It fetches a download descriptor with a GET to the
 * descriptor URL and parses it into a local descriptor. If the package name differs from the
 * stored `descriptor.xml`, it renames that file, then saves the response as `descriptor.xml`. It
 * then marks a new version as existing and parses the same text into the notifier's descriptor.
 * After that second parse succeeds, it clears the previous version's download info and package
 * file. A request error, a null response or either failed parse returns `FAILED`.
 */
package cn.dradaria.fitapp.update.process.command;

import cn.dradaria.fitapp.update.DownloadDescriptor;
import cn.dradaria.fitapp.update.PersistData;
import cn.dradaria.fitapp.update.process.INewVersionInfo;
import cn.dradaria.fitapp.update.process.INotifier;
import cn.dradaria.fitapp.update.process.IUpdateProcess;
import cn.dradaria.fitapp.update.process.UpdateManager;
import cn.dradaria.fitapp.update.process.UpdateProcess;
import cn.dradaria.fitapp.update.selfresearch.SelfResearchCommand;
import cn.dradaria.fitapp.update.selfresearch.syncml.operator.SyncException;
import cn.dradaria.fitapp.update.util.AnalysisDDFile;
import cn.dradaria.fitapp.update.util.Base64;
import cn.dradaria.fitapp.update.util.ChunkedString;
import cn.dradaria.fitapp.update.util.CommonUtil;
import cn.dradaria.fitapp.update.util.StringUtil;
import cn.dradaria.fitapp.update.util.VdmcUtil;
import cn.dradaria.fitapp.utils.LogUtils;

public class Package11Command extends SelfResearchCommand {

	/**
	 * Read by reflection in `Command.isBelongToState` as a bit mask, so it must stay a public
	 * static int.
	 */
	public static final int belongToState = IUpdateProcess.StateIndicator.FOUND_NEW_PACKAGE
			.order();

	public static final String TAG = "Package11Command";

	public Package11Command(UpdateProcess process) {
		super(process);
	}

	@Override
	public Result execute(INotifier notifier) {
		Result result = Result.UNKNOWN;

		String response = "";
		syncManager.setRequestMethod("GET");
		syncConfig.setSyncUrl(syncManager.getDdFileUrl());
		syncManager.serverUrl = syncManager.getDdFileUrl();
		syncManager.resetHttpTransportAgentConfig(syncConfig);
		final String ddFileUrl = syncManager.getDdFileUrl();
		LogUtils.error(TAG, "postRequest  url : " + ddFileUrl);

		// The URL is logged Base64-encoded, and only when it is non-empty.
		if (!StringUtil.isNullOrEmpty(ddFileUrl)) {
			LogUtils.debug(TAG, "DdFileUrl = "
					+ new String(Base64.encode(ddFileUrl.getBytes())));
		}
		try {

			// The GET carries an empty body; the descriptor text comes back as the response.
			response = syncManager.postRequest("");
			LogUtils.debug(TAG, "postRequest response : " + response);
		} catch (SyncException se) {

			LogUtils.error(TAG, "postRequest error : " + " code = "
					+ se.getCode() + " msg = " + se.getMessage());
			if (!StringUtil.isNullOrEmpty(response)) {
				LogUtils.debug(TAG,
						"response "
								+ new String(Base64.encode(response.getBytes())));
			}
			return result = Result.FAILED;
		} catch (NullPointerException e) {
			LogUtils.error(TAG, "response NullPointerException.");
			if (!StringUtil.isNullOrEmpty(response)) {
				LogUtils.debug(TAG,
						"response "
								+ new String(Base64.encode(response.getBytes())));
			}
			e.printStackTrace();
			return result = Result.FAILED;
		} finally {
			syncManager.setRequestMethod("POST");
		}

		if (response != null) {

			// The same chunked text is parsed twice: first into this local descriptor to compare
			// names, later into the notifier's descriptor.
			ChunkedString ddFile = new ChunkedString(response);
			DownloadDescriptor descriptor = new DownloadDescriptor();
			boolean isSuccess = AnalysisDDFile.analysisDDFile(ddFile,
					descriptor);
			if (!isSuccess) {
				LogUtils.debug(TAG, "AnalysisDDFile error");
				return result = Result.FAILED;
			} else {
				String oldName = PersistData.getInstance(VdmcUtil.getContext()).getDownloadNameFromFile("descriptor.xml");
				LogUtils.debug(TAG, "oldName = " + oldName);
				if (!StringUtil.isNullOrEmpty(oldName)) {
					String newName = descriptor.getField(DownloadDescriptor.Field.NAME);
					if (!StringUtil.isNullOrEmpty(newName)) {
						LogUtils.debug(TAG, "newName = " + newName);
						// The names are compared ignoring case. When either name is missing, the
						// rename is skipped but the new file is still written.
						if (!newName.equalsIgnoreCase(oldName)) {
							LogUtils.debug(TAG,
									"do rename file in package11");
							CommonUtil
									.renameFile(
											"old_descriptor.xml",
											"descriptor.xml");
						} else {
							LogUtils.debug(TAG,
									"newName equals oldName no need rename file.");
						}
					} else {
						LogUtils.error(TAG, "newName is null or empty.");
					}
				} else {
					LogUtils.error(TAG, "oldName is null or empty.");
				}

				// The raw response body replaces the saved `descriptor.xml` whether or not a
				// rename happened.
				CommonUtil.writeValueToFile(
						"/data/data/cn.dradaria.systemupdate/files/",
						"descriptor.xml", response);
			}

			//新版本存在需要update descriptor
			notifier.getResultInfo().setNewVersionStatus(INewVersionInfo.NewVersionStatus.EXIST);
			isSuccess = AnalysisDDFile.analysisDDFile(ddFile, notifier
					.getResultInfo().getDownloadDescriptor());
			if (!isSuccess) {
				LogUtils.debug(TAG, "AnalysisDDFile error");
				return result = Result.FAILED;
			} else {

				// 擦除上一版的下载信息
				VdmcUtil.clearPreviousVersionDownloadInfo(VdmcUtil.getContext());
				// 清除新完整包
				VdmcUtil.deleteFile(UpdateManager.sPackageFilePath);
				result = Result.SUCCEEDED;
			}
		} else {
			LogUtils.debug(TAG, "response = null");
			result = Result.FAILED;
		}
		return result;
	}

}

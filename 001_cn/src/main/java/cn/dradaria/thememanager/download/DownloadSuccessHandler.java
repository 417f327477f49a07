/*
 * Runs after a download completes and turns the downloaded file into an installed local theme. It
 * first reads the web themes from the local database and deletes the stored files of any theme
 * whose id matches the download's net id. It then imports the file with metadata copied from the
 * DownloadBean. The import listener receives the imported LocalTheme. For a paid theme it may
 * first attach a key and iv from the stored payment auth records. It then fills in mix-theme
 * module types, inserts the theme into the database and writes the outcome back to the download
 * task as a status code. onDownloadSuccess must run before the import, because it creates the
 * listener that checkThemeIdAndImport hands to importTheme.
 */
package cn.dradaria.thememanager.download;

import android.text.TextUtils;

import cn.dradaria.thememanager.ResultCode;
import cn.dradaria.thememanager.download.model.DownloadBean;
import cn.dradaria.thememanager.download.model.DownloadModel;
import cn.dradaria.thememanager.model.business.LocalDatabaseManager;
import cn.dradaria.thememanager.model.business.ResultCallback;
import cn.dradaria.thememanager.model.business.localfile.FileManagerHelper;
import cn.dradaria.thememanager.model.business.localfile.LocalFileManager;
import cn.dradaria.thememanager.model.business.payment.AuthDbManager;
import cn.dradaria.thememanager.model.business.payment.PaymentManager;
import cn.dradaria.thememanager.model.data.AuthDbInfo;
import cn.dradaria.thememanager.model.data.LocalTheme;
import cn.dradaria.thememanager.model.data.LocalThemeCollection;
import cn.dradaria.thememanager.model.data.MixThemeBean;
import cn.dradaria.thememanager.model.data.ThemeDataTypes;
import cn.dradaria.thememanager.model.data.ThemeExtraInfoBean;
import cn.dradaria.thememanager.util.ThemeLog;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * handle when download success
 *
 */
public class DownloadSuccessHandler {
	private static final String TAG = "ThemeDownloadSuccess";

	/**
	 * Set by each onDownloadSuccess call before the database lookup starts, so the asynchronous
	 * import always receives the listener for the current task.
	 */
	private LocalFileManager.ThemeImportListener importListener;

	private DownloadModel downloadTask;

	public DownloadSuccessHandler(DownloadModel downloadTask) {
		this.downloadTask = downloadTask;
	}

	private void checkThemeIdAndImport(DownloadBean downloadBean) {
		// The long net id is narrowed to int, so the match against LocalTheme ids and the id
		// stored for the import both use only its low 32 bits.
		final int themeWebId = (int) downloadBean.getNetId();
		ThemeLog.debug(TAG, "checkThemeIdAndImport themeWebId: " + themeWebId);

		// look for an existing copy of the theme, then import the downloaded file
		LocalDatabaseManager.getInstance().queryWebThemes(new ResultCallback() {

			@Override
			public void onError(ResultCode code, String msg) {
				// A null code is logged as UNKNOWN_ERROR. On this path no import runs and the task
				// status is left as it was.
				ThemeLog.error(TAG, "checkThemeIdAndImport onError code: " + ((code == null) ? ResultCode.UNKNOWN_ERROR : code).getValue());
			}

			@Override
			public void onSuccess(Object result) {
				List<LocalTheme> themeList = ((LocalThemeCollection) result).getDataCollection();
				boolean alreadyExist = false;
				String originPath = null;
				if (themeList != null && themeList.size() > 0) {
					// The first theme with a matching id wins, and only its info path is removed.
					for (LocalTheme item : themeList) {
						int themeId = item.getThemeId();
						if (themeWebId == themeId) {
							alreadyExist = true;
							originPath = item.getThemeInfosPath();
							break;
						}
					}
				}
				ThemeLog.debug(TAG, "checkThemeIdAndImport  alreadyExist: " + alreadyExist + ", originPath: " + originPath);
				// The old copy is deleted before the new import so the reinstalled theme replaces
				// it. A match with an empty path is imported without deleting anything.
				if (alreadyExist && !TextUtils.isEmpty(originPath)) {
					FileManagerHelper.deleteFileOrFolder(new File(originPath));
				}

				ThemeExtraInfoBean infoBean = new ThemeExtraInfoBean();
				infoBean.setFileMd5(downloadBean.getFileMd5());
				ThemeLog.verbose(TAG, "download file md5: " + downloadBean.getFileMd5() + ", themeWebId: " + themeWebId);
				infoBean.setThemeId(themeWebId);
				infoBean.setThemeItemId((int) downloadBean.getNetItemId());
				// The float file size is converted to long, which drops any fractional part.
				infoBean.setThemeSize((long) downloadBean.getFileSize());
				infoBean.setPayTheme(downloadBean.getPayType());
				infoBean.setPrice(downloadBean.getPrice());
				infoBean.setExtraInfo(downloadBean.getThumbnail());
				// The bean's selected flag is carried into the import as the trialed flag.
				infoBean.setTrialed(downloadBean.isSelected());
                infoBean.setHue(downloadBean.getHue());
                // The purchase flag is passed on through setResType.
                infoBean.setResType(downloadBean.getAlreadyPurchase());
				LocalFileManager.getInstance().importTheme(downloadBean.getStoreFilePath(), infoBean, importListener, false);
			}
		});
	}

	/**
	 * Entry point after a successful download. A task without a bean is only logged, so its status
	 * is never updated.
	 */
	public void onDownloadSuccess() {
		importListener = new ThemeImportCallback(downloadTask);

		DownloadBean downloadBean = downloadTask.getBean();
		if (downloadBean != null) {
			// check for importing theme file.
			checkThemeIdAndImport(downloadBean);
		} else {
			ThemeLog.error(TAG, "onDownloadSuccess error, downloadBean is null");
		}
	}

	/**
	 * Static, and holding the task only through a WeakReference, so a pending database or import
	 * callback does not keep the task alive. Every callback checks the reference first and does
	 * nothing to the status once the task has been collected.
	 */
	private static class ThemeImportCallback implements LocalFileManager.ThemeImportListener {
		private WeakReference<DownloadModel> taskRef;

		public ThemeImportCallback(DownloadModel downloadTask) {
			taskRef = new WeakReference<DownloadModel>(downloadTask);
		}

		/**
		 * The theme is wrapped in a one-element list for the batch insert. The insert result
		 * becomes status 400 on success or 401 on error.
		 */
		private void insertLocalTheme(final LocalTheme theme) {
			ThemeLog.debug(TAG, "insertLocalTheme");
			LocalFileManager.getInstance().queryMixThemeSupportModule(theme, new LocalFileManager.MixThemeSupportListener() {

				@Override
				public void onModulesLoaded(List<MixThemeBean> localThemesMixList) {
					// Only the first MixThemeBean's module types are used. An empty list leaves
					// the theme's module types as they were.
					if (!localThemesMixList.isEmpty()) {
						String moduleTypes = localThemesMixList.get(0).getModuleTypes();
						ThemeLog.debug(TAG, "queryMixThemeSupportModuleList moduleTypes = " + moduleTypes);
						theme.setModuleTypes(moduleTypes);
					}
					List<LocalTheme> themeList = new ArrayList<LocalTheme>();
					themeList.add(theme);
					LocalDatabaseManager.getInstance().insertImportedThemes(themeList, new ResultCallback() {
						@Override
						public void onError(ResultCode code, String msg) {
							if (taskRef.get() != null) {
								ThemeLog.error(TAG, "load theme on insert db error " + code);
								taskRef.get().setStatus(401);
							}
						}

						@Override
						public void onSuccess(Object result) {
							if (taskRef.get() != null) {
								taskRef.get().setStatus(400);
								ThemeLog.debug(TAG, "load theme on insert db success");
							}
						}

					});
				}

			});

		}

		@Override
		public void onImported(final LocalTheme theme) { // import success
			if (taskRef.get() != null) {
				if (PaymentManager.isPaymentSuccess(theme.getPayType()) && 1 == theme.getAlreadyPurchase()) {
					LocalDatabaseManager.getInstance().queryPaymentInfo(theme.getThemeId(), ThemeDataTypes.ResourceType.THEME.getType(), new ResultCallback() {

						@Override
						public void onError(ResultCode code, String msg) {
							ThemeLog.error(TAG, "getPayResAuthInfo onError errorCode = " + code);
							insertLocalTheme(theme);
						}

						@Override
						public void onSuccess(Object result) {
							ThemeLog.error(TAG, "getPayResAuthInfo onSuccess");
							// If the result is not an AuthDbManager or has no auth infos, the
							// theme keeps its current key and iv. Otherwise the first record
							// supplies both.
							if (result instanceof AuthDbManager) {
								AuthDbManager manager = (AuthDbManager) result;
								List<AuthDbInfo> infos = manager.getAuthInfos();
								if (infos != null && !infos.isEmpty()) {
									ThemeLog.error(TAG, "getPayResAuthInfo onSuccess infos size: " + infos.size());
									AuthDbInfo info = infos.get(0);
									theme.setKey(info.getKey());
									theme.setIv(info.getIv());
								}
							}
							insertLocalTheme(theme);
						}
					});
				} else {
					insertLocalTheme(theme);
				}
			} else {
				ThemeLog.verbose(TAG, "import theme complete mref null");
			}
		}

		@Override
		public void onError(int code) { // import error
			// An import failure sets the same 401 status that a failed database insert sets.
			if (taskRef.get() != null) {
				ThemeLog.verbose(TAG, "import theme error " + code);
				taskRef.get().setStatus(401);
			}
		}
	}

}

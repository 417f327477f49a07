/*
 * Turns model objects into ContentValues and selection strings, then queues them as asynchronous
 * queries, inserts, bulk inserts, updates and deletes. The targets are the app's own ThemeProvider
 * and RingRestoreProvider URIs and the system alarm, contacts and MediaStore providers. Each query
 * hands the handler a freshly built collection (the update-info query uses a shared one) together
 * with the caller's ResultCallback, so the handler has an object to fill and someone to report to.
 * Writes that pass null instead of a callback give the caller no result. The handler and resolver
 * are shared singleton state set by init, so callers use getInstance, then init(context), before
 * any queued call. The two count methods are the only synchronous paths.
 */
package cn.dradaria.thememanager.model.business;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.text.TextUtils;

import cn.dradaria.thememanager.ResultCode;
import cn.dradaria.thememanager.model.business.alarm.AlarmCollection;
import cn.dradaria.thememanager.model.business.alarm.AlarmConstants;
import cn.dradaria.thememanager.model.business.contact.ContactCollection;
import cn.dradaria.thememanager.model.business.payment.AuthDbManager;
import cn.dradaria.thememanager.model.data.AuthDbInfo;
import cn.dradaria.thememanager.model.data.CampaignTask;
import cn.dradaria.thememanager.model.data.CampaignTaskCollection;
import cn.dradaria.thememanager.model.data.DialRecordBean;
import cn.dradaria.thememanager.model.data.DialRecordListBean;
import cn.dradaria.thememanager.model.data.FontDescriptionXml;
import cn.dradaria.thememanager.model.data.KeyWordBean;
import cn.dradaria.thememanager.model.data.LocalAod;
import cn.dradaria.thememanager.model.data.LocalAodCollection;
import cn.dradaria.thememanager.model.data.LocalDial;
import cn.dradaria.thememanager.model.data.LocalDialCollection;
import cn.dradaria.thememanager.model.data.LocalFont;
import cn.dradaria.thememanager.model.data.LocalFontCollection;
import cn.dradaria.thememanager.model.data.LocalRing;
import cn.dradaria.thememanager.model.data.LocalRingCollection;
import cn.dradaria.thememanager.model.data.LocalTheme;
import cn.dradaria.thememanager.model.data.LocalThemeCollection;
import cn.dradaria.thememanager.model.data.LocalWallpaper;
import cn.dradaria.thememanager.model.data.LocalWallpaperCollection;
import cn.dradaria.thememanager.model.data.StringListBean;
import cn.dradaria.thememanager.model.data.SystemRingtoneCollection;
import cn.dradaria.thememanager.model.data.SystemWallpaperCollection;
import cn.dradaria.thememanager.model.data.ThemeDataTypes;
import cn.dradaria.thememanager.model.data.ThemeDescription;
import cn.dradaria.thememanager.model.data.UpdateInfo;
import cn.dradaria.thememanager.model.data.UpdateInfoCollection;
import cn.dradaria.thememanager.model.db.RingRestoreProvider;
import cn.dradaria.thememanager.model.db.ThemeProvider;
import cn.dradaria.thememanager.util.SystemUtil;
import cn.dradaria.thememanager.util.ThemeLog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Lazily created singleton that builds content-provider reads and writes for themes, fonts, rings,
 * wallpapers, AOD, dials, events, payment and search history, and passes them to
 * AsyncQueryHandler. Every method except countImages and countRingtones goes through that
 * handler, so init must run before them; until then handler and resolver are null.
 */
public class LocalDatabaseManager {
    /**
     * Created on the first getInstance call and never cleared, so every caller in the process
     * shares one handler and resolver.
     */
    private static LocalDatabaseManager mInstance;
    /**
     * Every start* call in this class goes through this field. Each init call replaces it with a
     * new handler bound to that context's resolver.
     */
    private AsyncQueryHandler handler;
    /**
     * Stored by init and used to build the handler. countImages and countRingtones declare a local
     * resolver of the same name from their own Context argument, so they do not depend on this
     * field.
     */
    private ContentResolver resolver;

    private LocalDatabaseManager() {

    }
    /**
     * Lazy singleton using double-checked locking. Once the instance exists, the first check
     * returns it without taking the class lock.
     */
    public static LocalDatabaseManager getInstance() {
        if (mInstance != null) {
            return mInstance;
        }
        // The null test is repeated inside the lock. Two threads that both passed the outer check
        // then create only one instance, and the second thread returns the first thread's object.
        synchronized (LocalDatabaseManager.class) {
            if (mInstance == null) {
                mInstance = new LocalDatabaseManager();
            }
        }
        return mInstance;
    }

    /**
     * Must run before any handler-based method. Calling it again rebinds the handler to the new
     * context's resolver, and calls already queued on the old handler are left to it.
     */
    public void init(Context context) {
        // A null context returns early and leaves both fields as they were. That is null on a
        // first call, or the previous handler on a later one.
        if (context == null) {
            return;
        }
        resolver = context.getContentResolver();
        handler = new AsyncQueryHandler(resolver);
    }

    /**
     * @param resultCallback 回调
     * 查询主题的鉴权信息
     */
    public void queryThemes(ResultCallback resultCallback) {
        // The builds the clause by string concatenation with the type quoted, giving res_type=
        // '<type>' with no bound arguments.
        StringBuilder selection = new StringBuilder();
        selection.append("res_type= " + "'" + ThemeDataTypes.ResourceType.THEME.getType() + "'");
        // A fresh AuthDbManager is the object the handler fills from the auth table.
        // queryPaymentInfo passes the same kind of object with the same token.
        AuthDbManager authInfo = new AuthDbManager();
        // Same URI and selection as queryLocalPaymentThemes; only the token differs, 117 here
        // against 118 there. Whatever handles the token decides how the two results differ.
        handler.startQuery(117, resultCallback, authInfo,
                Uri.parse(ThemeProvider.authInfosUri), null,
                "" + selection.toString(), null, null);
    }

    /**
     * @param resultCallback 回调
     * 查询主题的鉴权信息
     */
    public void queryLocalPaymentThemes(ResultCallback resultCallback) {
        StringBuilder selection = new StringBuilder();
        selection.append("res_type= " + "'" + ThemeDataTypes.ResourceType.THEME.getType() + "'");
        AuthDbManager authDbManager = new AuthDbManager();
        handler.startQuery(118, resultCallback, authDbManager,
                Uri.parse(ThemeProvider.authInfosUri), null,
                "" + selection.toString(), null, null);
    }

    /**
     *  @param webThemeId 在线ID 返回值为LocalTheme
     * @param resultCallback 回调
     * 根据Id 查询主题
     */
    public void queryWebThemeById(int webThemeId, ResultCallback resultCallback) {
        LocalThemeCollection themeCollection = new LocalThemeCollection();
        // The id is quoted into the clause rather than bound. For example, 42 gives web_theme_id =
        // '42'.
        String where = "web_theme_id = " + "'" + webThemeId + "'";
        // Reads the theme table with token 130. The LocalThemeCollection is the object the handler
        // fills with matching rows.
        handler.startQuery(130, resultCallback, themeCollection, Uri.parse(ThemeProvider.themeInfosUri), null,
                where, null, null);
    }

    /**
     *  @param resultCallback 回调
     *  @param titleCn 字体名称
     * 根据名称查询字体
     */
    public void queryThemeByTitleCn(String titleCn, ResultCallback resultCallback) {
        // Despite the method name, this reads the font table into a LocalFontCollection. The
        // collection is built before the empty check, so it is simply discarded when the title is
        // empty.
        LocalFontCollection fontCollection = new LocalFontCollection();
        String where = "title_cn = ?";
        // A null or empty title is reported synchronously through onError with NULL_OBJECT, and no
        // query is queued. The callback must therefore be non-null.
        if (TextUtils.isEmpty(titleCn)) {
            resultCallback.onError(ResultCode.NULL_OBJECT, null);
            return;
        }
        // The title is bound through the ? placeholder, so quotes inside it need no escaping.
        // Token 122 is also used by queryAllFonts and queryFontByIdOrPath.
        handler.startQuery(122, resultCallback, fontCollection, Uri.parse(ThemeProvider.fontInfosUri), null,
                where, new String[]{titleCn}, null);
    }

    /**
     * @param resultCallback 回调
     * 查询所有主题信息
     */
    public void queryWebThemes(ResultCallback resultCallback) {
        LocalThemeCollection themeCollection = new LocalThemeCollection();
        // No selection, arguments or sort order, so every row of the theme table is requested in
        // the provider's default order.
        handler.startQuery(100, resultCallback, themeCollection, Uri.parse(ThemeProvider.themeInfosUri), null,
                null, null, null);
    }

    /**
     * @param selection 查询条件
     * @param resultCallback 回调
     * 查询闹钟
     */
    public void queryAlarms(String selection, ResultCallback resultCallback) {
        AlarmCollection alarmCollections = new AlarmCollection();
        // The selection string is passed as given with no arguments, so callers must put literal
        // values inside it. Rows sort by hour and then minutes, both ascending because hour has no
        // direction, with ties going to the higher _id first.
        handler.startQuery(140, resultCallback, alarmCollections, AlarmConstants.ALARM_URI,
                null, selection, null, "hour, minutes ASC, _id DESC");
    }

    /**
     * @param alarmId 闹钟id
     * @param path  铃声路径
     * 根据Id 更新闹钟信息
     */
    public void updateAlarmAlert(int alarmId, String path) {
        ContentValues values = new ContentValues();
        values.put("alert", path);
        // The row is addressed by appending the id to the alarm URI, for example id 7 becomes
        // ALARM_URI/7. That is why the update that follows passes no where clause.
        Uri uri = ContentUris.withAppendedId(AlarmConstants.ALARM_URI, alarmId);

        // No callback is given, so the caller is never told whether the alert column changed.
        handler.startUpdate(141, null, uri, values, null, null);
    }
    /**
     * @param selection 查询条件
     * @param resultCallback 回调
     * 搜索联系人
     */
    public void queryContacts(String selection, ResultCallback resultCallback) {
        ContactCollection collection = new ContactCollection();
        // As with alarms, the selection is raw text with no bound arguments. Results are ordered
        // by the contacts sort_key column.
        handler.startQuery(142, resultCallback, collection, ContactsContract.Contacts.CONTENT_URI, null,
                selection, null, "sort_key");
    }

    /**
     * @param path 联系人铃声路径
     * @param contactId 联系人id
     * 更新联系人铃声
     */
    public void updateContactRingtone(int contactId, String path) {
        ContentValues values = new ContentValues();
        // custom_ringtone is the contacts column for a per-contact ringtone. The path is stored as
        // given.
        values.put("custom_ringtone", path);
        ThemeLog.debug("LocalDatabaseManager", "contactId: " + contactId);
        ThemeLog.debug("LocalDatabaseManager", "values: " + values.toString());
        String where = "_id = ?";
        // Unlike the alarm update, the contacts table is addressed by its base URI with _id bound
        // as an argument. For example, id 15 becomes the argument "15".
        handler.startUpdate(143, null, ContactsContract.Contacts.CONTENT_URI, values,
                where, new String[]{String.valueOf(contactId)});
    }

    /**
     * @param resultCallback 回调
     * 查询系统本地铃声
     */
    public void queryRingtoneAudio(ResultCallback resultCallback) {
        SystemRingtoneCollection collection = new SystemRingtoneCollection();
        // Both album names are bound arguments. With album DESC, "ringtones" sorts before
        // "notifications", so ringtones come first, and each group is then ordered by title_key
        // ascending.
        String selection = MediaStore.Audio.Media.ALBUM + " IN (?, ?)";
        // Reads the internal (system) MediaStore audio volume, not external storage.
        // countRingtones runs the same filter synchronously.
        handler.startQuery(147, resultCallback, collection,
                MediaStore.Audio.Media.INTERNAL_CONTENT_URI, null, selection,
                new String[] { "notifications", "ringtones" }, "album DESC, title_key ASC");
    }

    /**
     * @param eventBean 放入数据库的事件
     * @param resultCallback 回调
     * 保存上报事件信息
     */
    public void insertEventInfo(final DialRecordBean eventBean, ResultCallback resultCallback) {
        // A null bean is only logged. The callback is not invoked, so a caller waiting on it gets
        // no reply.
        if (eventBean == null) {
            ThemeLog.warn("LocalDatabaseManager", "insertEventInfo event is null");
            return;
        }
        ContentValues values = new ContentValues();
        // Field mapping: kind goes to event_id, name to event_data, timestamp to event_time, and
        // path to user_info. insertEventInfos uses the same mapping, and deleteEventInfos matches
        // rows on the event_time value written here.
        values.put("event_id", eventBean.getKind());
        values.put("event_data", eventBean.getName());
        values.put("event_time", eventBean.getTimestamp());
        values.put("user_info", eventBean.getPath());
        handler.startInsert(103, resultCallback, Uri.parse(ThemeProvider.eventReportUri), values);
    }

    /**
     * @param eventBeans 放入数据库的事件列表
     * @param resultCallback 回调
     * 批量保存上报事件信息
     */
    public void insertEventInfos(List<DialRecordBean> eventBeans, ResultCallback resultCallback) {
        // A null or empty list logs and returns without calling the callback.
        if (eventBeans == null || eventBeans.isEmpty()) {
            ThemeLog.warn("LocalDatabaseManager", "insertEventInfos eventList is empty");
            return;
        }
        // The array is sized to the list, and element i fills slot i, so the rows keep the list's
        // order.
        ContentValues[] valuess = new ContentValues[eventBeans.size()];
        for (int index = 0; index < eventBeans.size(); index++) {
            DialRecordBean eventBean = eventBeans.get(index);
            ContentValues values = new ContentValues();
            values.put("event_id", eventBean.getKind());
            values.put("event_data", eventBean.getName());
            values.put("event_time", eventBean.getTimestamp());
            values.put("user_info", eventBean.getPath());
            valuess[index] = values;
        }
        // All rows go to the event table in one bulk insert, and resultCallback receives that
        // single result.
        handler.startBulkInsert(115, resultCallback, Uri.parse(ThemeProvider.eventReportUri), valuess);
    }

    /**
     * @param resultCallback 回调
     * 查询所有上报事件信息
     */
    public void queryAllEventInfos(ResultCallback resultCallback) {
        DialRecordListBean dialRecordListBean = new DialRecordListBean();
        // A fresh DialRecordListBean receives every stored event row, with no filter or ordering.
        handler.startQuery(105, resultCallback, dialRecordListBean, Uri.parse(ThemeProvider.eventReportUri), null,
                null, null, null);
    }

    /**
     * @param eventBeans 要删除的事件
     * @param resultCallback 回调
     * 删除事件信息
     */
    public void deleteEventInfos(final ArrayList<DialRecordBean> eventBeans, ResultCallback resultCallback) {
        // A null or empty list is only logged, and the callback is not invoked.
        if (eventBeans == null || eventBeans.size() == 0) {
            ThemeLog.info("LocalDatabaseManager", "Delete EventInfo events is null or size = 0");
            return;
        }
        // Rows are identified by event_time, not a row id. Every stored event whose timestamp
        // equals one in the list is deleted, including unrelated events that share a timestamp.
        StringBuilder where = new StringBuilder();
        where.append("event_time" + " IN (");
        for (int index = 0; index < eventBeans.size(); index++) {
            // Although named dbId, this holds the event timestamp. It is appended unquoted as a
            // long.
            long dbId = eventBeans.get(index).getTimestamp();
            where.append(dbId);
            // A comma follows every entry except the last. For example, timestamps 100, 200 and
            // 300 give event_time IN (100,200,300).
            if (index < eventBeans.size() - 1) {
                where.append(",");
            }
        }
        where.append(")");
        handler.startDelete(104, resultCallback, Uri.parse(ThemeProvider.eventReportUri),
                where.toString(), null);
    }

    /**
     * @param resultCallback 回调
     * 查询所有更新信息
     */
    public void queryAllUpdateInfos(ResultCallback resultCallback) {
        // Unlike the other queries, this passes the shared UpdateInfoCollection instance from its
        // own getInstance. Successive update-info queries therefore target the same object instead
        // of a fresh one.
        UpdateInfoCollection updateInfoCollection = UpdateInfoCollection.getInstance();
        handler.startQuery(108, resultCallback, updateInfoCollection, Uri.parse(ThemeProvider.updateInfosUri), null,
                null, null, null);
    }

    /**
     * @param updateInfos 更新信息列表
     * @param resultCallback 回调
     * 批量保存更新信息
     */
    public void insertUpdateInfos(ArrayList<UpdateInfo> updateInfos, ResultCallback resultCallback) {
        // A null or empty list logs and returns; the callback is not called.
        if (updateInfos == null || updateInfos.size() == 0) {
            ThemeLog.warn("LocalDatabaseManager", "insertUpdateInfos null or size is 0");
            return;
        }
        // Null entries are skipped, so the array can be shorter than the input. A list holding
        // only nulls still reaches startBulkInsert, as an empty array.
        List<ContentValues> contentValuesList = new ArrayList<>();
        for (int index = 0; index < updateInfos.size(); index++) {
            if (updateInfos.get(index) == null) {
                continue;
            }
            ContentValues values = new ContentValues();
            values.put("res_id", updateInfos.get(index).getID());
            values.put("file_md5", updateInfos.get(index).getFileMD5());
            values.put("file_size", updateInfos.get(index).getFileSize());
            values.put("file_url", updateInfos.get(index).getFileUrl());
            values.put("from_version", updateInfos.get(index).getFromVersion());
            values.put("icon_url", updateInfos.get(index).getIconUrl());
            values.put("res_item_id", updateInfos.get(index).getItemID());
            values.put("res_name", updateInfos.get(index).getResName());
            values.put("res_type", updateInfos.get(index).getResType());
            values.put("to_version", updateInfos.get(index).getToVersion());
            values.put("update_time", updateInfos.get(index).getUpdateTime());
            values.put("price", updateInfos.get(index).getPrice());
            values.put("version", updateInfos.get(index).getVersion());
            values.put("pay_type", updateInfos.get(index).getPayType());
            contentValuesList.add(values);
        }
        // toArray with an exactly sized array copies the surviving rows in list order.
        ContentValues[] valuess = contentValuesList
                .toArray(new ContentValues[contentValuesList.size()]);
        handler.startBulkInsert(106, resultCallback, Uri.parse(ThemeProvider.updateInfosUri),
                valuess);
    }

    /**
     * @param resType 资源类型
     * 删除指定类型的更新信息
     */
    public void deleteByResType(int resType) {
        // resType is appended unquoted, so 3 gives res_type=3. No callback is passed, so
        // completion is not reported.
        final String where = "res_type=" + resType;
        handler.startDelete(107, null, Uri.parse(ThemeProvider.updateInfosUri),
                where, null);
    }

    /**
     * @param localTheme 主题
     * @param resultCallback 回调
     * 保存主题
     */
    public void insertImportedTheme(LocalTheme localTheme, ResultCallback resultCallback) {
        // Wraps one theme in a list and reuses the bulk path. A null theme is not rejected here:
        // the list has size 1, the loop skips the null, and an empty array is bulk-inserted with
        // this callback.
        List<LocalTheme> themes = new ArrayList<>();
        themes.add(localTheme);
        insertImportedThemes(themes, resultCallback);
    }

    /**
     * @param localThemes 主题列表
     * @param resultCallback 回调
     * 保存批量主题
     */
    public void insertImportedThemes(List<LocalTheme> localThemes, ResultCallback resultCallback) {
        // Only a null or empty list stops early. Null elements are filtered inside the loop.
        if (localThemes == null || localThemes.size() == 0) {
            ThemeLog.warn("LocalDatabaseManager", "insertImportedThemes null or size is 0");
            return;
        }
        List<ContentValues> contentValuesList = new ArrayList<>();
        for (int index = 0; index < localThemes.size(); index++) {
            if (localThemes.get(index) == null) {
                continue;
            }
            ContentValues valuesNew = new ContentValues();
            // Columns from LocalTheme itself are always written, whether or not a parsed
            // description is attached.
            valuesNew.put("file_path", localThemes.get(index).getThemeInfosPath());
            valuesNew.put("md5", localThemes.get(index).getFileMD5());
            valuesNew.put("imported_type", localThemes.get(index).getThemeType());
            valuesNew.put("package_size", localThemes.get(index).getThemeSize());
            valuesNew.put("web_theme_id", localThemes.get(index).getThemeId());
            valuesNew.put("web_theme_version_id", localThemes.get(index).getThemeItemId());
            valuesNew.put("import_time", localThemes.get(index).getImportTime());
            // When the description XML is missing, every description-derived column, from title to
            // lock-screen engine, is left out of the row rather than written as null.
            if (localThemes.get(index).getDescriptionXML() != null) {
                ThemeDescription descriptionXML = localThemes.get(index).getDescriptionXML();
                valuesNew.put("theme_generation", descriptionXML.getThemeGeneration());
                valuesNew.put("author", descriptionXML.getAuthor());
                valuesNew.put("author_id", descriptionXML.getAuthorId());
                valuesNew.put("category", descriptionXML.getCategory());
                valuesNew.put("description", descriptionXML.getDescription());
                valuesNew.put("resolution", descriptionXML.getScreen());
                valuesNew.put("tag", descriptionXML.getTag());
                valuesNew.put("title", descriptionXML.getTitle());
                valuesNew.put("title_cn", descriptionXML.getTitleCn());
                valuesNew.put("version", descriptionXML.getVersionName());
                valuesNew.put("source", descriptionXML.getSource());
                valuesNew.put("update_info", descriptionXML.getUpdateInfo());
                valuesNew.put("theme_unlock_pattern", descriptionXML.getUnlockPattern());
                valuesNew.put("theme_lock_screen_name", descriptionXML.getLockscreenPackagename());
                valuesNew.put("theme_lock_screen_versioncode", descriptionXML.getLockscreenVersioncode());
                valuesNew.put("theme_lock_screen_support_engine", descriptionXML.getAcceptKernel());
            }
            // Priority, pay and price fields are put after the description block, so they are
            // written for every theme, with or without XML.
            valuesNew.put("theme_display_priority", localThemes.get(index).getPriority());
            valuesNew.put("pay_type", localThemes.get(index).getPayType());
            valuesNew.put("price", localThemes.get(index).getPrice());
            valuesNew.put("sale_price", localThemes.get(index).getSalePrice());
            // The boolean is stored as an integer, 1 for trialed and 0 otherwise.
            valuesNew.put("is_trialed", localThemes.get(index).isTrialed() ? 1 : 0);
            valuesNew.put("hue", localThemes.get(index).getHue());
            valuesNew.put("module_type", localThemes.get(index).getModuleTypes());

            contentValuesList.add(valuesNew);
        }
        ContentValues[] valuess = contentValuesList
                .toArray(new ContentValues[contentValuesList.size()]);
        // One bulk insert covers all non-null themes. The caller's callback receives its result.
        handler.startBulkInsert(101, resultCallback, Uri.parse(ThemeProvider.themeInfosUri),
                valuess);
    }

    /**
     * @param resultCallback 回调
     * 查询所有字体
     */
    public void queryAllFonts(ResultCallback resultCallback) {
        LocalFontCollection fontCollection = new LocalFontCollection();
        // No selection, so every stored font row fills the collection.
        handler.startQuery(122, resultCallback, fontCollection, Uri.parse(ThemeProvider.fontInfosUri), null,
                null, null, null);
    }

    /**
     * @param webFontId 字体id
     * @param path 字体路径
     * @param resultCallback 回调
     * 根据Id或路径查询字体
     */
    public void queryFontByIdOrPath(int webFontId, String path, ResultCallback resultCallback) {
        LocalFontCollection fontCollection = new LocalFontCollection();
        // Reports NULL_OBJECT synchronously when there is neither a non-zero id nor a non-empty
        // path to search by.
        if (webFontId == 0 && TextUtils.isEmpty(path)) {
            resultCallback.onError(ResultCode.NULL_OBJECT, null);
            return;
        }
        // A non-zero id wins over the path. For example, id 5 with path "/a" gives web_font_id =
        // '5' and ignores the path, while id 0 with path "/a" gives file_path = ? bound to "/a".
        String where = webFontId == 0 ? "file_path = ?" : ("web_font_id = '" + webFontId + "'");
        String[] whereArgs = webFontId == 0 ? new String[]{path} : null;
        handler.startQuery(122, resultCallback, fontCollection, Uri.parse(ThemeProvider.fontInfosUri), null,
                where, whereArgs, null);
    }

    /**
     * @param localFonts 要存入的字体列表
     * @param resultCallback 回调
     * 保存导入的字体
     */
    public void insertImportedFonts(List<LocalFont> localFonts, ResultCallback resultCallback) {
        // A null or empty list logs and returns without a callback.
        if (localFonts == null || localFonts.size() == 0) {
            ThemeLog.warn("LocalDatabaseManager", "insertImportedFonts size is 0");
            return;
        }
        List<ContentValues> contentValuesList = new ArrayList<>();
        for (int index = 0; index < localFonts.size(); index++) {
            if (localFonts.get(index) == null) {
                continue;
            }
            // Field layout mirrors insertImportedThemes, with font column names. The XML block
            // writes ui_generation where the theme version writes theme_generation.
            ContentValues valuesNew = new ContentValues();
            valuesNew.put("file_path", localFonts.get(index).getFontInfosPath());
            valuesNew.put("md5", localFonts.get(index).getFileMD5());
            valuesNew.put("imported_type", localFonts.get(index).getFontType());
            valuesNew.put("package_size", localFonts.get(index).getFontSize());
            valuesNew.put("web_font_id", localFonts.get(index).getFontId());
            valuesNew.put("web_font_version_id", localFonts.get(index).getFontItemId());
            valuesNew.put("import_time", localFonts.get(index).getImportTime());
            // Without a FontDescriptionXml, the title, author, version and related columns are
            // left out of the row.
            if (localFonts.get(index).getDescriptionXML() != null) {
                FontDescriptionXml descriptionXML = localFonts.get(index).getDescriptionXML();
                valuesNew.put("ui_generation", descriptionXML.getFontGeneration());
                valuesNew.put("author", descriptionXML.getAuthor());
                valuesNew.put("author_id", descriptionXML.getAuthorId());
                valuesNew.put("category", descriptionXML.getCategory());
                valuesNew.put("description", descriptionXML.getDescription());
                valuesNew.put("tag", descriptionXML.getTag());
                valuesNew.put("title", descriptionXML.getTitle());
                valuesNew.put("title_cn", descriptionXML.getTitleCn());
                valuesNew.put("version", descriptionXML.getVersionName());
                valuesNew.put("source", descriptionXML.getSource());
                valuesNew.put("update_info", descriptionXML.getUpdateInfo());

            }
            valuesNew.put("font_display_priority", localFonts.get(index).getPriority());
            valuesNew.put("pay_type", localFonts.get(index).getPayType());
            valuesNew.put("price", localFonts.get(index).getPrice());
            valuesNew.put("sale_price", localFonts.get(index).getSalePrice());
            // The resource MD5 is logged at verbose level before it is stored in font_res_md5.
            ThemeLog.verbose("LocalDatabaseManager", "insertImportedFonts res md5 " + localFonts.get(index).getFontResMD5());
            valuesNew.put("font_res_md5", localFonts.get(index).getFontResMD5());
            valuesNew.put("hue", localFonts.get(index).getHue());
            contentValuesList.add(valuesNew);
        }
        ContentValues[] valuess = contentValuesList
                .toArray(new ContentValues[contentValuesList.size()]);
        // Token 120 carries the font bulk insert; the caller's callback receives the outcome.
        handler.startBulkInsert(120, resultCallback, Uri.parse(ThemeProvider.fontInfosUri),
                valuess);
    }

    /**
     * @param resId 资源Id
     * @param resType 资源类型
     * @param resultCallback 回调
     * 根据资源Id和类型查询鉴权信息
     */
    public void queryPaymentInfo(int resId, int resType, ResultCallback resultCallback) {
        StringBuilder selection = new StringBuilder();
        // Both numbers are quoted into the clause. For example, resId 12 and resType 2 give res_id
        // = '12' and res_type= '2'.
        selection.append("res_id = '" + resId + "' and res_type= '" + resType + "'");
        AuthDbManager authDbManager = new AuthDbManager();
        // Shares token 117 with queryThemes, but filters on one resource instead of all themes.
        handler.startQuery(117, resultCallback, authDbManager,
                Uri.parse(ThemeProvider.authInfosUri), null,
                selection.toString(), null, null);
    }

    /**
     * @param webThemeId 在线ID
     * @param salePrice 折扣价
     * @param price 原价
     * 根据webThemeId 更新主题价格
     */
    public void updateThemePrice(int webThemeId, String salePrice, String price) {

        // The id is quoted into the clause, so every theme row with this web id is updated.
        String selection = "web_theme_id = " + "'" + webThemeId + "'";
        ContentValues values = new ContentValues();

        // price is required. A null or empty price only logs and returns, so sale_price is not
        // updated on its own either.
        if (!TextUtils.isEmpty(price)) {
            values.put("price", price);
        } else {
            ThemeLog.info("LocalDatabaseManager", "updateLocalPrice price is null");
            return;
        }

        // sale_price is written only when non-empty. Otherwise the column keeps its stored value.
        if (!TextUtils.isEmpty(salePrice)) {
            values.put("sale_price", salePrice);
        }
        // Note the parameter order: salePrice comes before price. No callback is passed.
        handler.startUpdate(119, null,
                Uri.parse(ThemeProvider.themeInfosUri), values, selection, null);

    }

    /**
     * @param resultCallback 回调
     * @param resType 资源类型
     * 根据资源类型查询鉴权信息
     */
    public void queryPaymentByResType(ResultCallback resultCallback, int resType) {
        StringBuilder selection = new StringBuilder();
        // The type is quoted, so type 4 gives res_type= '4'. The query uses token 118, like
        // queryLocalPaymentThemes.
        selection.append("res_type= " + "'" + resType + "'");
        AuthDbManager authDbManager = new AuthDbManager();
        handler.startQuery(118, resultCallback, authDbManager,
                Uri.parse(ThemeProvider.authInfosUri), null,
                selection.toString(), null, null);
    }

    /**
     * @param authInfo 鉴权信息
     * 保存鉴权信息
     */
    public void insertAuthInfo(AuthDbInfo authInfo) {
        // A null auth info is logged and dropped; no insert is queued.
        if (authInfo == null) {
            ThemeLog.warn("LocalDatabaseManager", "insertAuthInfo error payAuthInfo is null");
            return;
        }
        // resType 0 is rejected before any value is built, so no row is written without a resource
        // type.
        if (authInfo.getResType() == 0) {
            ThemeLog.error("LocalDatabaseManager", "resType cannot be undifine");
            return;
        }
        ContentValues values = new ContentValues();
        values.put("res_id", authInfo.getResId());
        values.put("res_item_id", authInfo.getResItemId());
        values.put("res_type", authInfo.getResType());
        values.put("res_md5", authInfo.getResMD5());
        values.put("auth_result", authInfo.getAuthResult());
        values.put("pay_result", authInfo.getPayResult());
        values.put("is_could_trial", authInfo.getIsCouldTrial());
        // encrypt_file_md5, key and iv are optional. Each is added only when non-empty, and
        // otherwise left out of the row.
        String encryptFileMd5 = authInfo.getEncryptFileMD5();
        if (!TextUtils.isEmpty(encryptFileMd5)) {
            values.put("encrypt_file_md5", encryptFileMd5);
        }
        String key = authInfo.getKey();
        if (!TextUtils.isEmpty(key)) {
            values.put("key", key);
        }
        String iv = authInfo.getIv();
        if (!TextUtils.isEmpty(iv)) {
            values.put("iv", iv);
        }
        // 日志中不输出密钥
        ContentValues logValues = new ContentValues(values);
        logValues.remove("key");
        logValues.remove("iv");
        ThemeLog.debug("LocalDatabaseManager", "insertAuthInfo values = " + logValues.toString());
        // The insert has no callback, so the caller cannot observe its success.
        handler.startInsert(116, null, Uri.parse(ThemeProvider.authInfosUri), values);
    }

    /**
     * @param resultCallback 回调
     * 查询所有本地铃声
     */
    public void queryAllRings(ResultCallback resultCallback) {
        LocalRingCollection localRingCollection = new LocalRingCollection();
        // Reads every row of the app's ring table into a fresh LocalRingCollection.
        handler.startQuery(111, resultCallback, localRingCollection, Uri.parse(ThemeProvider.ringInfosUri), null,
                null, null, null);
    }

    /**
     * @param localRing 本地铃声列表
     * @param resultCallback 回调
     * 保存本地铃声
     */
    public void insertBackupRings(List<LocalRing> localRing, ResultCallback resultCallback) {

        // A null or empty list logs and returns without a callback.
        if (localRing == null || localRing.size() == 0) {
            ThemeLog.warn("LocalDatabaseManager", "insertBackupRings null or size is 0");
            return;
        }
        List<ContentValues> contentValuesList = new ArrayList<>();
        for (int index = 0; index < localRing.size(); index++) {
            if (localRing.get(index) == null) {
                continue;
            }
            // Entries whose path is empty, or whose file does not exist at the moment of the call,
            // are skipped. Only files present on disk get rows.
            String tempPath = localRing.get(index).getRingPath();
            if (TextUtils.isEmpty(tempPath) || !new File(tempPath).exists()) {
                ThemeLog.info("LocalDatabaseManager", "insertImportedRings   file is not exsit, tempPath:" + tempPath);
                continue;
            }
            ContentValues values = new ContentValues();
            values.put("resno", localRing.get(index).getResNo());
            values.put("duration", localRing.get(index).getRingDuration());
            values.put("ring_name", localRing.get(index).getRingName());
            values.put("file_path", localRing.get(index).getRingPath());
            values.put("ring_singer", localRing.get(index).getRingSinger());
            values.put("ring_size", localRing.get(index).getRingSize());
            values.put("ring_type", localRing.get(index).getRingType());
            values.put("import_time", localRing.get(index).getImportTime());
            contentValuesList.add(values);
        }
        ContentValues[] valuess = contentValuesList
                .toArray(new ContentValues[contentValuesList.size()]);
        // The same filtered array is bulk-inserted into two providers. The app's ring table
        // reports to the callback.
        handler.startBulkInsert(109, resultCallback, Uri.parse(ThemeProvider.ringInfosUri),
                valuess);
        // The RingRestoreProvider copy has no callback, so the caller only learns the ring-table
        // result.
        handler.startBulkInsert(110, null, Uri.parse(RingRestoreProvider.CONTENT_URI),
                valuess);

    }

    /**
     * @param localRing 本地铃声列表
     * @param resultCallback 回调
     * 删除本地批量铃声
     */
    public void deleteBackupRings(List<LocalRing> localRing, ResultCallback resultCallback) {
        if (localRing == null || localRing.size() == 0) {
            ThemeLog.info("LocalDatabaseManager", "deleteBackupRings is null or size is 0");
            return;
        }
        // Two clauses are built side by side with the same number of placeholders, because the
        // download table keys on save_path while the ring tables key on file_path.
        StringBuilder selectionPath = new StringBuilder();
        StringBuilder selectionSavePath = new StringBuilder();
        List<String> selectionArgs = new ArrayList<>();
        selectionPath.append("file_path IN (");
        selectionSavePath.append("save_path IN (");
        for (int index = 0; index < localRing.size(); index++) {
            // String.valueOf turns a null ring path into the text "null", which is then bound as
            // that literal string.
            selectionArgs.add(String.valueOf(localRing.get(index).getRingPath()));
            selectionPath.append("?");
            selectionSavePath.append("?");
            // For two rings at /a and /b, this yields file_path IN (?,?) and save_path IN (?,?),
            // both bound to ["/a","/b"].
            if (index < localRing.size() - 1) {
                selectionPath.append(",");
                selectionSavePath.append(",");
            }
        }
        selectionPath.append(")");
        selectionSavePath.append(")");
        String[] args = selectionArgs.toArray(new String[selectionArgs.size()]);
        // One args array serves all three deletes. resultCallback is handed to both the ring-table
        // delete and the download-table delete.
        handler.startDelete(112, resultCallback, Uri.parse(ThemeProvider.ringInfosUri),
                selectionPath.toString(), args);
        handler.startDelete(129, resultCallback, Uri.parse(ThemeProvider.downloadUri),
                selectionSavePath.toString(), args);
        // The restore-provider delete passes no callback, so its result is not reported.
        handler.startDelete(113, null, Uri.parse(RingRestoreProvider.CONTENT_URI),
                selectionPath.toString(), args);
    }

    /**
     * @param localWallpaper 壁纸列表
     * @param resultCallback 回调
     * 保存本地壁纸
     */
    public void insertLocalWallpapers(List<LocalWallpaper> localWallpaper, ResultCallback resultCallback) {
        if (localWallpaper == null || localWallpaper.size() == 0) {
            // The log prints the list itself, which is null or empty here.
            ThemeLog.info("LocalDatabaseManager", "insertLocalWallpapers  size is 0: " + localWallpaper);
            return;
        }
        List<ContentValues> contentValuesList = new ArrayList<>();
        for (int index = 0; index < localWallpaper.size(); index++) {
            if (localWallpaper.get(index) == null) {
                continue;
            }
            ContentValues values = new ContentValues();
            values.put("file_path", localWallpaper.get(index).getFilePath());
            values.put("md5", localWallpaper.get(index).getFileMd5());
            values.put("imported_type", localWallpaper.get(index).getWallpaperType());
            values.put("import_time", localWallpaper.get(index).getImportTime());
            // The web id is written only when positive, and the tag only when non-empty. Otherwise
            // those columns are left out of the row.
            int webId = localWallpaper.get(index).getId();
            if (webId > 0) {
                values.put("web_wallpaper_id", webId);
            }
            String tag = localWallpaper.get(index).getTag();
            if (!TextUtils.isEmpty(tag)) {
                values.put("tag", tag);
            }

            // Display priority is written for every wallpaper, like file path, MD5, type and
            // import time.
            values.put("wallpaper_display_priority", localWallpaper.get(index).getPriority());
            contentValuesList.add(values);
        }
        ContentValues[] valuess = contentValuesList
                .toArray(new ContentValues[contentValuesList.size()]);
        handler.startBulkInsert(125, resultCallback, Uri.parse(ThemeProvider.wallpaperInfosUri),
                valuess);
    }

    /**
     * @param resetCallback 回调
     * 获取系统壁纸
     */
    public void queryWallpaperImages(ResultCallback resetCallback) {
        SystemWallpaperCollection collection = new SystemWallpaperCollection();
        // Filters internal MediaStore images by two bucket names bound as arguments, ordered by
        // title. countImages uses the same filter synchronously.
        String selection = MediaStore.Images.Media.BUCKET_DISPLAY_NAME + " IN (?, ?)";
        handler.startQuery(148, resetCallback, collection,
                MediaStore.Images.Media.INTERNAL_CONTENT_URI, null, selection, new String[] {
                        "1920", "1280"
                }, "title");
    }

    /**
     * @param resultCallback 回调
     * 查询所有壁纸信息
     */
    public void queryAllWallpapers(ResultCallback resultCallback) {
        LocalWallpaperCollection localWallpaperCollection = new LocalWallpaperCollection();
        // No selection, so every stored wallpaper row fills the collection.
        handler.startQuery(124, resultCallback, localWallpaperCollection, Uri.parse(ThemeProvider.wallpaperInfosUri),
                null,
                null, null, null);
    }

    /**
     * @param md5 壁纸Md5
     * @param resultCallback 回调
     * 根据壁纸MD5查询壁纸是否已保存
     */
    public void queryWallpaperByMd5(String md5, ResultCallback resultCallback) {
        LocalWallpaperCollection localWallpaperCollection = new LocalWallpaperCollection();
        String where = "md5 = ?";
        // String.valueOf turns a null md5 into the text "null", so a null input is searched for as
        // that literal string.
        handler.startQuery(124, resultCallback, localWallpaperCollection, Uri.parse(ThemeProvider.wallpaperInfosUri),
                null, where, new String[]{String.valueOf(md5)}, null);
    }

    /**
     * @param keyWordBean 搜索历史
     * 插入单条搜索历史
     */
    public void insertSearchKeyword(KeyWordBean keyWordBean) {
        // A null bean is ignored without logging. The resource type column is set only when the
        // bean has one.
        if (keyWordBean != null) {
            ContentValues cv = new ContentValues();
            cv.put("key_word", keyWordBean.getKeyWord());
            if (keyWordBean.getResType() != null) {
                cv.put("res_type", keyWordBean.getResType().getType());
            }
            // The current wall-clock time is stored here; queryRecentSearches sorts on it, newest
            // first.
            cv.put("time", System.currentTimeMillis());
            handler.startInsert(127, null, Uri.parse(ThemeProvider.searchHistoryUri), cv);
        }
    }

    /**
     * @param resultCallback 回调
     * 查询搜索历史
     */
    public void queryRecentSearches(ResultCallback resultCallback) {
        StringListBean stringListBean = new StringListBean();
        // time DESC returns the most recent searches first. A fresh StringListBean receives them.
        handler.startQuery(126, resultCallback, stringListBean,
                Uri.parse(ThemeProvider.searchHistoryUri),
                null,
                null, null, "time DESC ");
    }

    /**
     * 清除搜索历史
     */
    public void clearSearchHistory() {
        // No selection or arguments are passed, so the delete is not narrowed to any row at the
        // search-history URI.
        handler.startDelete(128, null, Uri.parse(ThemeProvider.searchHistoryUri),
                null, null);
    }

    /**
     * @param where 字体在线ID
     * @param values 更新内容
     * 根据在线ID更新字体信息
     */
    public void updateLocalFont(int where, ContentValues values) {
        // Null values log and return, so no update with nothing to set is queued.
        if (values == null) {
            ThemeLog.warn("LocalDatabaseManager", "updateLocalFont error null");
            return;
        }
        // The parameter named where is the web font id. For example, 9 gives web_font_id = '9'.
        String selection = "web_font_id = " + "'" + where + "'";
        handler.startUpdate(123, null,
                Uri.parse(ThemeProvider.fontInfosUri), values, selection, null);
    }

    /**
     * @param dialRecordBean 待插入数据
     * 插入单条事件任务信息表字段值
     */
    public void insertTaskInfo(final CampaignTask dialRecordBean) {
        // A null task is ignored silently. The parameter named dialRecordBean holds a
        // CampaignTask, and four of its fields are written.
        if (dialRecordBean != null) {
            ContentValues values = new ContentValues();
            values.put("res_id", dialRecordBean.getResId());
            values.put("res_type", dialRecordBean.getResType());
            values.put("campaign_id", dialRecordBean.getCampaignId());
            values.put("task_type", dialRecordBean.getTaskType());
            handler.startInsert(132, null, Uri.parse(ThemeProvider.campaignTaskUri),
                    values);
        }
    }

    /**
     * Deletes only rows where resource id, task type and campaign id all match. All three values
     * are bound as string arguments.
     */
    public void deleteCampaignTask(long resId, int taskType, int campaignId) {
        String where = "res_id = ? AND "
                + "task_type = ? AND "
                + "campaign_id =? ";
        handler.startDelete(133, null, Uri.parse(ThemeProvider.campaignTaskUri),
                where, new String[]{String.valueOf(resId), String.valueOf(taskType), String.valueOf(campaignId)});
    }

    /**
     * @param resultCallback 回调
     * 查询运营任务列表
     */
    public void queryTaskInfos(ResultCallback resultCallback) {
        CampaignTaskCollection CampaignTasks = new CampaignTaskCollection();
        // Reads every campaign task row into a fresh CampaignTaskCollection.
        handler.startQuery(131, resultCallback, CampaignTasks, Uri.parse(ThemeProvider.campaignTaskUri), null,
                null, null, null);
    }

    /**
     * 插入Aod壁纸信息
     * @param localAod A 闲置页壁纸信息
     * @param resultCallback resultCallback
     */
    public void insertAodWallpaper(LocalAod localAod, ResultCallback resultCallback) {
        // No null check is made here, so localAod must be non-null. Every listed column is always
        // written.
        ContentValues values = new ContentValues();
        values.put("aod_id", localAod.getAodId());
        values.put("title", localAod.getTitle());
        values.put("title_cn", localAod.getTitleCn());
        values.put("description", localAod.getDescription());
        values.put("author_id", localAod.getAuthorId());
        values.put("author", localAod.getAuthor());
        values.put("aod_type", localAod.getAodType());
        values.put("aod_style", localAod.getAodStyle());
        values.put("aod_time_setting", localAod.getAodTimeSetting());
        values.put("version_id", localAod.getAodVersionId());
        values.put("file_path", localAod.getFilePath());
        values.put("file_md5", localAod.getFileMD5());
        values.put("file_size", localAod.getFileSize());
        values.put("import_time", localAod.getImportTime());
        values.put("display_priority", localAod.getDisplayPriority());
        values.put("hue", localAod.getHue());
        values.put("source_md5", localAod.getSourceMD5());
        handler.startInsert(144, resultCallback, Uri.parse(ThemeProvider.aodListUri),
                values);

    }

    /**
     * @param resultCallback 回调
     * 查询AOD所有信息
     */
    public void queryAodWallpapers(ResultCallback resultCallback) {
        LocalAodCollection aodCollection = new LocalAodCollection();
        // Token 145 is shared by the three AOD queries, which differ only in selection.
        handler.startQuery(145, resultCallback, aodCollection, Uri.parse(ThemeProvider.aodListUri),
                null,
                null, null, null);
    }

    /**
     * @param aodId  AOD Id
     * @param resultCallback 回调
     * 根据Id查询AOD数据
     */
    public void queryAodById(int aodId, ResultCallback resultCallback) {
        LocalAodCollection aodCollection = new LocalAodCollection();
        // The id is quoted into the clause, for example 3 gives aod_id= '3'.
        handler.startQuery(145, resultCallback, aodCollection, Uri.parse(ThemeProvider.aodListUri),
                null,
                "aod_id= '" + aodId + "'", null, null);
    }

    /**
     * @param aodPath 存储路径
     * @param resultCallback 回调
     * 根据存储路径查询AOD数据
     */
    public void queryAodByPath(String aodPath, ResultCallback resultCallback) {
        LocalAodCollection aodCollection = new LocalAodCollection();
        // The path is bound as an argument. A null path becomes the literal text "null" through
        // String.valueOf.
        handler.startQuery(145, resultCallback, aodCollection, Uri.parse(ThemeProvider.aodListUri),
                null,
                "file_path= ?", new String[]{String.valueOf(aodPath)}, null);
    }

    /**
     * @param resultCallback 回调
     * 插入单个表盘信息
     */
    public void insertDial(LocalDial localDial, ResultCallback resultCallback) {
        // localDial must be non-null. The column mapping matches insertLocalDials, and both use
        // token 149.
        ContentValues values = new ContentValues();
        values.put("dial_id", localDial.getDialId());
        values.put("title", localDial.getTitle());
        values.put("name", localDial.getName());
        values.put("description", localDial.getDescription());
        values.put("author_id", localDial.getAuthorId());
        values.put("author", localDial.getAuthor());
        values.put("version_id", localDial.getDialVersionId());
        values.put("file_path", localDial.getFilePath());
        values.put("file_md5", localDial.getFileMD5());
        values.put("file_size", localDial.getFileSize());
        values.put("import_time", localDial.getImportTime());
        values.put("display_priority", localDial.getDisplayPriority());
        values.put("hue", localDial.getHue());
        // The boolean is stored as 1 for transferred and 0 otherwise. updateLocalDialUnTransferred
        // later resets it to 0.
        values.put("transferred", localDial.isTransferred() ? 1 : 0);
        handler.startInsert(149, resultCallback, Uri.parse(ThemeProvider.dialListUri),
                values);
    }

    /**
     * @param resultCallback 回调
     * 查询DIAL所有信息
     */
    public void queryAllDials(ResultCallback resultCallback) {
        LocalDialCollection collection = new LocalDialCollection();
        handler.startQuery(150, resultCallback, collection, Uri.parse(ThemeProvider.dialListUri),
                null,
                null, null, null);
    }

    /**
     * @param dialId  Dial Id
     * @param resultCallback 回调
     * 根据Id查询DIAL数据
     */
    public void queryDialById(int dialId, ResultCallback resultCallback) {
        LocalDialCollection collection = new LocalDialCollection();
        // The id is quoted into the clause, for example 8 gives dial_id= '8'. The query shares
        // token 150 with queryAllDials.
        handler.startQuery(150, resultCallback, collection, Uri.parse(ThemeProvider.dialListUri),
                null,
                "dial_id= '" + dialId + "'", null, null);
    }

    /**
     * @param localDials 表盘列表
     * @param resultCallback 回调
     * 批量保存本地表盘
     */
    public void insertLocalDials(List<LocalDial> localDials, ResultCallback resultCallback) {
        // A null or empty list is only logged, and the callback is not invoked.
        if (localDials == null || localDials.isEmpty()) {
            ThemeLog.info("LocalDatabaseManager", "insertLocalDialList null or size is 0");
            return;
        }
        List<ContentValues> contentValuesList = new ArrayList<>();
        // Each dial is mapped with the same columns as insertDial. Rows keep the list order.
        for (int i = 0; i < localDials.size(); i++) {
            ContentValues values = new ContentValues();
            LocalDial dial = localDials.get(i);
            values.put("dial_id", dial.getDialId());
            values.put("title", dial.getTitle());
            values.put("name", dial.getName());
            values.put("description", dial.getDescription());
            values.put("author_id", dial.getAuthorId());
            values.put("author", dial.getAuthor());
            values.put("version_id", dial.getDialVersionId());
            values.put("file_path", dial.getFilePath());
            values.put("file_md5", dial.getFileMD5());
            values.put("file_size", dial.getFileSize());
            values.put("import_time", dial.getImportTime());
            values.put("display_priority", dial.getDisplayPriority());
            values.put("hue", dial.getHue());
            values.put("transferred", dial.isTransferred() ? 1 : 0);
            contentValuesList.add(values);
        }
        ContentValues[] valuess = contentValuesList
                .toArray(new ContentValues[contentValuesList.size()]);
        handler.startBulkInsert(149, resultCallback, Uri.parse(ThemeProvider.dialListUri),
                valuess);
    }

    /**
     * @param dialNames 表盘名称
     * @param resultCallback 回调
     * Marks the local dials with these names as not transferred: the watch reported them deleted.
     */
    public void updateLocalDialUnTransferred(List<String> dialNames, ResultCallback resultCallback) {
        // Only the transferred column changes, and it is set to 0 for every matching name.
        ContentValues values = new ContentValues();
        values.put("transferred", 0);
        StringBuilder selection = new StringBuilder("name IN (");
        // One placeholder is emitted per name, with a comma before every placeholder except the
        // first. For example, three names give name IN (?,?,?) bound to the names in order.
        for (int i = 0; i < dialNames.size(); i++) {
            selection.append(i == 0 ? "?" : ",?");
        }
        selection.append(")");
        handler.startUpdate(151, resultCallback, Uri.parse(ThemeProvider.dialListUri), values,
                selection.toString(), dialNames.toArray(new String[0]));
    }

    /**
     * 统计系统壁纸数量，特定机型下扣除部分图片
     */
    public int countImages(Context context) {
        // Queries synchronously through the given context, so it works without init and blocks the
        // calling thread until the provider answers.
        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = resolver.query(MediaStore.Images.Media.INTERNAL_CONTENT_URI, null,
                MediaStore.Images.Media.BUCKET_DISPLAY_NAME + " IN (?, ?)",
                new String[] {
                        "1920", "1280"
                }, null);
        // A null cursor counts as zero. The cursor is closed right after counting because only the
        // row count is needed.
        int count = cursor != null ? cursor.getCount() : 0;
        if (cursor != null) {
            cursor.close();
        }
        // The Nx606j branch is checked first. For example, count 5 on an Nx606j without its
        // variety lock screen returns 4, and on an Nx616j without its variety lock screen returns
        // 2. The count > 0 and count > 2 guards keep the result from going negative, so a count of
        // 2 on an Nx616j stays 2.
        if (count > 0 && SystemUtil.isNx606j() && !SystemUtil.isNx606VarietyLockScreen()) {
            return count - 1;
        } else if (count > 2 && SystemUtil.isNx616j() && !SystemUtil.isNx616VarietyLockScreen()) {
            return count - 3;
        }
        return count;
    }

    /**
     * 统计系统铃声数量
     */
    public int countRingtones(Context context) {
        ContentResolver resolver = context.getContentResolver();
        // Same filter as queryRingtoneAudio, but run synchronously on the calling thread through
        // the given context.
        Cursor cursor = resolver.query(MediaStore.Audio.Media.INTERNAL_CONTENT_URI, null,
                MediaStore.Audio.Media.ALBUM + " IN (?, ?)",
                new String[] {
                        "notifications", "ringtones"
                }, null);
        // A null cursor counts as zero. The cursor is closed right away, since only the row count
        // is used.
        int count = cursor != null ? cursor.getCount() : 0;
        if (cursor != null) {
            cursor.close();
        }
        return count;
    }
}

/*
 * Builds DownloadBean records in two directions: from content models (theme, ringtone, font,
 * wallpaper, AOD, dial) before a download starts, and from rows of the download database
 * afterwards. It also looks up a stored net_id by download URL, and deletes a download's database
 * row together with its ".tmp" partial file. createDownloadBeans walks a cursor and calls
 * createDownloadBeanFromCursor once per row. createDownloadBean numbers the model types 0 to 5,
 * and the cursor reader compares the "type" column against 1 and 2, the numbers it gives ringtones
 * and fonts.
 */
package cn.dradaria.thememanager.download;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.text.TextUtils;

import cn.dradaria.thememanager.download.model.DownloadBean;
import cn.dradaria.thememanager.download.model.DownloadDbManager;
import cn.dradaria.thememanager.model.business.localfile.FileManagerHelper;
import cn.dradaria.thememanager.model.data.AodBean;
import cn.dradaria.thememanager.model.data.DialInfo;
import cn.dradaria.thememanager.model.data.FontInfo;
import cn.dradaria.thememanager.model.data.ResWhereBean;
import cn.dradaria.thememanager.model.data.ResourceItem;
import cn.dradaria.thememanager.model.data.ThemeBean;
import cn.dradaria.thememanager.model.data.Wallpaper;
import cn.dradaria.thememanager.util.CommonUtil;
import cn.dradaria.thememanager.util.ThemeLog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds static helpers only; the sole field is the log tag, so calls share no state.
 */
public class DownloadUtil {
    
    private static final String TAG = "DownloadUtil";
    
    /**
     * Returns the net_id of the first download row whose file_url equals the given URL, or 0 when
     * no row matches or the query returns null. Callers can't tell "not found" apart from a row
     * whose stored net_id is 0.
     */
    public static int queryThemeIdByUrl(String downloadUrl, Context context) {
        // sqlEscapeString wraps the value in single quotes and doubles any quote inside it, so a
        // URL such as a'b becomes 'a''b' and stays one literal. String.valueOf turns a null URL
        // into the text "null" instead of throwing.
        String mSqlSelection = "file_url = " + DatabaseUtils.sqlEscapeString(String.valueOf(downloadUrl));
        String[] columns = {"net_id"};
        Cursor c = DownloadDbManager.getInstance(context)
                .query(columns, mSqlSelection, null);
        // A null cursor and an empty cursor both count as no match; the cursor is closed on this
        // path and on the found path before returning.
        if (c == null || c.getCount() == 0) {
            if (c != null) {
                c.close();
            }
            ThemeLog.verbose(TAG,"not query download themeId from db " );
            return 0;
        }else{
            // Only the first row is read if several rows share the same URL.
            c.moveToFirst();
            int index_themeId = c.getColumnIndex("net_id");
            int themeId = c.getInt(index_themeId);
            ThemeLog.verbose(TAG,"query download themeId from db " + themeId);
            c.close();
            return themeId;
        }
        
    }
    
    /**
     * Dispatches on the runtime type of the argument. A DownloadBean is returned as the same
     * instance, not copied. Any other type, including null (instanceof is false for null), yields
     * null. Each model branch sets a fixed type number: theme 0, ringtone 1, font 2, wallpaper 3,
     * AOD 4, dial 5.
     */
    public static DownloadBean createDownloadBean(Object object) {
        
        DownloadBean downloadBean = new DownloadBean();
        if (object instanceof ThemeBean) {
            ThemeBean detailInfo = (ThemeBean)object;
            // The theme branch reads size, URL, icon, version id and MD5 from getVersion(), so a
            // theme must carry a version object.
            downloadBean
                    .setFileSize((float) detailInfo.getVersion().getFileSize());
            downloadBean.setFileUrl(detailInfo.getVersion().getFileUrl());
            downloadBean.setPrice(CommonUtil.formatPriceString(detailInfo.getPayPrice()));
            downloadBean.setSalePrice(CommonUtil.formatPriceString(detailInfo.getSalePrice()));
            downloadBean.setFileName(detailInfo.getThemeName());
            // The current milliseconds are appended to the name, e.g. "Ocean" becomes
            // "Ocean_12345", so repeat downloads of one theme get distinct save names unless they
            // start in the same millisecond.
            downloadBean.setSaveName(detailInfo.getThemeName() + "_"
                    + System.currentTimeMillis());
            downloadBean.setSuffix("");
            downloadBean.setType(0);
            downloadBean.setNetId((long) detailInfo.getID());
            downloadBean.setIconUrl(detailInfo.getVersion().getIconUrl());
            downloadBean.setTitle(detailInfo.getThemeName());
            downloadBean.setNetItemId((long) detailInfo.getVersion().getID());
            downloadBean.setFileMd5(detailInfo.getVersion().getFileMD5());
            downloadBean.setUpdateDownload(detailInfo.isUpdateDownload());
            downloadBean.setPayType(detailInfo.getPayType());
            downloadBean.setAlreadyPurchase(detailInfo.getAlreadyPurchase());
            downloadBean.setFromType(detailInfo.getFromType());
            downloadBean.setFromTypeText(detailInfo.getFromTypeText());
            downloadBean.setLottery(detailInfo.getIsLottery());
            
            downloadBean.setResInfoBean(detailInfo.getResInfoBean());
            downloadBean.setResSetInfoBean(detailInfo.getResSetInfoBean());
            downloadBean.setResWhereBean(detailInfo.getResWhereBean());
            // Each of these log lines calls toString on the bean just copied, so all three beans
            // must be non-null for a theme.
            ThemeLog.debug(TAG, detailInfo.getResInfoBean().toString());
            ThemeLog.debug(TAG, detailInfo.getResSetInfoBean().toString());
            ThemeLog.debug(TAG, detailInfo.getResWhereBean().toString());
            
        } else if (object instanceof DownloadBean) {    
            return (DownloadBean)object;
        } else if (object instanceof ResourceItem) {
            ResourceItem ringtone = (ResourceItem) object;
            // Ringtones have no size, net id, icon or price here. The resource number fills both
            // the save-name suffix and the MD5 field, and the title holds the singer rather than
            // the name.
            String resno = ringtone.getResNo();

            downloadBean.setFileSize(0.0F);
            downloadBean.setFileUrl(ringtone.getRingUrl());
            downloadBean.setFileName(ringtone.getName());
            // Unlike the theme save name, this one is stable: the same ringtone always gets name +
            // "_" + resNo.
            downloadBean.setSaveName(ringtone.getName() + "_" + resno);
            downloadBean.setSuffix("");
            downloadBean.setType(1);
            downloadBean.setFileMd5(resno);
            downloadBean.setTitle(ringtone.getSinger());
            downloadBean.setResInfoBean(ringtone.getResInfoBean());
            downloadBean.setResSetInfoBean(ringtone.getResSetInfoBean());
            downloadBean.setResWhereBean(ringtone.getResWhereBean());
            ThemeLog.debug(TAG, ringtone.getResInfoBean().toString());
            ThemeLog.debug(TAG, ringtone.getResSetInfoBean().toString());
            ThemeLog.debug(TAG, ringtone.getResWhereBean().toString());
        } else if (object instanceof FontInfo) {
            FontInfo fontInfo = (FontInfo) object;
            downloadBean.setFileSize(
                    (float) fontInfo.getVersion().getFileSize());
            downloadBean.setFileUrl(fontInfo.getVersion().getFileUrl());
            downloadBean.setPrice(CommonUtil.formatPriceString(fontInfo.getPayPrice()));
            downloadBean.setSalePrice(CommonUtil.formatPriceString(fontInfo.getSalePrice()));
            downloadBean.setFileName(fontInfo.getFontName());
            downloadBean.setSaveName(fontInfo.getFontName() + "_"
                    + System.currentTimeMillis());
            downloadBean.setSuffix("");
            downloadBean.setType(2);
            downloadBean.setNetId((long) fontInfo.getFontId());
            downloadBean.setIconUrl(fontInfo.getVersion().getIconUrl());
            
            // Fonts alone also carry a background icon, a big icon and a show-background flag; the
            // cursor reader restores them only when type is 2.
            downloadBean.setIconUrlBg(fontInfo.getVersion().getmIconUrlBg());
            downloadBean.setIconUrlBig(fontInfo.getVersion().getmIconUrlBig());
            downloadBean.setShowBg(fontInfo.getVersion().getmIsShowBg());
            
            downloadBean.setTitle(fontInfo.getFontName());
            downloadBean.setNetItemId((long) fontInfo.getVersion().getId());
            downloadBean.setFileMd5(fontInfo.getVersion().getFileMD5());
            downloadBean.setUpdateDownload(fontInfo.isUpdateDownload());
            downloadBean.setPayType(fontInfo.getPayType());
            downloadBean.setAlreadyPurchase(fontInfo.getAlreadyPurchase());
            downloadBean.setFromType(fontInfo.getFromType());
            downloadBean.setFromTypeText(fontInfo.getFromTypeText());
            downloadBean.setLottery(fontInfo.getIsLottery());
            
            downloadBean.setResInfoBean(fontInfo.getResInfoBean());
            downloadBean.setResSetInfoBean(fontInfo.getResSetInfoBean());
            downloadBean.setResWhereBean(fontInfo.getResWhereBean());
            ThemeLog.debug(TAG, fontInfo.getResInfoBean().toString());
            ThemeLog.debug(TAG, fontInfo.getResSetInfoBean().toString());
            ThemeLog.debug(TAG, fontInfo.getResWhereBean().toString());
            
        }else if (object instanceof Wallpaper) {
            Wallpaper wallpaper = (Wallpaper) object;
            downloadBean.setFileSize(
                    (float) wallpaper.getFileSize());
            downloadBean.setFileUrl(wallpaper.getAddress());
            downloadBean.setFileName(wallpaper.getName());
            // The wallpaper save name comes from FileManagerHelper using both the name and the
            // address, not from a timestamp.
            downloadBean.setSaveName(FileManagerHelper.getWallpaperSaveName(wallpaper.getName(),wallpaper.getAddress()));
            downloadBean.setSuffix("");
            downloadBean.setType(3);
            // Wallpapers set no net item id, price, purchase or update flag, so those keep the
            // bean's defaults.
            downloadBean.setNetId((long)wallpaper.getId());
            downloadBean.setIconUrl(wallpaper.getThumbNail());
            downloadBean.setTitle(wallpaper.getName());
            downloadBean.setFileMd5(wallpaper.getFileMd5());
            downloadBean.setFromType(wallpaper.getFromType());
            downloadBean.setFromTypeText(wallpaper.getFromTypeText());
            
            downloadBean.setResInfoBean(wallpaper.getResInfoBean());
            downloadBean.setResSetInfoBean(wallpaper.getResSetInfoBean());
            downloadBean.setResWhereBean(wallpaper.getResWhereBean());
            ThemeLog.debug(TAG, wallpaper.getResInfoBean().toString());
            ThemeLog.debug(TAG, wallpaper.getResSetInfoBean().toString());
            ThemeLog.debug(TAG, wallpaper.getResWhereBean().toString());
            
        } else if (object instanceof AodBean) {
    		// AOD items take their ids, file data and icon from getAodVersion() and add three
    		// AOD-specific settings. No price or purchase fields are set, and there is no debug
    		// logging, so null info beans are passed through without being dereferenced.
    		AodBean aodBean = (AodBean) object;
    		downloadBean.setNetId((long) aodBean.getAodId());
    		downloadBean.setNetItemId((long) aodBean.getAodVersion().getVersionId());
    		downloadBean.setFileName(aodBean.getAodName());
    		downloadBean
    				.setFileSize((float) aodBean.getAodVersion().getFileSize());
    		downloadBean.setFileUrl(aodBean.getAodVersion().getFileUrl());
    		downloadBean.setFileMd5(aodBean.getAodVersion().getFileMD5());
    		downloadBean.setSaveName(aodBean.getAodName()
    				+ "_"
    				+ System.currentTimeMillis());
    		downloadBean.setSuffix(""); 
    		downloadBean.setType(4);
    		downloadBean.setTitle(aodBean.getAodName());
    		downloadBean.setIconUrl(aodBean.getAodVersion().getIconUrl());
        	downloadBean.setAodType(aodBean.getAodVersion().getAodType());
        	downloadBean.setAodStyle(aodBean.getAodVersion().getAodStyle());
        	downloadBean.setAodTimeSetting(aodBean.getAodVersion().getAodTimeSetting());
        	
        	downloadBean.setResInfoBean(aodBean.getResInfoBean());
            downloadBean.setResSetInfoBean(aodBean.getResSetInfoBean());
            downloadBean.setResWhereBean(aodBean.getResWhereBean());
    	} else if (object instanceof DialInfo) {
    		// Dial items follow the same layout as AOD, reading from getDialVersion(), but they
    		// set no AOD settings.
    		DialInfo aodBean = (DialInfo) object;
    		downloadBean.setNetId((long) aodBean.getDialId());
    		downloadBean.setNetItemId((long) aodBean.getDialVersion().getVersionId());
    		downloadBean.setFileName(aodBean.getDialName());
    		downloadBean
    				.setFileSize((float) aodBean.getDialVersion().getFileSize());
    		downloadBean.setFileUrl(aodBean.getDialVersion().getFileUrl());
    		downloadBean.setFileMd5(aodBean.getDialVersion().getFileMD5());
    		downloadBean.setSaveName(aodBean.getDialName()
    				+ "_"
    				+ System.currentTimeMillis());
    		downloadBean.setSuffix(""); 
    		downloadBean.setType(5);
    		downloadBean.setTitle(aodBean.getDialName());
    		downloadBean.setIconUrl(aodBean.getDialVersion().getIconUrl());
        	
        	downloadBean.setResInfoBean(aodBean.getResInfoBean());
            downloadBean.setResSetInfoBean(aodBean.getResSetInfoBean());
            downloadBean.setResWhereBean(aodBean.getResWhereBean());
    	} else {
            // Unsupported objects give null, so callers must check before using the result.
            return null;
        }
        return downloadBean;
    }
    
    /**
     * Passes a null ResWhereBean, so the beans built get no where-bean and initResInfoBean is not
     * called on them.
     */
    public static List<DownloadBean> createDownloadBeans(Cursor cursor) {
        return createDownloadBeans(cursor, null);
    }
    
    /**
     * Returns null, not an empty list, for a null or zero-row cursor. Otherwise it returns one
     * bean per row in cursor order. It always starts from the first row, whatever the cursor's
     * current position, and leaves the cursor open after the last row, so the caller still owns
     * and must close it.
     */
    public static List<DownloadBean> createDownloadBeans(Cursor cursor, ResWhereBean resWhereBean){
        if(cursor == null || cursor.getCount() == 0) {
            return null;
        }
        List<DownloadBean> beans = new ArrayList<DownloadBean>();
        cursor.moveToFirst();
        do {
            DownloadBean downloadBean = createDownloadBeanFromCursor(cursor, resWhereBean);
            beans.add(downloadBean);
        } while(cursor.moveToNext());
        return beans;
    }

    /**
     * Asks the database manager to delete the row by URL, reporting through the callback. It then
     * removes only the partial file: savePathUrl "/d/x" maps to "/d/x.tmp". The finished file at
     * savePathUrl itself is not touched here.
     */
    public static void deleteDownload(Context context,String savePathUrl,String url,
            DownloadDbManager.DeleteCallback callback) {
        DownloadDbManager.getInstance(context).deleteByUrl(url,callback);
        ThemeLog.verbose(TAG,"delete download path " + savePathUrl);
        // Skips file deletion when no save path is given; the database delete above has already
        // been requested either way.
        if (!TextUtils.isEmpty(savePathUrl)) {
            File file = new File(savePathUrl + ".tmp");
            if (file.exists()) {
                boolean result = file.delete();
                ThemeLog.verbose(TAG,"delete download result " + result);
            }
        }
    }

    /**
     * Maps one cursor row to a bean by column name, so every column named below must be in the
     * query's projection. Fields are set from the columns regardless of type, except the icon,
     * item-id and font columns, which depend on the type read first.
     */
    private static DownloadBean createDownloadBeanFromCursor(Cursor c, ResWhereBean resWhereBean) {
        DownloadBean downloadBean = new DownloadBean();
        
        int index_status = c.getColumnIndex("status");
        int index_download_size = c.getColumnIndex("downloaded_size");
        
        int index_file_name = c.getColumnIndex("file_name");
        int index_total_size = c.getColumnIndex("file_size");
        int index_down_load_url = c.getColumnIndex("file_url");
        int index_icon_url = c.getColumnIndex("icon_url");
        int index_font_big = c.getColumnIndex("icon_url_big");
        int index_font_bg = c.getColumnIndex("icon_url_bg");
        int index_font_isbg = c.getColumnIndex("is_show_icon_bg");
        int index_theme_id = c.getColumnIndex("net_id");
        int index_save_path = c.getColumnIndex("save_path");
        int index_save_name = c.getColumnIndex("save_name");
        int index_suffix = c.getColumnIndex("suffix");
        int index_theme_name = c.getColumnIndex("title");
        int index_added_time = c.getColumnIndex("added_time");
        int index_version_id = c.getColumnIndex("net_item_id");
        int index_file_md5 = c.getColumnIndex("file_md5");
        int index_resource_type = c.getColumnIndex("type");
        int index_isUpdateDownload = c.getColumnIndex("update_flag");
        int pay_type = c.getColumnIndex("pay_type");
        int already_purchase = c.getColumnIndex("already_purchase");
        int from_type = c.getColumnIndex("from_type");
        int from_type_text = c.getColumnIndex("from_type_text");
        int theme_label = c.getColumnIndex("is_lottery");
        int task_id = c.getColumnIndex("task_id");
        int is_trailed = c.getColumnIndex("is_trialed");
        int hue_values = c.getColumnIndex("hue");
        int aod_type = c.getColumnIndex("aod_type");
        int aod_style = c.getColumnIndex("aod_style");
        int aod_time_setting = c.getColumnIndex("aod_time_setting");
        
        // The resource type is read before anything else because it decides which of the optional
        // columns are applied below.
        int resourceType = c.getInt(index_resource_type);
        
        downloadBean.setStatus(c.getInt(index_status));
        // Sizes are stored as longs and widened to float, which loses exact byte counts above 2^24
        // (about 16 MB).
        downloadBean.setDownloadedSize((float) c.getLong(index_download_size));
        downloadBean.setSaveName(c.getString(index_save_name));
        downloadBean.setFileSize((float) c.getLong(index_total_size));
        downloadBean.setFileUrl(c.getString(index_down_load_url));
        downloadBean.setNetId(c.getLong(index_theme_id));
        downloadBean.setSavePath(c.getString(index_save_path));
        downloadBean.setSuffix(c.getString(index_suffix));
        downloadBean.setTitle(c.getString(index_theme_name));
        downloadBean.setFileName(c.getString(index_file_name));
        downloadBean.setAddedTime(c.getLong(index_added_time));
        downloadBean.setType(resourceType);
        downloadBean.setFileMd5(c.getString(index_file_md5));
        downloadBean.setLottery(c.getInt(theme_label));
        downloadBean.setTaskId(c.getInt(task_id));
        // Only a stored 1 means trialed; 0 or any other value reads as false.
        downloadBean.setTrialed(c.getInt(is_trailed) == 1);
        
        // For ringtones (type 1) the icon URL and net_item_id are left at the bean defaults. Every
        // other type gets both, and fonts (type 2) also get their big icon, background icon and
        // show-background flag.
        if(1 != resourceType) {//the icon url is null.
            downloadBean.setIconUrl(c.getString(index_icon_url));
            downloadBean.setNetItemId(c.getLong(index_version_id));
            if (2 == resourceType) {
                downloadBean.setIconUrlBig(c.getString(index_font_big));
                downloadBean.setIconUrlBg(c.getString(index_font_bg));
                downloadBean.setShowBg(c.getInt(index_font_isbg));
            }
        }
        
        // The update_flag column goes into updateDownload, which the log below prints.
        downloadBean.setUpdateDownload(c.getInt(index_isUpdateDownload));
        
        // These purchase and source columns are read for every type, even ringtones and
        // wallpapers, which createDownloadBean never fills.
        downloadBean.setPayType(c.getInt(pay_type));
        downloadBean.setAlreadyPurchase(c.getInt(already_purchase));
        downloadBean.setFromType(c.getInt(from_type));
        downloadBean.setFromTypeText(c.getString(from_type_text));
        downloadBean.setHue(c.getFloat(hue_values));
        
        // AOD settings are copied for every row, not just type 4, so non-AOD rows carry whatever
        // the columns hold.
        downloadBean.setAodType(c.getInt(aod_type));
        downloadBean.setAodStyle(c.getInt(aod_style));
        downloadBean.setAodTimeSetting(c.getInt(aod_time_setting));
        
        // initResInfoBean is called only when a ResWhereBean was supplied, and only after it has
        // been set on the bean.
        if (resWhereBean != null) {
            downloadBean.setResWhereBean(resWhereBean);
            downloadBean.initResInfoBean();
        }
        
        // Logs title, status, net id and the update flag for each row built.
        ThemeLog.verbose(TAG, "createDownloadBeanFromCursor   " 
        		+ "create download bean from cursor " + downloadBean.getTitle() + " " + downloadBean.getStatus()+"," + downloadBean.getNetId() 
        		+ ",IsUpdateDownload:" + downloadBean.isUpdateDownload());
        return downloadBean;
    }
}

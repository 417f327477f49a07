/*
 * Serves search suggestions by querying a remote app catalogue synchronously inside query. The
 * keyword from the first selection argument and an optional limit URI parameter go into a signed
 * POST, sent through a BasicNetwork created once in onCreate. The response is decoded and parsed
 * into app items, and those whose install state is not-installed are written to a MatrixCursor
 * that uses the search-suggestion column names. Null is returned for missing arguments, an empty
 * result, or a network or parse error, and getType and the write methods do nothing.
 */
package cn.dradaria.wear.db;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import cn.dradaria.wear.data.AppInfoBean;
import cn.dradaria.wear.model.AppItem;
import cn.dradaria.wear.model.UpdateStatus;
import cn.dradaria.wear.utils.AppException;
import cn.dradaria.wear.utils.CommonUtils;
import cn.dradaria.wear.utils.FormatUtils;
import cn.dradaria.wear.api.ParamMap;
import cn.dradaria.wear.api.ParserRequest;
import cn.dradaria.wear.api2.ApiEndpoints;
import cn.dradaria.wear.parser.PagedAppListParser;

import com.android.volley.NetworkResponse;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class GlobalSearchProvider extends ContentProvider{

    /**
     * Created in onCreate and reused for every query; it performs requests directly, with no queue
     * or background thread.
     */
    private BasicNetwork requestQueue;


    @Override
    public boolean onCreate() {
        HurlStack stack=new HurlStack();
        requestQueue = new BasicNetwork(stack);
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        // Only selectionArgs[0] is read, so a non-null array must hold at least one element.
        if (selectionArgs == null) {
            return null;
        }
        //请求网络
        String keyword=selectionArgs[0];
        String limit = uri.getQueryParameter("limit");
        int pageSize;
        try{
            // A missing or non-numeric limit makes Integer.valueOf throw, so pageSize falls back
            // to 30; for example ?limit=10 gives 10 and ?limit=abc gives 30.
            pageSize = Integer.valueOf(limit);
        }catch (Exception e){
            pageSize=30;
        }
        String url=ApiEndpoints.getSoftSearchListUrl();
        final ParamMap params=new ParamMap();
        // Java evaluates the chained receiver before the last argument, so Sign is computed after
        // Time, Keyword, PageNo and PageSize have been added; Time is in seconds.
        params.with("Time",String.valueOf(System.currentTimeMillis()/1000))
                .with("Keyword",keyword)
                .with("PageNo",String.valueOf(1))
                .with("PageSize",pageSize)
                .with("Sign",CommonUtils.md5WithDefaultSalt(CommonUtils.joinSortedParams(params)));
        try {
            // Method 1 is POST in Volley; performRequest blocks the calling thread until the
            // response arrives or a VolleyError is thrown.
            NetworkResponse networkResponse=requestQueue.performRequest(new ParserRequest(1,url,null,null,null) {
                @Override
                protected Map<String, Object> getParamMap() throws com.android.volley.AuthFailureError {
                    return params;
                }
            });
            String rawData;
            try {
                // Decodes with the charset named in the response headers, and falls back to the
                // platform default if that name is unsupported.
                String parsed = new String(networkResponse.data, HttpHeaderParser.parseCharset(networkResponse.headers));
                rawData = parsed;
            } catch (UnsupportedEncodingException e) {
                String parsed = new String(networkResponse.data);
                rawData = parsed;
            }
            PagedAppListParser parser = new PagedAppListParser();
            parser.parse(rawData);
            List<AppItem> list=parser.getApps().getList();
            if(list!=null){
                if(list.isEmpty()){
                    return null;
                }
                List<AppItem> appNumberList=new ArrayList<>();//可安装的应用列表
                for(AppItem appList:list){
                    // Only apps not installed on the device are offered as suggestions.
                    if(appList.getUpdateItem().bindDownloadInfo().getInstallState()== UpdateStatus.STATUS_NO_INSTALLED){
                        appNumberList.add(appList);
                    }
                }
                int appNumSize=appNumberList.size();
                //数据格式
                String[] columns={"_id","suggest_text_1","suggest_icon_1","suggest_intent_data_id","appSize","downloadNumber"};
                MatrixCursor cursor=new MatrixCursor(columns);
                for(int i=0;i<appNumSize;i++){
                    AppItem appItem=appNumberList.get(i);
                    AppInfoBean appInfoBean=appItem.getAppInfo();
                    // _id is the position among the filtered apps, so ids run from 0 to n-1;
                    // suggest_intent_data_id carries the APK id into the suggestion's intent.
                    Object[] columnValues={i,appInfoBean.getName(),appInfoBean.getApkInfo().getIcon().getUrl(),appInfoBean.getApkInfo().getId(), FormatUtils.formatFileSize(appInfoBean.getApkInfo().getSize()),appInfoBean.getDownloadNumber()};
                    cursor.addRow(columnValues);
                }
                return cursor;
            }
        } catch (VolleyError volleyError) {
            volleyError.printStackTrace();
        } catch (AppException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }


    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}

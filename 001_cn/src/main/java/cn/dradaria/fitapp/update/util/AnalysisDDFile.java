/*
 * Fills a download descriptor from the XML text of a download descriptor file and reports whether
 * the fields it expects were filled. Each top-level tag is read with XmlUtil.getTagValue and
 * copied into DD.field at the ordinal of its Field. When the installParam tag is present, it is
 * Base64-decoded into JSON whose keys supply the digests, the verify URI, the clear-data setting
 * and the importance level. The ordinal of every field is collected as it is looked up. At the end
 * DD.isFieldsDataPresent is asked about exactly that list, so the result covers only the fields
 * this pass tried to read.
 */
package cn.dradaria.fitapp.update.util;

import cn.dradaria.fitapp.update.DownloadDescriptor;
import cn.dradaria.fitapp.update.DownloadDescriptor.Field;
import cn.dradaria.fitapp.update.process.INewVersionInfo;
import cn.dradaria.fitapp.utils.LogUtils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class AnalysisDDFile {
    
    private static final String TAG = "AnalysisDDFile";
    
    /**
     * 解析Http DD 文件
     */
    public static boolean analysisDDFile(ChunkedString charr,DownloadDescriptor DD) {
        // Ordinals of the fields to check at the end, in lookup order. Each ordinal is added
        // before its lookup, so a field whose lookup throws is still part of the check.
        ArrayList<Integer> fields = new ArrayList<Integer>();
        try {
            
            //--- size
            fields.add(Field.SIZE.ordinal());
            // A missing or empty tag leaves the slot untouched, but the SIZE ordinal stays in the
            // list either way; every top-level tag below follows the same pattern.
            ChunkedString res = XmlUtil.getTagValue(charr, "size");
            if (res != null && res.length() > 0) {
                // A non-numeric size throws NumberFormatException, and the outer catch then ends
                // parsing with only SIZE in the list. The stored size is 36 less than the tag
                // value, so "1036" gives 1000, kept both as text in the field array and as the
                // long DD.size.
                long old = Long.valueOf(res.toString());
                long news = old - 36;
                DD.field[Field.SIZE.ordinal()] = String.valueOf(news) ;
                DD.size = news;
            }
            
            //---- object uri
            fields.add( Field.OBJECT_URI.ordinal());
            res = XmlUtil.getTagValue(charr, "objectURI");
            if (res != null && res.length() > 0) {
                DD.field[Field.OBJECT_URI.ordinal()] = res.toString();
            }
            
            // --- type
            fields.add(Field.TYPE.ordinal());
            res = XmlUtil.getTagValue(charr, "type");
            if (res != null && res.length() > 0) {
                DD.field[Field.TYPE.ordinal()] = res.toString();
            }
            
            // --- name
            fields.add( Field.NAME.ordinal());
            res = XmlUtil.getTagValue(charr, "name");
            if (res != null && res.length() > 0) {
                DD.field[Field.NAME.ordinal()] = res.toString();
            }
            
            // --- version
            fields.add( Field.VERSION.ordinal());
            // The VERSION slot is read from the DDVersion tag, not from a tag named version.
            res = XmlUtil.getTagValue(charr, "DDVersion");
            if (res != null && res.length() > 0) {
                DD.field[Field.VERSION.ordinal()] = res.toString();
            }
            
            // --- vendor
            fields.add(Field.VENDOR.ordinal());
            res = XmlUtil.getTagValue(charr, "vendor");
            if (res != null && res.length() > 0) {
                DD.field[Field.VENDOR.ordinal()] = res.toString();
            }
            
            // --- description
            fields.add( Field.DESCRIPTION.ordinal());
            res = XmlUtil.getTagValue(charr, "description");
            if (res != null && res.length() > 0) {
                DD.field[Field.DESCRIPTION.ordinal()] = res.toString();
            }
            
            // --- install notify uri
            fields.add( Field.INSTALL_NOTIFY_URI.ordinal());
            res = XmlUtil.getTagValue( charr, "installNotifyURI");
            if (res != null && res.length() > 0) {
                DD.field[Field.INSTALL_NOTIFY_URI.ordinal()] = res.toString();
            }
            
            // --- install param  && obj header && content digest && url
            res = XmlUtil.getTagValue(charr, "installParam");
            if (res != null && res.length() > 0) {
                DD.field[Field.INSTALL_PARAM.ordinal()] = res.toString();  
                fields.add( Field.INSTALL_PARAM.ordinal());
                JSONObject jObject = null;
                
                try {
                    // The tag text is Base64-decoded and turned back into a string with the
                    // platform default charset, then parsed as a JSON object.
                    String paramString = new String(Base64.decode(res.toString().getBytes()));
                    jObject = new JSONObject(paramString);
                    
                } catch (JSONException e) {
                    e.printStackTrace();
                    LogUtils.debug(TAG,
                            "get digest value form installParam error.");
                }
                
                String hd = null;
                try {
                    fields.add(Field.OBJECT_HEADER_DIGEST.ordinal());
                    // getString throws JSONException when the key is missing, and the catch then
                    // stores an empty string. A present but empty value leaves the slot untouched.
                    // Digests are stored upper-cased, so "ab12" becomes "AB12".
                    hd = jObject.getString("objectHeaderDigest");
                    if (!StringUtil.isNullOrEmpty(hd)) {
                        DD.field[Field.OBJECT_HEADER_DIGEST.ordinal()] = hd.toUpperCase();
                    }else{
                        LogUtils.debug(TAG, "not get objectHeaderDigest value from dd file.");
                    }
                } catch (JSONException e) {
                    DD.field[Field.OBJECT_HEADER_DIGEST.ordinal()] = "";
                    e.printStackTrace();
                    LogUtils.debug(TAG,
                            "get digest value form installParam error.");
                }
                
                try {
                    fields.add( Field.OBJECT_CONTENT_DIGEST.ordinal());
                    // The hd variable is reused for each key, and each block writes only its own
                    // slot.
                    hd = jObject.getString("objectContentDigest");
                    if (!StringUtil.isNullOrEmpty(hd)) {
                        DD.field[Field.OBJECT_CONTENT_DIGEST.ordinal()] = hd.toUpperCase();
                    }else{
                        LogUtils.debug(TAG, "not get objectContentDigest value from dd file.");
                    }
                } catch (JSONException e) {
                    DD.field[Field.OBJECT_CONTENT_DIGEST.ordinal()] = "";
                    e.printStackTrace();
                    LogUtils.debug(TAG, "get digest value form installParam error.");
                }
                
                // url verify download
                try {
                    fields.add( Field.OBJECT_DOWNLOAD_VERIFY_URI.ordinal());
                    hd = jObject.getString("objectDownloadVerifyURI");
                    if (!StringUtil.isNullOrEmpty(hd)) {
                        // The verify URI is stored as given, without the upper-casing applied to
                        // the digests.
                        DD.field[Field.OBJECT_DOWNLOAD_VERIFY_URI.ordinal()] = hd;
                    }else{
                        LogUtils.debug(TAG, "not get objectDownloadVerifyURI value from dd file.");
                    }
                } catch (JSONException e) {
                    DD.field[Field.OBJECT_DOWNLOAD_VERIFY_URI.ordinal()] = "";
                    e.printStackTrace();
                    LogUtils.debug(TAG,
                            "get digest value form installParam error.");
                }
                
                // status clear
                try {
                    fields.add(Field.CLEAR_USER_DATA.ordinal());
                    hd = jObject.getString("clearUserData");
                    if (!StringUtil.isNullOrEmpty(hd)) {
                        DD.field[Field.CLEAR_USER_DATA.ordinal()] = hd;
                    }else{
                        LogUtils.debug(TAG, "not get clearUserData value from dd file.");
                    }
                } catch (JSONException e) {
                    // When the clearUserData key is missing, the slot falls back to the
                    // CLEAN_CACHE_AND_DATA value instead of an empty string.
                    DD.field[Field.CLEAR_USER_DATA.ordinal()] = String.valueOf(INewVersionInfo.DataClearType.CLEAN_CACHE_AND_DATA.value());
                    e.printStackTrace();
                    LogUtils.debug(TAG,
                            "get digest value form installParam error.");
                }
                
                // status importantLevel
                try {
                    fields.add(Field.IMPORTANT_LEVEL.ordinal());
                    hd = jObject.getString("importantLevel");
                    if (!StringUtil.isNullOrEmpty(hd)) {
                        DD.field[Field.IMPORTANT_LEVEL.ordinal()] = hd;
                    }else{
                        LogUtils.debug(TAG, "not get importantLevel value from dd file.");
                    }
                } catch (JSONException e) {
                    // When the importantLevel key is missing, the slot falls back to the
                    // GENERAL_VERSION value.
                    DD.field[Field.IMPORTANT_LEVEL.ordinal()] = String.valueOf(INewVersionInfo.NewVersionImportantLevel.GENERAL_VERSION.value());
                    e.printStackTrace();
                    LogUtils.debug(TAG,
                            "get digest value form installParam error.");
                }
            }else{
                LogUtils.debug(TAG, "not get installParam value from dd file.");
            }
        } catch (Exception e) {
            // Any exception other than the JSONExceptions caught inside ends parsing here. The
            // check then runs on the ordinals added so far, with the slots filled so far.
            e.printStackTrace();
        }
        // check Fields
        Integer[] fArr = new Integer[fields.size()];
        fields.toArray(fArr);
        return DD.isFieldsDataPresent(fArr);
    }
}

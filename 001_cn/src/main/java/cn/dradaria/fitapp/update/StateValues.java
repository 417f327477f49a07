/*
 * Keeps update-related state as string key/value pairs in a Properties object backed by an
 * app-private file whose name is fixed at construction. load() merges the file's contents into
 * memory and commit() writes the whole in-memory set back to the file and syncs it to storage.
 * get(), put() and clear() touch only memory, so nothing reaches the file until commit() runs. The
 * string constants are the key names stored in the file, and the int constants are numeric state
 * codes. Only load() and commit() are synchronized on the instance.
 */
package cn.dradaria.fitapp.update;

import android.content.Context;

import cn.dradaria.fitapp.update.util.Base64;
import cn.dradaria.fitapp.update.util.StringUtil;
import cn.dradaria.fitapp.utils.LogUtils;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

public class StateValues {
	private String TAG = "StateValues";
    public static final String UPDATING_PROGRESS = "UPDATING_PROGRESS";
    public static final String MD5_DIGEST_PROGRESS = "MD5_DIGEST_PROGRESS";

    /**
     * Keys for the fields of one description record; the number after DD matches the constant's
     * index, and put() logs the values of the DD1 and DD7 keys encoded instead of raw.
     */
    public static final String DD_FIELD0 = "DD0_SIZE";
    public static final String DD_FIELD1 = "DD1_OBJECT_URI";
    public static final String DD_FIELD2 = "DD2_TYPE";
    public static final String DD_FIELD3 = "DD3_NAME";
    public static final String DD_FIELD4 = "DD4_VERSION";
    public static final String DD_FIELD5 = "DD5_VENDOR";
    public static final String DD_FIELD6 = "DD6_DESCRIPTION";
    public static final String DD_FIELD7 = "DD7_INSTALL_NOTIFY_URI";
    public static final String DD_FIELD8 = "DD8_NEXT_URL";
    public static final String DD_FIELD9 = "DD9_INFO_URL";
    public static final String DD_FIELD10 = "DD10_ICON_URI";
    public static final String DD_FIELD11 = "DD11_INSTALL_PARAM";
    public static final String DD_SIZE = "DD_PACK_SIZE";
    public static final String DD_IMPORTANT_LEVEL = "DD_IMPORTANT_LEVEL";

    public static final String DD_CLEAR_USERDATA = "DD_CLEAR_USERDATA";
    public static final String DATA_PARTITION_DISPARITY = "DATA_PARTITION_DISPARITY";

    public static final String DL_STATUS = "DL_STATUS";
    public static final String DL_PERCENT = "DL_PERCENT";
    public static final String ST_DOWNLOADED_SIZE = "DL_DOWNLOADED_SIZE";
    public static final String DL_SIZE = "DL_SIZE";
    public static final String DL_VERSION = "DL_VERSION";
    /**
     * Saved files hold this string, not the constant name, so editing the string would leave
     * values saved earlier under the old key unread.
     */
    public static final String FOTA_START_VERSION = "FOTA_STAET_VERSION";
    public static final String LAST_ERROR = "LAST_ERROR";

    public static final String SERVICE_STATUS = "SERVICE_STATUS";
    /**
     * These three keys carry the package prefix, unlike the bare keys above, so they cannot
     * collide with them in the same store.
     */
    public static final String WIFI_ONLY_CHECK = "cn.dradaria.fitapp.update.wifi_only_check";
    public static final String DOWNLOAD_STATUS = "cn.dradaria.fitapp.update.downloadstatus";
    public static final String DOWNLOAD_VERSION = "cn.dradaria.fitapp.update.toversion";
    
    /**
     * Codes are plain ints, so their numbers must stay stable for anything that stored them; 2, 3
     * and 27 to 30 are not assigned here.
     */
    public static final int STATE_UNKNOWN = 1;
    public static final int STATE_NO_UPDATE = 4;
	public static final int STATE_FOUND_PKG = 5;
	public static final int STATE_DOWNLOADING = 6;
	public static final int STATE_DOWNLOADING_PAUSED = 7;
	public static final int STATE_DOWNLOAD_COMPLETE = 8;	
	public static final int STATE_UPDATING = 9;
	public static final int STATE_UPDATE_SUCCEEDED = 10;
	public static final int STATE_UPDATE_FAILED = 11;
	public static final int STATE_NETWORK_ERROR = 12;

	public static final int STATE_DM_ABORTED_ERROR = 13;
	public static final int STATE_DL_ABORTED_ERROR = 14;
	public static final int STATE_DM_SESSION_ABORT_RESUME = 15;
	public static final int STATE_DL_SESSION_ABORT_RESUME = 16;
	public static final int STATE_DM_SESSION_RETRY_OTHER_SERVER = 17;
	public static final int STATE_NET_CONNECTED = 18;
	public static final int STATE_CALCULATING_MD5_DIGEST = 19;
	public static final int STATE_CALCULATE_MD5_DIGEST_SUCCEEDED = 20;
	public static final int STATE_CALCULATE_MD5_DIGEST_ERROR = 21;
	public static final int STATE_PACKAGE_CANCEL_RELEASED = 22;
	public static final int STATE_UPDATE_FAILED_CAUSED_BY_DATA_PARTITION_FULL = 23;
	public static final int STATE_UPDATE_FAILED_CAUSED_BY_OTHERS_PARTITION_FULL = 24;
	public static final int STATE_DL_SESSION_CANCELED = 25;
	public static final int STATE_DL_SESSION_STOPPED_CAUSED_BY_NOT_ENOUGH_FREE_SPACE = 26;

	public static final int STATE_UPDATE_FAILED_CAUSED_BY_OTHERS_REASON = 31;
	public static final int STATE_START_INITIALIZE = 32 ;
	public static final int STATE_INITIALIZE_COMPLETE = 33;
	public static final int STATE_CURRENT_STATUS= 34;
	public static final int STATE_RUNTIME_FREE_SPACE_NOT_ENOUGH = 35;
	public static final int STATE_SEARCHING_PACKAGE = 36;
	public static final int STATE_INITIALIZE_FAILED = 37;
	public static final int STATE_DM_PAUSED_BY_ENTER_GAME_MODE = 38;
	public static final int STATE_DL_PAUSED_BY_ENTER_GAME_MODE = 39;
	
	public static final int STATE_UPDATE_SUSPENDED = 40;
	public static final int STATE_UPDATE_RESUMED = 41;
	public static final int STATE_UPDATE_CANCELED = 42 ;
	public static final int STATE_UPDATE_PAUSED_BY_ENTER_GAME_MODE = 43 ;
	public static final int STATE_UPDATE_FAILED_CAUSED_BY_PACKAGE_SIGNATURE_MISMATCH = 44;
	public static final int STATE_DL_PLAUSE_BY_NETWORK_CHANGED = 45;

    private final Context mContext;
    /**
     * In-memory copy shared by every method; load() fills it, put() and clear() change it, and
     * commit() writes it out.
     */
    private final Properties mProps;
    private final String mFileName;

    public static enum UpdateType {
        FOTA_UPDATE, 
        LOCAL_UPDATE ,
        UNDEFINED
    }


    /**
     * Only sets up an empty Properties; call load() before get() if previously committed values
     * are needed.
     */
    public StateValues(final Context context,final String fileName) {
    	LogUtils.debug(TAG,"StateValues fileName = "+fileName);
        mContext = context;
        mFileName = fileName;
        mProps = new Properties();
    }

    public synchronized void load() {

        FileInputStream fis;
        try {
            // openFileInput looks in the app's private files directory; when no file exists yet it
            // throws FileNotFoundException, caught below, and the properties stay as they were.
            fis = mContext.openFileInput(mFileName);
            try {
                // Properties.load adds or replaces keys found in the file but never removes keys
                // already in memory, so calling load() twice without clear() merges rather than
                // resets.
                mProps.load(fis);
            } catch (FileNotFoundException e) {
            	LogUtils.debug(TAG,"FileNotFoundException");
            } finally {
                if (fis != null) {
                    try {
                        fis.close();
                    } catch (IOException e) {
						e.printStackTrace();
                    }
                }
            }
        } catch (FileNotFoundException e1) {
        	LogUtils.debug(TAG,"FileNotFoundException");
        } catch (IOException e1) {
			e1.printStackTrace();
        }
    }

    public synchronized void commit() {

        FileOutputStream fos;
        LogUtils.debug(TAG,"StateValues commit");
        try {
            // MODE_PRIVATE replaces the existing file, so after a successful commit it holds
            // exactly the current in-memory entries, no more.
            fos = mContext.openFileOutput(mFileName, Context.MODE_PRIVATE);
            try {
                mProps.store(fos, null);
                // make sure flush to file asap to avoid lost value.
                fos.flush();
                // flush() only empties the Java stream buffer; sync() asks the OS to push the
                // written bytes to the device before close.
                fos.getFD().sync();
            } catch (FileNotFoundException e) {
				e.printStackTrace();
            } finally {
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException e) {
						e.printStackTrace();
                    }
                }
            }
        } catch (FileNotFoundException e1) {
			e1.printStackTrace();
        } catch (IOException e1) {
			e1.printStackTrace();
        }
    }

    /**
     * Empties memory only; the file keeps its old contents until commit(), which then writes an
     * empty set.
     */
    public void clear() {
        mProps.clear();
        LogUtils.debug(TAG,"StateValues clear");

    }

    /**
     * A missing key comes back as an empty string, so callers cannot tell an absent key from one
     * stored as "".
     */
    public String get(final String name) {
        String v = mProps.getProperty(name);
        if (v == null) {
            v = "";
        }
        LogUtils.debug(TAG,"StateValues get key = "+name+" value = "+v);
        return v;
    }

    public void put(final String name, final String value) {
    	// The key test is case-insensitive, and an empty or null value skips encoding; for example
    	// a non-empty value under "dd1_object_uri" is logged as its Base64.encode form of the
    	// default-charset bytes.
    	if(("DD1_OBJECT_URI".equalsIgnoreCase(name) || "DD7_INSTALL_NOTIFY_URI".equalsIgnoreCase(name)) && !StringUtil.isNullOrEmpty(value)){
    		LogUtils.debug(TAG,"StateValues put key = "+name+" value = "+new String(Base64.encode(value.getBytes()))); 		
    	}else{
    		LogUtils.debug(TAG,"StateValues put key = "+name+" value = "+value);
    	}
        // A null value leaves any existing entry unchanged rather than removing it.
        if (value != null) {
            mProps.setProperty(name, value);
        }
    }
}

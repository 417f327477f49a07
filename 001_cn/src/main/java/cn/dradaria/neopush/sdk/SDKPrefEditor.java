/*
 * Stores push SDK state in two SharedPreferences files. The ticket file, opened in multi-process
 * mode, holds a ticket string, a "yes"/"no" debug flag taken from BuildConfig and a ticket time.
 * The private file holds one serialized LocalRecoder per app, keyed by its package name. Every
 * accessor reads and parses that record anew, and every change writes the whole record back
 * through saveLocalRecoderInfo. Alias and topic updates only take effect after registerApp has
 * created a record.
 */
package cn.dradaria.neopush.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import cn.dradaria.neopush.commons.BuildConfig;
import cn.dradaria.neopush.commons.NeoLog;

import java.util.List;

public class SDKPrefEditor {

    /**
     * Name of the private preferences file that holds the LocalRecoder string.
     */
    private static final String PUSH_EXTRA = "nubiapush_extra";
    /**
     * Name of the multi-process file that all the ticket methods share.
     */
    public static final String TICKET_MEM_NAME = "save_ticket_info";
    private static final String TICKET_MEM = "ticket_content";
    private static final String TICKET_DEBUG = "ifdebug";
    /**
     * The debug flag is stored as one of these two strings, not as a boolean.
     */
    private static final String TICKET_IF_DEBUG_YES = "yes";
    private static final String TICKET_IF_DEBUG_NO = "no";
    /**
     * Key for the ticket time, a long that reads as 0 when it is unset or cleared.
     */
    private static final String TICKET_TIME_MEM = "ticket_time";

    /**
     * Writes the ticket and the current debug flag in one synchronous commit.
     */
    public static void saveTicket(Context context, String ticket) {
        SharedPreferences sp = context.getSharedPreferences(TICKET_MEM_NAME, Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor spEditor = sp.edit();
        spEditor.putString(TICKET_MEM, ticket);

        if (BuildConfig.isDebug()) {
            spEditor.putString(TICKET_DEBUG, TICKET_IF_DEBUG_YES);
            NeoLog.i("pushlog","save ticket debug yes");
        } else {
            spEditor.putString(TICKET_DEBUG, TICKET_IF_DEBUG_NO);
            NeoLog.i("pushlog","save ticket debug no");
        }
        spEditor.commit();
    }
/**
 * Rewrites only the debug flag and returns whether the commit succeeded; the stored ticket is left
 * unchanged.
 */
public static boolean saveTicketIsDebug(Context context){
	
	SharedPreferences sp = context.getSharedPreferences(TICKET_MEM_NAME, Context.MODE_MULTI_PROCESS);
    SharedPreferences.Editor spEditor = sp.edit();
   
    if (BuildConfig.isDebug()) {
    	 spEditor.putString(TICKET_DEBUG, TICKET_IF_DEBUG_YES);
    	 NeoLog.i("pushlog","save ticket debug yes");
    } else {
    	spEditor.putString(TICKET_DEBUG, TICKET_IF_DEBUG_NO);
    	NeoLog.i("pushlog","save ticket debug no");
    }

   
	return spEditor.commit();
}
    /**
     * Returns 0 if no time has been saved.
     */
    public static long getTicketTime(Context context){
    	SharedPreferences sp = context.getSharedPreferences(TICKET_MEM_NAME, Context.MODE_MULTI_PROCESS);
         return sp.getLong(TICKET_TIME_MEM, 0);
    }
    public static void saveTicketTime(Context context, long curTime){
    	SharedPreferences sp = context.getSharedPreferences(TICKET_MEM_NAME, Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor spEditor = sp.edit();
        spEditor.putLong(TICKET_TIME_MEM, curTime);
        spEditor.commit();
    }
    /**
     * Returns an empty string when no ticket is stored, or after clearTicket.
     */
    public static String getTicket(Context context) {
        SharedPreferences sp = context.getSharedPreferences(TICKET_MEM_NAME, Context.MODE_MULTI_PROCESS);
        return sp.getString(TICKET_MEM, "");
    }
    /**
     * Returns "yes" or "no" once saveTicket or saveTicketIsDebug has run, and an empty string
     * before that.
     */
    public static String isDebugTicket(Context context) {
        SharedPreferences sp = context.getSharedPreferences(TICKET_MEM_NAME, Context.MODE_MULTI_PROCESS);
        return sp.getString(TICKET_DEBUG, "");
    }
    /**
     * Blanks the ticket and resets its time to 0 but keeps the debug flag.
     */
    public static void clearTicket(Context context) {
        SharedPreferences sp = context.getSharedPreferences(TICKET_MEM_NAME, Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor spEditor = sp.edit();
        spEditor.putString(TICKET_MEM, "");
        spEditor.putLong(TICKET_TIME_MEM, 0);
        spEditor.commit();
    }

    /**
     * A missing key and an empty string (written by unregisterPush or by saving null) both yield
     * null. parserFromSp may also return null, so callers must check the result.
     */
    public static LocalRecoder getLocalRecoder(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(PUSH_EXTRA,
                Context.MODE_PRIVATE);
        String result = sharedPreferences.getString(context.getPackageName(), "");
        if (TextUtils.isEmpty(result)) {
            NeoLog.i("getLocalRecoder = null");
            return null;
        } else {
            LocalRecoder recoder = LocalRecoder.parserFromSp(result);
            if(recoder!=null)
            	NeoLog.i("getLocalRecoder ="+recoder.toString());
            return recoder;
        }
    }

    /**
     * The class-level lock serializes writers that go through this method. A null record is saved
     * as an empty string, which getLocalRecoder reads back as null.
     */
    private synchronized static void saveLocalRecoderInfo(Context context, LocalRecoder recoder) {
        SharedPreferences preferences = context.getSharedPreferences(PUSH_EXTRA,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor spEditor = preferences.edit();
        String pkgName = context.getPackageName();
        if (recoder == null) {
            spEditor.putString(pkgName, "");
            NeoLog.i("saveLocalRecoderInfo null");
        } else {
            String recoderStr = recoder.buildToSp();
            	NeoLog.i("saveLocalRecoderInfo ="+recoderStr);
            spEditor.putString(pkgName, recoderStr);
        }
        spEditor.commit();
    }

    /**
     * Loads the existing record or starts a new one, then overwrites the registration fields and
     * stamps the current time in milliseconds. Alias and topic fields from an earlier record are
     * kept.
     */
    public static void registerApp(Context context, String appId, String regId, String appKey) {
        LocalRecoder recoder = getLocalRecoder(context);
        if (recoder == null) {
            recoder = new LocalRecoder();
        }
        recoder.setAppId(appId);
        recoder.setPackageName( context.getPackageName());
        recoder.setRegId(regId);
        recoder.setAppKey(appKey);
        recoder.setRegisterTime(System.currentTimeMillis());
        saveLocalRecoderInfo(context, recoder);
    }

    /**
     * Blanks the record directly, without the lock used by saveLocalRecoderInfo; after this every
     * getter sees no record.
     */
    public static void unregisterPush(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PUSH_EXTRA,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor spEditor = preferences.edit();
        spEditor.putString(context.getPackageName(), "");
        spEditor.commit();
    }

    /**
     * 处理别名，只用处理set alias,unset alias 使用覆盖处理逻辑
     * 
     * @param context
     * @param alias
     */
    public static void setAlias(Context context, String alias) {
        // Does nothing when the app has no record yet; the same holds for the other alias and
        // topic updaters.
        LocalRecoder recoder = getLocalRecoder(context);
        if (recoder != null) {
            recoder.setAliasSetTime(System.currentTimeMillis());
            recoder.setAlias(alias);
            saveLocalRecoderInfo(context, recoder);
        }
    }

    public static void unsetAlias(Context context) {
        LocalRecoder recoder = getLocalRecoder(context);
        if (recoder != null) {
            // A time of -1 marks the alias as unset, which makes getLastAlias return null.
            recoder.setAliasSetTime(-1);
            recoder.setAlias(null);
            saveLocalRecoderInfo(context, recoder);
        }
    }

    public static void setTopic(Context context, List<String> topics) {
        LocalRecoder recoder = getLocalRecoder(context);
        if (recoder != null) {
            // Replaces the whole stored topic list instead of merging with it.
            recoder.setTopicSetTime(System.currentTimeMillis());
            recoder.setTopics(topics);
            saveLocalRecoderInfo(context, recoder);
        }
    }

    public static void unsetTopic(Context context, List<String> topics) {
        LocalRecoder recoder = getLocalRecoder(context);
        if (recoder != null) {
            // Clears the entire stored list and marks it unset with a time of -1.
            recoder.setTopicSetTime(-1);
            recoder.setTopics(null);
            saveLocalRecoderInfo(context, recoder);
        }
    }

    public static void getTopics(Context context) {
        LocalRecoder recoder = getLocalRecoder(context);
        if (recoder != null) {
            // Resets the last topic-get time to -1 and saves the record; nothing is returned.
            recoder.setLastTopicGetTime(-1);
            saveLocalRecoderInfo(context, recoder);
        }
    }

    public static String getLastAlias(Context context) {
        LocalRecoder recoder = getLocalRecoder(context);
        // The alias is returned only while its set time is positive, so with no record or after
        // unsetAlias (time -1) the result is null.
        if (recoder != null && recoder.getAliasSetTime() > 0) {
            return recoder.getAlias();
        }
        return null;
    }

    public static List<String> getLastTopic(Context context) {
        LocalRecoder recoder = getLocalRecoder(context);
        // Same rule as getLastAlias: the result is null unless topics were set with a positive
        // time.
        if (recoder != null && recoder.getTopicSetTime() > 0) {
            return recoder.getTopics();
        }
        return null;
    }

    /**
     * Returns -1 when there is no record; a stored record also holds -1 after unsetAlias.
     */
    public static long aliasSetTime(Context context) {
        LocalRecoder recoder = getLocalRecoder(context);
        if (recoder == null) {
            return -1;
        } else {
            return recoder.getAliasSetTime();
        }
    }

    /**
     * Returns -1 without a record, otherwise the stored time, which is also -1 after unsetTopic.
     */
    public static long topicSubscribeTime(Context context) {
        LocalRecoder recoder = getLocalRecoder(context);
        if (recoder == null) {
            return -1;
        } else {
            return recoder.getTopicSetTime();
        }
    }

    /**
     * Returns -1 without a record, and also -1 after getTopics has run.
     */
    public static long topicGetTime(Context context) {
        LocalRecoder recoder = getLocalRecoder(context);
        if (recoder == null) {
            return -1;
        } else {
            return recoder.getLastTopicGetTime();
        }
    }

    /**
     * This getter and the appKey and regId getters return null when there is no record.
     */
    public static String getAppId(Context context) {
        LocalRecoder recoder = getLocalRecoder(context);
        if (recoder != null) {
            return recoder.getAppId();
        }
        return null;
    }

    public static String getAppKey(Context context) {
        LocalRecoder recoder = getLocalRecoder(context);
        if (recoder != null) {
            return recoder.getAppKey();
        }
        return null;
    }

    public static String getRegId(Context context) {
        LocalRecoder recoder = getLocalRecoder(context);
        if (recoder != null) {
            return recoder.getRegId();
        }
        return null;
    }

    /**
     * Returns the millisecond time set by registerApp, or -1 without a record.
     */
    public static long appRegisterTime(Context context) {
        LocalRecoder recoder = getLocalRecoder(context);
        if (recoder == null) {
            return -1;
        } else {
            return recoder.getRegisterTime();
        }
    }

    /**
     * Returns the same registration time as appRegisterTime, or -1 without a record.
     */
    public static long getLastRegRequestTime(Context context, String pkgName) {
        LocalRecoder recoder = getLocalRecoder(context);
        if (recoder == null) {
            return -1;
        } else {
            return recoder.getRegisterTime();
        }
    }

}

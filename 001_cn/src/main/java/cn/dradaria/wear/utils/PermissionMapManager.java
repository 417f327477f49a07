/*
 * Keeps a VersionConfig that maps package names to types, and turns a list of package names into a
 * grouped, type-sorted list of VersionEntry rows. The config comes from an init_permission XML
 * resource parsed on a background thread, from a server upgrade list fetched at most once per 24
 * hours, or from the permission_info preferences. setVersionConfig chooses between a new config
 * and the stored one by comparing version codes. buildPermissionList reloads from preferences
 * whenever the current config has no entries. One lazily created instance is shared through
 * getInstance.
 */
package cn.dradaria.wear.utils;

import android.content.res.XmlResourceParser;
import android.text.TextUtils;

import cn.dradaria.wear.AppContext;
import cn.dradaria.wear.R;
import cn.dradaria.wear.api.ApiCallback;
import cn.dradaria.wear.api.RequestProxy;
import cn.dradaria.wear.data.VersionConfig;
import cn.dradaria.wear.data.VersionEntry;
import cn.dradaria.wear.utils.thread.BackgroundThread;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class PermissionMapManager {
    private static PermissionMapManager instance;
    private VersionConfig versionConfig;
    /**
     * Orders entries by the natural ordering of their type, which places equal types next to each
     * other.
     */
    private Comparator<VersionEntry> comparator = new Comparator<VersionEntry>() {

        public int compare(VersionEntry a1, VersionEntry a2) {
            return a1.getType().compareTo(a2.getType());
        }
    };

    private PermissionMapManager() {
        versionConfig = new VersionConfig();
    }

    /**
     * Creation is synchronized on the class, so concurrent first calls get the same instance.
     */
    public static PermissionMapManager getInstance() {
        synchronized (PermissionMapManager.class) {
            if (instance == null) {
                instance = new PermissionMapManager();
            }
        }
        return instance;
    }

    /**
     * Rebuilds the config from the stored map string and default type, passing an empty string for
     * any value that was never stored.
     */
    private void loadVersionConfigFromPrefs() {
        if (versionConfig == null) {
            versionConfig = new VersionConfig();
        }
        String versionMap = PreferenceUtils.getPermissionString("version_map", "");
        String defaultType = PreferenceUtils.getPermissionString("default_type", "");
        versionConfig.setVersionMap(versionMap);
        versionConfig.setDefaultType(defaultType);
    }


    /**
     * Returns null for a null array. Each package name is compared with the config entries after
     * trimming both sides; a match takes the config's entry, and a miss gets a new entry with the
     * default type. Known entries are sorted by type and placed before the unknown ones, which
     * keep input order. In the result only the first entry of each run of equal types keeps its
     * type and the rest get null, so types [a, a, b] become [a, null, b].
     */
    public ArrayList<VersionEntry> buildPermissionList(String[] pkList) {
        if (pkList == null) {
            return null;
        }
        if (versionConfig == null || versionConfig.getEntries() == null || versionConfig.getEntries().size() == 0) {
            loadVersionConfigFromPrefs();
        }
        String defaultType = versionConfig.getDefaultType();
        ArrayList<VersionEntry> entries = versionConfig.getEntries();
        ArrayList<VersionEntry> unknowList = new ArrayList<VersionEntry>();
        ArrayList<VersionEntry> knownList = new ArrayList<VersionEntry>();
        ArrayList<VersionEntry> outdateList = new ArrayList<VersionEntry>();
        for (int i = 0; i < pkList.length; i++) {
            // Added up front and removed on a match, so only the unmatched names remain in
            // unknowList.
            VersionEntry unknow = new VersionEntry(pkList[i], defaultType);
            unknowList.add(unknow);
            for (VersionEntry entry : entries) {
                String pkName = entry.getPackageName();
                if (TextUtils.equals(pkList[i].trim(), pkName.trim())) {
                    unknowList.remove(unknow);
                    knownList.add(entry);
                    // break keeps only the first matching config entry for this package name.
                    break;
                }
            }

        }
        Collections.sort(knownList, comparator);
        outdateList.addAll(knownList);
        outdateList.addAll(unknowList);

        ArrayList<VersionEntry> brackets = new ArrayList<VersionEntry>();
        int size = outdateList.size();
        for (int i = 0; i < size; i++) {
            if (i == 0) {
                VersionEntry entry = outdateList.get(i);
                brackets.add(entry);
                continue;
            }
            VersionEntry prev = outdateList.get(i - 1);
            VersionEntry curr = outdateList.get(i);
            // Compares against the previous entry in outdateList rather than the one just added,
            // so runs of three or more equal types still collapse to one typed header.
            if (TextUtils.equals(curr.getType(), prev.getType())) { //same type
                brackets.add(new VersionEntry(curr.getPackageName(), null));
            } else { //different types
                brackets.add(curr);
            }
        }

        return brackets;
    }


    /**
     * A null or empty config falls back to stored preferences. Otherwise the config is kept. If
     * its version code differs from the stored one, its map and default type are saved along with
     * the new code. If the codes match, the stored map and default type overwrite the ones in the
     * config.
     */
    public void setVersionConfig(VersionConfig config) {
        if (config == null || config.getEntries() == null || config.getEntries().size() == 0) {
            loadVersionConfigFromPrefs();
            return;
        }
        versionConfig = config;
        int versionCodeSp = PreferenceUtils.getPermissionInt("version_code", 0);
        int currentVersionCode = versionConfig.getVersionCode();
        if (versionCodeSp != currentVersionCode) {
            PreferenceUtils.putPermissionInt("version_code", currentVersionCode);
            PreferenceUtils.putPermissionString("version_map", versionConfig.getVersionMap());
            PreferenceUtils.putPermissionString("default_type", versionConfig.getDefaultType());
        } else {
            String versionMap = PreferenceUtils.getPermissionString("version_map", "");
            String defaultType = PreferenceUtils.getPermissionString("default_type", "");
            versionConfig.setVersionMap(versionMap);
            versionConfig.setDefaultType(defaultType);
        }

    }

    /**
     * 86400000 ms is 24 hours. request_time is saved before the request goes out, so a failed
     * request still waits a full day before the next try.
     */
    public void requestVersionUpdate() {
        long requestTime = PreferenceUtils.getPermissionLong("request_time", 0L);
        long currentTime = System.currentTimeMillis();
        // at most one request per day
        if (requestTime == 0 || currentTime - requestTime > 86400000L) {
            PreferenceUtils.putPermissionLong("request_time", currentTime);
        } else {
            return;
        }
        int versionCode = PreferenceUtils.getPermissionInt("version_code", 0);
        // Sends the stored version code. A success with a non-null body replaces the config, and
        // an error reloads it from preferences.
        RequestProxy.getInstance().requestUpgradeList(versionCode, new ApiCallback() {

            @Override
            public void onSuccess(Object obj, String successMsg) {
                if (obj != null) {
                    VersionConfig config = (VersionConfig) obj;
                    PermissionMapManager.getInstance().setVersionConfig(config);
                }
            }

            @Override
            public void onError(AppException e, String errorMsg) {
                PermissionMapManager.getInstance().setVersionConfig(null);
            }
        });

    }

    /**
     * Parses R.xml.init_permission on a BackgroundThread, taking the first attribute of each map,
     * code and type tag; if a tag name repeats, the last one wins.
     */
    public void loadInitPermissionXml() {
        BackgroundThread responseThread = new BackgroundThread(new Runnable() {

            @Override
            public void run() {
                int versionCode = 0;
                String mapString = null;
                String type = null;
                try {
                    XmlResourceParser parser = AppContext.getApplication().getResources().getXml(
                            R.xml.init_permission);
                    while (parser.getEventType() != XmlResourceParser.END_DOCUMENT) {
                        switch (parser.getEventType()) {
                            case XmlResourceParser.START_DOCUMENT: //文档开始事件,可以进行数据初始化处理
                                break;
                            case XmlResourceParser.START_TAG: //开始元素事件
                                String name = parser.getName();
                                if (TextUtils.equals(name, "map")) {
                                    mapString = parser.getAttributeValue(0);
                                } else if (TextUtils.equals(name, "code")) {
                                    versionCode = Integer.parseInt(parser.getAttributeValue(0));
                                } else if (TextUtils.equals(name, "type")) {
                                    type = parser.getAttributeValue(0);
                                }
                                break;
                            case XmlResourceParser.END_TAG: //元素结束事件
                                break;
                        }
                        parser.next(); //继续向下解析
                    }
                    // Only a non-empty map string is saved. It overwrites the stored version code,
                    // map and default type, and setVersionConfig(null) then reloads the config
                    // from those preferences. A parse or number error is printed, and because
                    // saving happens after the loop, nothing is stored.
                    if (!TextUtils.isEmpty(mapString)) {
                        PreferenceUtils.putPermissionInt("version_code", versionCode);
                        PreferenceUtils.putPermissionString("version_map", mapString);
                        PreferenceUtils.putPermissionString("default_type", type);
                        setVersionConfig(null);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        responseThread.start();

    }
}

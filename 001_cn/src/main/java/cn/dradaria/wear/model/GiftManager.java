/*
 * An enum singleton that issues gift-related requests and builds list models bound to their
 * parameters. getGiftForInstalledPackage scans installed apps and asks for gifts for the
 * user-installed ones. The list factories return models whose loadData sends the paged request,
 * and the detail and recommend calls fire single requests without a callback. It also keeps an
 * in-memory waiting set of package names, created on first use, which lives as long as the enum
 * constant.
 */
package cn.dradaria.wear.model;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.HashSet;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.simple.eventbus.EventBus;

import cn.dradaria.wear.AppContext;
import cn.dradaria.wear.api.RequestProxy;

/**
 * 礼包管理类
 */
public enum GiftManager {
    INSTANCE;

    private static final String PACKAGE_NAME = "PackageName";
    /**
     * Created lazily by getWaitingList or putToHashSet. removeFromHashSet copes with it still
     * being null.
     */
    private HashSet<String> mWaitingList;

    public void getGiftForInstalledPackage() {
        JSONArray mask = new JSONArray();
        PackageManager pm = AppContext.getApplication().getPackageManager();
        List<PackageInfo> packageInfoList = pm.getInstalledPackages(0);
        for (int i = 0; i < packageInfoList.size(); i++) {
            PackageInfo pi = packageInfoList.get(i);
            // Only apps without FLAG_SYSTEM are kept, and this app's own package is skipped. Each
            // kept package becomes an object of the form {"PackageName": <package>} in the array.
            if ((pi.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0
                    && !AppContext.getApplication().getPackageName().equals(pi.packageName)) {
                try {
                    JSONObject jo = new JSONObject();
                    jo.put(PACKAGE_NAME, pi.packageName);
                    mask.put(jo);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        // With no user-installed packages, an empty PagedModel is posted under the tag
        // request_install_package_gift instead of sending a request, so subscribers to that tag
        // still get an answer. Otherwise the request is sent with no callback.
        if (mask.length() == 0) {
            EventBus.getDefault().post(new PagedModel(), "request_install_package_gift");
        } else {
            RequestProxy.getInstance().requestInstallPackageGift(mask, null);
        }
    }

    public BaseListModel<GiftItem> getGiftForPackage(final int appId, final int status) {
        return new BaseListModel<GiftItem>() {

            @Override
            public void loadData(int listIndex) {
                super.loadData(listIndex);
                // The token is read on every load, so each page uses the token current at that
                // time.
                String token = AccountManager.getInstance().getToken();
                RequestProxy.getInstance().requestGiftListForPackage(token, appId, getCurrentPage(), listIndex, status, getRequestListener());
            }
        };
    }

    public BaseListModel<GiftItem> getMyGift(final String packageName, final int state) {
        return new BaseListModel<GiftItem>() {

            @Override
            public void loadData(int listIndex) {
                super.loadData(listIndex);
                // Unlike getGiftForPackage, this request carries no token.
                RequestProxy.getInstance().requestUserGiftList(packageName, state, getCurrentPage(), listIndex, getRequestListener());
            }
        };
    }

    public void getMyGiftDetail(String credit, int giftId) {
        RequestProxy.getInstance().requestUsergiftDetail(credit, giftId, null);
    }

    public void getNewRecommendGift() {
        // The fixed arguments 1 and 20 sit where getRecommendGiftModel passes the current page and
        // listIndex.
        RequestProxy.getInstance().requestRecommendGift(1, 20, null);
    }

    public void getOnlineGiftDetail(String credit, int giftId) {
        RequestProxy.getInstance().requestGiftDetail(credit, giftId, null);
    }

    public GroupModel getRecommendGiftModel() {
        return new GroupModel() {
            @Override
            public void loadData(int listIndex) {
                super.loadData(listIndex);
                RequestProxy.getInstance().requestRecommendGift(getCurrentPage(), listIndex, getRequestListener());
            }
        };
    }

    /**
     * Returns the live set, so a caller's additions and removals change the manager's state.
     */
    public HashSet<String> getWaitingList() {
        if (mWaitingList == null) {
            mWaitingList = new HashSet<>();
        }
        return mWaitingList;
    }

    /**
     * Creates the set on first use. Adding a name that is already present leaves the set
     * unchanged.
     */
    public void putToHashSet(String packageName) {
        if (mWaitingList == null) {
            mWaitingList = new HashSet<>();
        }
        if (!mWaitingList.contains(packageName)) {
            mWaitingList.add(packageName);
        }
    }

    public void removeFromHashSet(String packageName) {
        // Does nothing when the set was never created or the name is not in it.
        if (mWaitingList != null && mWaitingList.contains(packageName)) {
            mWaitingList.remove(packageName);
        }
    }
}

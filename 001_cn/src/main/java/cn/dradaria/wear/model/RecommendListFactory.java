/*
 * Builds the store's paged app lists as anonymous GroupModel subclasses, plus thin request helpers
 * that pass straight to RequestProxy. Each list overrides generateGroupHeritedProperty to tag its
 * group JSON with an appParentType and the ids it was built from, so the items under it carry
 * their list's origin; a null group property is passed back as null. Lists that load from the
 * network also override loadData: they call the base loadData, then request the current page at
 * the given size and hand the result to the model's request listener.
 */
package cn.dradaria.wear.model;

import cn.dradaria.wear.api.ApiCallback;
import cn.dradaria.wear.api.RequestProxy;

import org.json.JSONException;
import org.json.JSONObject;

public class RecommendListFactory {
    /**
     * 猜你喜欢模块
     */
    public GroupModel guessYouLikeList() {
        // Loads pages from AppStoreModel.requestRecommendUserApps with a null third argument and
        // tags the group GuessYouLike.
        return new GroupModel() {

            @Override
            protected JSONObject generateGroupHeritedProperty(JSONObject groupProperty)
                    throws JSONException {
                if (groupProperty == null) {
                    return groupProperty;
                }

                groupProperty.put("appParentType",
                                  "GuessYouLike");
                return groupProperty;
            }

            @Override
            public void loadData(int pageSize) {
                // The base class handles the call before the request is sent, and the page number
                // is then read from getCurrentPage().
                super.loadData(pageSize);

                AppStoreModel.getInstance().requestRecommendUserApps(getCurrentPage(),
                                                                     pageSize,
                                                                     null,
                                                                     getRequestListener());
            }

        };
    }

    /**
     * appId is used both in the tag and in the request. relevantAppList and installAgainList call
     * the same requestRecommendSoftList and differ only in the keys and appParentType they add.
     */
    public GroupModel relevantAppList(final int appId) {
        return new GroupModel() {

            @Override
            protected JSONObject generateGroupHeritedProperty(JSONObject groupProperty)
                    throws JSONException {
                if (groupProperty == null) {
                    return groupProperty;
                }

                groupProperty.put("relevantAppid",
                                  appId);
                groupProperty.put("appParentType",
                                  "RelevantRecommend");
                return groupProperty;
            }

            @Override
            public void loadData(int pageSize) {
                super.loadData(pageSize);

                RequestProxy.getInstance().requestRecommendSoftList(appId,
                                                        getCurrentPage(),
                                                        pageSize,
                                                        getRequestListener());
            }

        };
    }

    /**
     * Pages apps from requestDeveloperSoftList for this app and developer, and tags the group with
     * both ids under developerAppId and developerId.
     */
    public GroupModel sameDeveloperList(final int appId, final int developerId) {
        return new GroupModel() {

            @Override
            protected JSONObject generateGroupHeritedProperty(JSONObject groupProperty)
                    throws JSONException {
                if (groupProperty == null) {
                    return groupProperty;
                }

                groupProperty.put("developerAppId",
                                  appId);
                groupProperty.put("developerId",
                                  developerId);
                groupProperty.put("appParentType",
                                  "SameDeveloper");
                return groupProperty;
            }

            @Override
            public void loadData(int pageSize) {
                super.loadData(pageSize);

                RequestProxy.getInstance().requestDeveloperSoftList(appId,
                                                        developerId,
                                                        getCurrentPage(),
                                                        pageSize,
                                                        getRequestListener());
            }

        };
    }

    /**
     * This is the only list here with no loadData override: its items come from the PagedModel
     * passed to setData, and the group is tagged GuessYouLikeDownloadMgr.
     */
    public GroupModel downloadManagerList(PagedModel<AppItem> data) {
        GroupModel model = new GroupModel() {


            @Override
            protected JSONObject generateGroupHeritedProperty(JSONObject groupProperty)
                    throws JSONException {
                // Returns null directly, the same value the other lists pass back for a null group
                // property.
                if (groupProperty == null) {
                    return null;
                }

                groupProperty.put("appParentType",
                                  "GuessYouLikeDownloadMgr");
                return groupProperty;
            }

        };

        model.setData(data);

        return model;
    }

    /**
     * Tagged GuessYouLike and loaded through the same requestRecommendUserApps call with a null
     * third argument, as in guessYouLikeList.
     */
    public GroupModel searchList(String queryString) {
        return new GroupModel() {

            @Override
            protected JSONObject generateGroupHeritedProperty(JSONObject groupProperty)
                    throws JSONException {
                if (groupProperty == null) {
                    return groupProperty;
                }

                groupProperty.put("appParentType",
                                  "GuessYouLike");
                groupProperty.put("",
                                  queryString);
                groupProperty.put("",
                                  1);
                return groupProperty;
            }

            @Override
            public void loadData(int pageSize) {
                super.loadData(pageSize);

                AppStoreModel.getInstance().requestRecommendUserApps(getCurrentPage(),
                                                                     pageSize,
                                                                     null,
                                                                     getRequestListener());
            }

        };
    }

    /**
     * Always requests the first page of 12 apps for the given sort type. No caller uses it and the
     * API has no list by sort type: it goes to the proxy's empty request of that shape.
     */
    public void requestTopApps(int sortType, ApiCallback callback) {
        RequestProxy.getInstance().requestNoop(sortType, 1, 12, callback);
    }

    /**
     * Single-app lookups by id or by package name. The result goes straight to the callback, and
     * extra is passed through unchanged.
     */
    public void requestAppInfo(int appId, ApiCallback callback, String extra) {
        RequestProxy.getInstance().requestSoftInfo(appId, callback, extra);
    }

    public void requestAppInfoByPackage(String packageName, ApiCallback callback, String extra) {
        RequestProxy.getInstance().requestSoftByPackage(packageName, callback, extra);
    }

    /**
     * Uses the same request as guessYouLikeList, but passes the shown string as the third argument
     * and tags the group UserRecommend.
     */
    public GroupModel userRecommendList() {
        return new GroupModel() {

            @Override
            protected JSONObject generateGroupHeritedProperty(JSONObject groupProperty)
                    throws JSONException {
                if (groupProperty == null) {
                    return groupProperty;
                }

                groupProperty.put("appParentType",
                                  "UserRecommend");
                return groupProperty;
            }

            @Override
            public void loadData(int pageSize) {
                super.loadData(pageSize);
                AppStoreModel.getInstance().requestRecommendUserApps(getCurrentPage(),
                                                                     pageSize,
                                                                      "request_get_user_recommend_apps",
                                                                     getRequestListener());
            }

        };
    }

    /**
     * Install-again list: the soft's recommended softs (SoftRecSoftLists), paged with appId as the
     * soft id.
     */
    public GroupModel installAgainList(final int appId) {
        return new GroupModel() {

            @Override
            protected JSONObject generateGroupHeritedProperty(JSONObject groupProperty)
                    throws JSONException {
                if (groupProperty == null) {
                    return groupProperty;
                }

                // These keys keep the items apart from relevantAppList's, which come from the same
                // soft list request.
                groupProperty.put("installAgainAppid", appId);
                groupProperty.put("appParentType", "InstallAgain");
                return groupProperty;
            }

            @Override
            public void loadData(int pageSize) {
                super.loadData(pageSize);

                RequestProxy.getInstance().requestRecommendSoftList(appId,
                                               getCurrentPage(),
                                               pageSize,
                                               getRequestListener());
            }

        };
    }

    /**
     * Update lookups go through requestSoftDetailInfo by id, and through
     * requestSoftByPackageCached by package rather than the requestSoftByPackage that
     * requestAppInfoByPackage uses.
     */
    public void requestAppUpdate(int appId, ApiCallback callback, String extra) {
        RequestProxy.getInstance().requestSoftDetailInfo(appId, callback, extra);
    }

    public void requestAppUpdateByPackage(String packageName, ApiCallback callback, String extra) {
        RequestProxy.getInstance().requestSoftByPackageCached(packageName, callback, extra);
    }

    public void requestAppExtra(String packageName, ApiCallback callback, String extra) {
        RequestProxy.getInstance().requestCategoryApps(packageName, callback, extra);
    }

    /**
     * First page of the install-again list of a soft (see installAgainList).
     */
    public void requestInstallAgain(int softId, ApiCallback callback) {
        // Requests page 1 with 8 items and sends the result straight to the callback, so no
        // GroupModel paging state or group tag is involved.
        RequestProxy.getInstance().requestRecommendSoftList(softId, 1, 8, callback);
    }
}

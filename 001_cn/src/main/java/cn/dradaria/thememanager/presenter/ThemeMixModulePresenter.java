/*
 * Shows the locally installed themes that can supply one mix module, chosen by the module type
 * given at construction. queryLocalThemes gets its result as a post on the GET_LOCAL_THEME_LIST
 * tag. A non-empty list is checked against the local payment records, filtered by payment state
 * and by module support, sorted and shown. After the list is shown, the description of the mix
 * theme in use is read, and the name it gives for this module is passed to the view. register must
 * be called before queryLocalThemes for the result to arrive.
 */
package cn.dradaria.thememanager.presenter;

import android.util.ArrayMap;

import cn.dradaria.thememanager.ResultCode;
import cn.dradaria.thememanager.model.business.LocalDatabaseManager;
import cn.dradaria.thememanager.model.business.ResultCallback;
import cn.dradaria.thememanager.model.business.localfile.LocalFileManager;
import cn.dradaria.thememanager.model.business.payment.AuthDbManager;
import cn.dradaria.thememanager.model.business.payment.PaymentManager;
import cn.dradaria.thememanager.model.data.AuthDbInfo;
import cn.dradaria.thememanager.model.data.LocalTheme;
import cn.dradaria.thememanager.model.data.LocalThemeCollection;
import cn.dradaria.thememanager.model.data.ThemeDescription;
import cn.dradaria.thememanager.ui.viewinterface.FontView;
import cn.dradaria.thememanager.util.CommonUtil;
import cn.dradaria.thememanager.util.ThemeLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

public class ThemeMixModulePresenter implements Presenter {
    /**
     * Index of the module this screen serves; it decides both which themes pass filterByModule and
     * which name queryModuleDesc shows.
     */
    private int mModuleType;
    private FontView mView;

    public ThemeMixModulePresenter(FontView fontView, int i) {
        this.mView = fontView;
        this.mModuleType = i;
    }

    @Override
    public void register() {
        EventBus.getDefault().register(this);
    }

    @Override
    public void unregister() {
        EventBus.getDefault().unregister(this);
    }

    public void queryLocalThemes() {
        LocalThemeCollection.loadThemeList("GET_LOCAL_THEME_LIST");
    }

    @Subscriber(tag = "GET_LOCAL_THEME_LIST")
    public void onGetLocalThemesError(ResultCode resultCode) {
        ThemeLog.infoAlways("ThemeMixModulePresenter", "queryMixThemeList onGetLocalThemesError errorCode = " + resultCode);
        this.mView.showEmpty();
    }

    @Subscriber(tag = "GET_LOCAL_THEME_LIST")
    public void onGetLocalThemesSuccess(LocalThemeCollection localThemeCollection) {
        List<LocalTheme> dataCollection = localThemeCollection.getDataCollection();
        ThemeLog.infoAlways("ThemeMixModulePresenter", "queryMixThemeList onGetLocalThemesSuccess size = " + dataCollection.size());
        // An empty collection goes straight to the empty state without querying the payment
        // records.
        if (dataCollection.isEmpty()) {
            ThemeLog.infoAlways("ThemeMixModulePresenter", "queryMixThemeList onGetLocalThemesSuccess mixThemeBeanList is empty");
            this.mView.showEmpty();
            return;
        }
        checkPurchasedThemes(dataCollection);
    }

    private void checkPurchasedThemes(final List<LocalTheme> list) {
        LocalDatabaseManager.getInstance().queryLocalPaymentThemes(new ResultCallback() {
            @Override
            public void onError(ResultCode resultCode, String str) {
                // On a database error no map is passed, so only themes for which
                // PaymentManager.isPaymentSuccess returns false for their pay type survive the
                // filter.
                ThemeMixModulePresenter.this.showThemes(ThemeMixModulePresenter.this.filterPayableThemes(list, null));
            }

            @Override
            public void onSuccess(Object obj) {
                ArrayMap arrayMap = new ArrayMap();
                // A result of any other type leaves the map empty, which filters the same way as
                // the null map passed by onError.
                if (obj instanceof AuthDbManager) {
                    List<AuthDbInfo> authInfos = ((AuthDbManager) obj).getAuthInfos();
                    if (authInfos != null && !authInfos.isEmpty()) {
                        for (AuthDbInfo authDbInfo : authInfos) {
                            // A record counts when either its auth result or its pay result is 1.
                            // It is keyed by resource id, which filterPayableThemes compares with
                            // theme ids, and a later record with the same id replaces the earlier
                            // one.
                            if (authDbInfo.getAuthResult() == 1 || authDbInfo.getPayResult() == 1) {
                                arrayMap.put(Integer.valueOf(authDbInfo.getResId()), authDbInfo);
                            }
                        }
                    }
                }
                ThemeMixModulePresenter.this.showThemes(ThemeMixModulePresenter.this.filterPayableThemes(list, arrayMap));
            }
        });
    }

    private List<LocalTheme> filterPayableThemes(List<LocalTheme> list, ArrayMap<Integer, AuthDbInfo> arrayMap) {
        ArrayList arrayList = new ArrayList();
        for (LocalTheme localTheme : list) {
            // A theme is kept when isPaymentSuccess is false for its pay type, or otherwise when
            // its theme id is a key of the map. For example, theme 42 whose pay type makes
            // isPaymentSuccess true stays only if a record with resource id 42 was found.
            if (!PaymentManager.isPaymentSuccess(localTheme.getPayType()) || (arrayMap != null && arrayMap.containsKey(Integer.valueOf(localTheme.getThemeId())))) {
                arrayList.add(localTheme);
            }
        }
        return arrayList;
    }

    private void showThemes(List<LocalTheme> list) {
        this.mView.hideLoading();
        // Module filtering runs on the payment-filtered list, and the description query starts
        // only after that list has been shown.
        this.mView.showLocalThemes(filterByModule(list));
        queryModuleDesc();
    }

    private List<LocalTheme> filterByModule(List<LocalTheme> list) {
        int i;
        ArrayList arrayList = new ArrayList();
        for (LocalTheme localTheme : list) {
            String moduleTypes = localTheme.getModuleTypes();
            StringBuilder sb = new StringBuilder();
            sb.append("filterThemesSupportCurrentModule localTheme: ");
            sb.append(localTheme.getDescriptionXML().getTitleCn());
            sb.append(", moduleTypes: ");
            sb.append(moduleTypes);
            sb.append(", themeType: ");
            sb.append(localTheme.getThemeType());
            sb.append(", themeGeneration ");
            sb.append(localTheme.getDescriptionXML().getThemeGeneration());
            ThemeLog.debug("ThemeMixModulePresenter", sb.toString());
            // The module check is a substring test on the module types string, so with mModuleType
            // 2 a value of "0,2,5" passes. A theme type of 1 passes whatever its module types are.
            if (moduleTypes.contains(String.valueOf(this.mModuleType)) || localTheme.getThemeType() == 1) {
                // Call, SMS and settings modules skip the theme generation check
                if (this.mModuleType != 3 && this.mModuleType != 5) {
                    // i is 1 for modules 3, 4 and 5 and 0 otherwise. For example, mModuleType 0
                    // gives 0, so the theme must then pass checkThemeGeneration to be kept.
                    i = this.mModuleType == 4 ? 1 : 0;
                } else {
                    i = 1;
                }
                if (CommonUtil.checkThemeGeneration(localTheme) || i != 0) {
                    arrayList.add(localTheme);
                }
            }
        }
        // The sort uses LocalTheme's natural ordering.
        Collections.sort(arrayList);
        return arrayList;
    }

    private void queryModuleDesc() {
        ThemeLog.debug("ThemeMixModulePresenter", "queryUsingMixThemeDescXml");
        LocalFileManager.getInstance().getUsingMixThemeDesXml(new LocalFileManager.ThemeDescListener() {
            @Override
            public void onDescLoaded(ThemeDescription themeDescription) {
                if (themeDescription != null) {
                    ThemeLog.debug("ThemeMixModulePresenter", "queryUsingMixThemeDescXml success");
                    String str = null;
                    // Module types 0 to 5 map to the lock screen, wallpaper, icon, call, SMS and
                    // settings names. Any other type passes null to showFontName.
                    if (ThemeMixModulePresenter.this.mModuleType == 0) {
                        str = themeDescription.getModuleLockScreen();
                    } else if (ThemeMixModulePresenter.this.mModuleType == 1) {
                        str = themeDescription.getModuleWallpaper();
                    } else if (ThemeMixModulePresenter.this.mModuleType == 2) {
                        str = themeDescription.getModuleIcon();
                    } else if (ThemeMixModulePresenter.this.mModuleType == 3) {
                        str = themeDescription.getModuleCall();
                    } else if (ThemeMixModulePresenter.this.mModuleType == 4) {
                        str = themeDescription.getModuleSms();
                    } else if (ThemeMixModulePresenter.this.mModuleType == 5) {
                        str = themeDescription.getModuleSetting();
                    }
                    ThemeMixModulePresenter.this.mView.showFontName(str);
                    return;
                }
                // A null description only logs, and the view keeps whatever name it already
                // showed.
                ThemeLog.debug("ThemeMixModulePresenter", "queryUsingMixThemeDescXml error");
            }
        });
    }
}

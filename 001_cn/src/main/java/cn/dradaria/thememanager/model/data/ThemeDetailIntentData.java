/*
 * Carries what a theme detail screen needs to open, built from one of several source objects
 * depending on how the screen was launched. The constructor always records the launch type, theme
 * source and raw data. When data is non-null, it then picks fields out of that data by matching
 * srcType and the data's runtime class: ThemeBean or LocalTheme for the default launch, ThemeBean
 * for push, TrialInfo for trial end and ResourceEntry for trial. The matched branch fills the
 * theme id, name and pay type, plus the inherited resource, resource-set and location info.
 * Position, search keyword, from type, rank list type and pay status are set only later, through
 * their setters.
 */
package cn.dradaria.thememanager.model.data;

import java.io.Serializable;

import cn.dradaria.thememanager.util.ThemeLog;

public class ThemeDetailIntentData extends ResourceRequest implements Serializable {

    private static final long serialVersionUID = 5541705309062026481L;

    private static final String TAG = "ThemeDetailIntentData";

    /** 详情页面启动的方式 */
    public final static int SRC_DEFAULT = 0;// 默认,通过点击启动主题
    public final static int SRC_PUSH = 1;// 从Push页面启动的详情页面
    public final static int SRC_TRIAL = 3;// 从试用管理页面的主题试用状态
    public final static int SRC_TRIAL_END = 2;// 从引导页面来的试用结束状态

    public static final String DATA = "data";

    /** 源数据 */
    private Object mData;

    /** 主题的类型 */
    private ThemeDataTypes.ThemeSource mThemeType;

    /** 主题ID */
    private int mThemeId;

    /** 主题名称 */
    private String mThemeName;

    private int mPayType;

    private int mPayStatus;

    private int mIsCouldTrial;

    private int mSrcType;// 启动详情页面的方式

    private String mSearchKeyWord;

    /** 点击条目的位置 */
    private int mPosition;

    private int mFromType;

    private int mRankListType;

    private int mTrialAction;

    private String mIdetifyTag;

    private float mHue;

    /**
     * When srcType is unknown, or data is not of the class its branch expects, only srcType, type
     * and data are stored and every other field keeps its default of 0 or null.
     */
    public ThemeDetailIntentData(int srcType, ThemeDataTypes.ThemeSource type, Object data) {
        setSrcType(srcType);
        setThemeType(type);
        setData(data);
        // A null data stops here, after the three basic fields have already been set.
        if (data == null) {
            return;
        }

        switch (srcType) {
        // 默认启动方式，在线主题或本地主题
            case SRC_DEFAULT: {
                // Any theme source other than ONLINE, including null, goes to the LocalTheme
                // branch.
                if (ThemeDataTypes.ThemeSource.ONLINE == type) {
                    if (data instanceof ThemeBean) {
                        ThemeBean bean = (ThemeBean) data;
                        setThemeId(bean.getID());
                        setThemeName(bean.getThemeName());
                        setPayType(bean.getPayType());
                        // initResInfoBean must run before getResInfoBean, so that the copied
                        // ResInfoBean already carries the theme id, the resource type and, when a
                        // version exists, its version id.
                        bean.initResInfoBean();
                        setResInfo(bean.getResInfoBean());
                        setResSetInfo(bean.getResSetInfoBean());
                        setResWhere(bean.getResWhereBean());
                        // The map is built after the info beans are copied, and only the default
                        // and push paths fill it; both trial paths leave mDataMap as it was.
                        mDataMap = bean.putResSetInfoAndResInfo2Map();
                        ThemeLog.debugFormat(TAG, "ThemeDetailIntentData-SRC_DEFAULT-mDataMap: %s", mDataMap);
                    }
                } else {
                    if (data instanceof LocalTheme) {
                        LocalTheme bean = (LocalTheme) data;
                        setThemeId(bean.getThemeId());
                        // The name stays null when the local theme has no description XML.
                        if (bean.getDescriptionXML() != null) {
                            setThemeName(bean.getDescriptionXML().getTitleCn());
                        }

                        setPayType(bean.getPayType());
                        setIdetifyTag(bean.getIdetifyTag());
                        setHue(bean.getHue());
                        bean.initResInfoBean();
                        setResInfo(bean.getResInfoBean());
                        setResSetInfo(bean.getResSetInfoBean());
                        setResWhere(bean.getResWhereBean());
                        mDataMap = bean.putResSetInfoAndResInfo2Map();
                    }
                }

            }
                break;
            // Push launches accept a ThemeBean whatever the theme source. Unlike the default path,
            // they also copy the could-trial flag.
            case SRC_PUSH: {
                if (data instanceof ThemeBean) {
                    ThemeBean bean = (ThemeBean) data;
                    setThemeId(bean.getID());
                    setThemeName(bean.getThemeName());
                    setIsCouldTrial(bean.getIsCouldTrial());
                    setPayType(bean.getPayType());
                    bean.initResInfoBean();
                    setResInfo(bean.getResInfoBean());
                    setResSetInfo(bean.getResSetInfoBean());
                    setResWhere(bean.getResWhereBean());
                    mDataMap = bean.putResSetInfoAndResInfo2Map();
                    ThemeLog.debugFormat(TAG, "ThemeDetailIntentData-SRC_PUSH-mDataMap: %s", mDataMap);
                }

            }
                break;
            case SRC_TRIAL_END: {
                if (data instanceof TrialInfo) {
                    TrialInfo bean = (TrialInfo) data;
                    setTrialAction(bean.getTrialEndAction());
                    ResourceEntry trialEntity = bean.getTrialEntity();
                    // Pay type is forced to 1 and the trial action is copied even when the trial
                    // entry is null; in that case id, name and resource info stay unset.
                    setPayType(1);
                    if (trialEntity != null) {
                        ThemeLog.debug(TAG, "trialEntity = " + trialEntity.toString());
                        setThemeId(trialEntity.getResId());
                        setThemeName(trialEntity.getThemeName());
                        setResInfo(trialEntity.getResInfo());
                        setResSetInfo(trialEntity.getResSetInfo());
                        setResWhere(trialEntity.getResWhere());
                    } else {
                        ThemeLog.debug(TAG, "trialEntity = null");
                    }
                }

            }
                break;

            case SRC_TRIAL: {
                if (data instanceof ResourceEntry) {
                    ResourceEntry bean = (ResourceEntry) data;
                    // Launches from the trial manager read a ResourceEntry directly and also force
                    // pay type 1.
                    setPayType(1);
                    setThemeId(bean.getResId());
                    setThemeName(bean.getThemeName());
                    setResInfo(bean.getResInfo());
                    setResSetInfo(bean.getResSetInfo());
                    setResWhere(bean.getResWhere());
                }

            }
                break;
            default:
                break;

        }
    }

    /**
     * Returns the raw source object given to the constructor without converting it, so callers
     * must check its class themselves.
     */
    public Object getData() {
        return mData;
    }

    public int getFromType() {
        return mFromType;
    }

    public float getHue() {
        return mHue;
    }

    public String getIdetifyTag() {
        return mIdetifyTag;
    }

    public int getIsCouldTrial() {
        return mIsCouldTrial;
    }

    public int getPayStatus() {
        return mPayStatus;
    }

    public int getPayType() {
        return mPayType;
    }

    public int getPosition() {
        return mPosition;
    }

    public int getRankListType() {
        return mRankListType;
    }

    public String getSearchKeyWord() {
        return mSearchKeyWord;
    }

    public int getSrcType() {
        return mSrcType;
    }

    public int getThemeId() {
        return mThemeId;
    }

    public String getThemeName() {
        return mThemeName;
    }

    public ThemeDataTypes.ThemeSource getThemeType() {
        return mThemeType;
    }

    public int getTrialAction() {
        return mTrialAction;
    }

    public void setData(Object data) {
        this.mData = data;
    }

    public void setFromType(int fromType) {
        this.mFromType = fromType;
    }

    public void setHue(float hue) {
        this.mHue = hue;
    }

    public void setIdetifyTag(String idetifyTag) {
        this.mIdetifyTag = idetifyTag;
    }

    public void setIsCouldTrial(int isCouldTrial) {
        this.mIsCouldTrial = isCouldTrial;
    }

    public void setPayStatus(int payStatus) {
        this.mPayStatus = payStatus;
    }

    public void setPayType(int payType) {
        this.mPayType = payType;
    }

    public void setPosition(int position) {
        this.mPosition = position;
    }

    public void setRankListType(int rankListType) {
        this.mRankListType = rankListType;
    }

    public void setSearchKeyWord(String searchKeyWord) {
        this.mSearchKeyWord = searchKeyWord;
    }

    public void setSrcType(int srcType) {
        this.mSrcType = srcType;
    }

    public void setThemeId(int themeId) {
        this.mThemeId = themeId;
    }

    public void setThemeName(String themeName) {
        this.mThemeName = themeName;
    }

    public void setThemeType(ThemeDataTypes.ThemeSource themeType) {
        this.mThemeType = themeType;
    }

    public void setTrialAction(int trialAction) {
        this.mTrialAction = trialAction;
    }

}

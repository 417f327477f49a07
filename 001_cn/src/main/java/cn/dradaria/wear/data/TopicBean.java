package cn.dradaria.wear.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;

import java.util.List;

public class TopicBean implements Parcelable {

    private String bg;
    private String bigPicUrl;
    private int contentType;
    private String fontColor;
    private int id;
    private String middlePicUrl;
    private String name;
    private String property;
    private List<ProgramBean> sections;
    private String shareUrl;
    private int showBgImg;
    private int showName;
    private String smallPicUrl;
    private int sourceType;
    private int style;
    private String summary;
    private int themeId;
    private int topicShowType;
    private int topicType;
    private String backgroundColor;
    private String bannerUrl;
    private String bgColor;
    private String description;
    private String detailImageUrl;
    private String extraProperty;
    private String headerImageUrl;
    private String imageUrl;
    private int layoutType;
    private String sectionNames;
    private String statExtras;
    private String textColor;
    private String topicImage;
    private boolean background;
    private boolean topicDetail;
    private boolean appTopic;
    private boolean appointTopic;
    private boolean appointmentTopic;
    private boolean directAccess;
    private boolean rankTopic;
    private boolean recommendTopic;

    public String getBackgroundColor() {
        return backgroundColor;
    }

    public String getBannerUrl() {
        return bannerUrl;
    }

    public String getBgColor() {
        return bgColor;
    }

    public int getContentType() {
        return contentType;
    }

    public String getDescription() {
        return description;
    }

    public String getDetailImageUrl() {
        return detailImageUrl;
    }

    public String getExtraProperty() {
        return extraProperty;
    }

    public String getFontColor() {
        return fontColor;
    }

    public String getHeaderImageUrl() {
        return headerImageUrl;
    }

    public int getId() {
        return id;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public int getLayoutType() {
        return layoutType;
    }

    public String getName() {
        return name;
    }

    public List<ProgramBean> getPrograms() {
        return sections;
    }

    public String getSectionNames() {
        return sectionNames;
    }

    /** The reply's TopicShowType, as getUiType. */
    public int getShowFormat() {
        return topicShowType;
    }

    public String getStatExtras() {
        return statExtras;
    }

    public String getTextColor() {
        return textColor;
    }

    /** The same as getName: the reply's TopicName. */
    public String getTitle() {
        return name;
    }

    /** The same id as getId: the parser sets it as TopicId, page links as id. */
    public int getTopicId() {
        return id;
    }

    public String getTopicImage() {
        return topicImage;
    }

    /** The reply's TopicType. */
    public int getType() {
        return topicType;
    }

    /** The reply's TopicShowType: 1 a horizontal list, 2 a grid, else a title row and a row per app. */
    public int getUiType() {
        return topicShowType;
    }

    public boolean hasBackground() {
        return background;
    }

    public boolean hasTopicDetail() {
        return topicDetail;
    }

    public boolean isAppTopic() {
        return appTopic;
    }

    public boolean isAppointTopic() {
        return appointTopic;
    }

    public boolean isAppointmentTopic() {
        return appointmentTopic;
    }

    public boolean isDirectAccess() {
        return directAccess;
    }

    public boolean isRankTopic() {
        return rankTopic;
    }

    public boolean isRecommendTopic() {
        return recommendTopic;
    }

    /** Set when the topic's list holds apps (its TopicSofts, or a page of its soft list). */
    public void setAppTopic(boolean appTopic) {
        this.appTopic = appTopic;
    }

    /** Set when the topic's list holds appointments (its TopicAppointments). */
    public void setAppointTopic(boolean appointTopic) {
        this.appointTopic = appointTopic;
    }

    public void setBg(String bg) {
        this.bg = bg;
    }

    public void setBigPicUrl(String bigPicUrl) {
        this.bigPicUrl = bigPicUrl;
    }

    public void setContentType(int contentType) {
        this.contentType = contentType;
    }

    public void setFontColor(String fontColor) {
        this.fontColor = fontColor;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setMiddlePicUrl(String middlePicUrl) {
        this.middlePicUrl = middlePicUrl;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setProperty(String property) {
        this.property = property;
    }

    public void setSections(List<ProgramBean> sections) {
        this.sections = sections;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public void setShowBgImg(int showBgImg) {
        this.showBgImg = showBgImg;
    }

    public void setShowName(int showName) {
        this.showName = showName;
    }

    public void setSmallPicUrl(String smallPicUrl) {
        this.smallPicUrl = smallPicUrl;
    }

    public void setSourceType(int sourceType) {
        this.sourceType = sourceType;
    }

    public void setStyle(int style) {
        this.style = style;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public void setThemeId(int themeId) {
        this.themeId = themeId;
    }

    public void setTopicId(int topicId) {
        this.id = topicId;
    }

    /** The same name as getName (TopicName of the reply). */
    public void setTopicName(String topicName) {
        this.name = topicName;
    }

    public void setTopicShowType(int topicShowType) {
        this.topicShowType = topicShowType;
    }

    public void setTopicType(int topicType) {
        this.topicType = topicType;
    }

    public void setType(int type) {
        this.topicType = type;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /** The bean travels whole, as its JSON form. */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(new Gson().toJson(this));
    }

    public static final Parcelable.Creator<TopicBean> CREATOR = new Parcelable.Creator<TopicBean>() {
        @Override
        public TopicBean createFromParcel(Parcel source) {
            return new Gson().fromJson(source.readString(), TopicBean.class);
        }

        @Override
        public TopicBean[] newArray(int size) {
            return new TopicBean[size];
        }
    };

}

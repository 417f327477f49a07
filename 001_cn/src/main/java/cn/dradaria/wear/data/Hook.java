package cn.dradaria.wear.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;

public class Hook implements Parcelable {

    private String bannerId;
    private String from;
    private String keyword;
    private String path;
    private String resource;
    private String source;
    private String subType;
    private String type;
    private String categoryId;
    private String detail;

    public Hook() {
    }

    /** type: the place (an ExhibitionType or SearchType name) the user came through. */
    public Hook(String type) {
        this.type = type;
        this.path = type;
    }

    public Hook(String type, String path) {
        this.type = type;
        this.path = path;
    }

    public Hook(String type, String source, String keyword) {
        this(type);
        this.source = source;
        this.keyword = keyword;
    }

    public String getBannerId() {
        return bannerId;
    }

    public String getFrom() {
        return from;
    }

    public String getFromType() {
        return from;
    }

    public String getHookFrom() {
        return from;
    }

    public String getKey() {
        return type;
    }

    public String getKeyword() {
        return keyword;
    }

    public String getName() {
        return type;
    }

    public String getPath() {
        return path;
    }

    public String getResource() {
        return resource;
    }

    public String getSource() {
        return source;
    }

    public String getSubType() {
        return subType;
    }

    public String getType() {
        return type;
    }

    public void setBannerId(String bannerId) {
        this.bannerId = bannerId;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public void setDetail(String detail) {
        this.detail = detail;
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

    public static final Parcelable.Creator<Hook> CREATOR = new Parcelable.Creator<Hook>() {
        @Override
        public Hook createFromParcel(Parcel source) {
            return new Gson().fromJson(source.readString(), Hook.class);
        }

        @Override
        public Hook[] newArray(int size) {
            return new Hook[size];
        }
    };

}

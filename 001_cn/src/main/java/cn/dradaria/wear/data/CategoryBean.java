package cn.dradaria.wear.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;

import java.util.ArrayList;

public class CategoryBean implements Parcelable {

    private ArrayList<CategoryBean> children;
    private String iconUrl;
    private int id;
    private String name;
    private int parentId;
    private String smallIconUrl;
    private int type;

    public int getCategoryId() {
        return id;
    }

    public String getCategoryName() {
        return name;
    }

    public ArrayList<CategoryBean> getChildren() {
        return children;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public ArrayList<CategoryBean> getSubCategories() {
        return children;
    }

    public int getType() {
        return type;
    }

    public void setChildren(ArrayList<CategoryBean> children) {
        this.children = children;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setParentId(int parentId) {
        this.parentId = parentId;
    }

    public void setSmallIconUrl(String smallIconUrl) {
        this.smallIconUrl = smallIconUrl;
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

    public static final Parcelable.Creator<CategoryBean> CREATOR = new Parcelable.Creator<CategoryBean>() {
        @Override
        public CategoryBean createFromParcel(Parcel source) {
            return new Gson().fromJson(source.readString(), CategoryBean.class);
        }

        @Override
        public CategoryBean[] newArray(int size) {
            return new CategoryBean[size];
        }
    };

}

package com.zendalia.data.content.raw.info;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/** One article or video in a list: id, title, game package, preview, time and thumbnails. */
public class HjInfoListItem implements Parcelable {
	public String id;
	public String title;
	public String packageName;
	public String preview;
	/** Creation time, in ms. */
	public long createTime;
	public List<String> thumbs = new ArrayList<String>();

	public HjInfoListItem() {
	}

	protected HjInfoListItem(Parcel in) {
		id = in.readString();
		title = in.readString();
		packageName = in.readString();
		preview = in.readString();
		createTime = in.readLong();
		in.readStringList(thumbs);
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(title);
		dest.writeString(packageName);
		dest.writeString(preview);
		dest.writeLong(createTime);
		dest.writeStringList(thumbs);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Creator<HjInfoListItem> CREATOR = new Creator<HjInfoListItem>() {
		@Override
		public HjInfoListItem createFromParcel(Parcel in) {
			return new HjInfoListItem(in);
		}

		@Override
		public HjInfoListItem[] newArray(int size) {
			return new HjInfoListItem[size];
		}
	};

	@Override
	public String toString() {
		return "[" + id + " " + title + "]";
	}
}

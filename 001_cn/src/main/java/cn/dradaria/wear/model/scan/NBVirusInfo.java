/*
 * Parcelable record of one detected risk: its family id, name, description, VirusType and
 * RiskLevel. VirusScanner fills it from engine risk entries, and NBScanResult parcels lists of it
 * through CREATOR.
 */
package cn.dradaria.wear.model.scan;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

public class NBVirusInfo implements Parcelable{
	private int id;
	private String name;
	private String description;
	private VirusType type;
	private RiskLevel level;

	public NBVirusInfo() {
	}

	/**
	 * Reads in the same order that writeToParcel writes: id, name, description, type ordinal,
	 * level ordinal.
	 */
	private NBVirusInfo(Parcel in) {
		id = in.readInt();
		name = in.readString();
		description = in.readString();
		type = VirusType.values()[in.readInt()];
		level = RiskLevel.values()[in.readInt()];
	}

	public String getName() {
		return name;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setLevel(RiskLevel level) {
		this.level = level;
	}

	public void setType(VirusType type) {
		this.type = type;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	/**
	 * Keeps the first non-empty description because TextUtils.isEmpty treats both null and "" as
	 * empty. For example, an engine text "abc" survives a later localized suggestion, while a null
	 * one is replaced by it.
	 */
	public void setDescriptionIfEmpty(String description) {
		if (TextUtils.isEmpty(this.description)) {
			this.description = description;
		}
	}

	public VirusType getType() {
		return type;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public String toString() {
		return ("Id = " + id + " Name = " + name + " Desc = " + description
				+ " NBVirusType = " + type + " NBVirusLevel = " + level);

	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeInt(id);
		out.writeString(name);
		out.writeString(description);
		// Type and level are written as ordinals, so both must be set before parceling, and both
		// ends need the same enum order.
		out.writeInt(type.ordinal());
		out.writeInt(level.ordinal());
	}

	public static final Parcelable.Creator<NBVirusInfo> CREATOR = new Parcelable.Creator<NBVirusInfo>() {
		public NBVirusInfo createFromParcel(Parcel in) {
			return new NBVirusInfo(in);
		}

		public NBVirusInfo[] newArray(int size) {
			return new NBVirusInfo[size];
		}
	};
}

/*
 * Parcelable scan result for one package, holding its ScanStatus, its package name and a list of
 * NBVirusInfo entries. writeToParcel and the Parcel constructor must keep the same order: package
 * name, then status ordinal, then the typed list.
 */
package cn.dradaria.wear.model.scan;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/*
 * Scan result for package.
 */
public class NBScanResult implements Parcelable {
	/** 扫描结果的安全状态 */
	private ScanStatus status;
	private List<NBVirusInfo> virusInfos;
	/** 需扫描的包名 */
	private String packageName;

	public NBScanResult() {
	}

	public void setStatus(ScanStatus status) {
		this.status = status;
	}

	public void setPackageName(String pkgName) {
		this.packageName = pkgName;
	}

	public void setVirusInfos(List<NBVirusInfo> virusInfos) {
		this.virusInfos = virusInfos;
	}

	public List<NBVirusInfo> getVirusInfos() {
		return virusInfos;
	}

	public String getPackageName() {
		return packageName;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(packageName);
		// A null status is written as -1 and read back as null; any other status goes as its
		// ordinal, so both ends rely on the same ScanStatus constant order.
		out.writeInt(status == null ? -1 : status.ordinal());
		// A null list is written as -1, and createTypedArrayList reads that back as null.
		out.writeTypedList(virusInfos);
	}

	public static final Parcelable.Creator<NBScanResult> CREATOR = new Parcelable.Creator<NBScanResult>() {
		public NBScanResult createFromParcel(Parcel in) {
			return new NBScanResult(in);
		}

		public NBScanResult[] newArray(int size) {
			return new NBScanResult[size];
		}
	};

	protected NBScanResult(Parcel in) {
		packageName = in.readString();
		// status
		int ordinal = in.readInt();
		status = ordinal == -1 ? null : ScanStatus.values()[ordinal];
		// virus infos
		virusInfos = in.createTypedArrayList(NBVirusInfo.CREATOR);
	}
}

/*
 * Mutable holder for one phone Data row: row id, data version, number, phone type and custom
 * label. ContactManager sets these from its cursor, and ContactRecordAdapter writes them under
 * data_id, version, number, phonetype and custom.
 */
package cn.dradaria.fitapp.contact;

public class PhoneNumber {
	private long dataId;
	private String number;
	private String customLabel;
	private int phoneType;
	private int version;

	public long getDataId() {
		return dataId;
	}

	public void setVersion(int v) {
		version = v;
	}
	
	public void setDataId(long dataId) {
		this.dataId = dataId;
	}

	public int getVersion() {
		return version;
	}

	public void setCustomLabel(String label) {
		customLabel = label;
	}

	public void setPhoneType(int phoneType) {
		this.phoneType = phoneType;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public int getPhoneType() {
		return phoneType;
	}

	public String getCustomLabel() {
		return customLabel;
	}
}

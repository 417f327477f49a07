/*
 * Serializable record of one device holding its device_id, model, sn, soft_version and vendor
 * strings, each with a plain getter and setter and no checks.
 */
package cn.dradaria.fitapp.cloud.model;

import java.io.Serializable;

public class DeviceInfo implements Serializable {
	/**
	 * Keeping this value fixed lets Java serialization read back instances written before
	 * compatible field changes; changing it makes earlier serialized forms unreadable.
	 */
	private static final long serialVersionUID = -4811883253340028930L;
	private String device_id;
	private String model;
	private String sn;
	private String soft_version;
	private String vendor;

	public String getDevice_id() {
		return device_id;
	}

	public String getModel() {
		return model;
	}

	public String getSn() {
		return sn;
	}

	public String getSoft_version() {
		return soft_version;
	}

	public String getVendor() {
		return vendor;
	}

	public void setDevice_id(String device_id) {
		this.device_id = device_id;
	}

	public void setModel(String model) {
		this.model = model;
	}

	public void setSn(String sn) {
		this.sn = sn;
	}

	public void setSoft_version(String soft_version) {
		this.soft_version = soft_version;
	}

	public void setVendor(String vendor) {
		this.vendor = vendor;
	}

}

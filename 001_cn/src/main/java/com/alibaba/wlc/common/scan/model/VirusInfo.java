package com.alibaba.wlc.common.scan.model;

import com.alibaba.wlc.scan.model.ScanConstants;

import java.io.Serializable;

/** A virus family: id, name, description, risk level and type. */
public class VirusInfo implements Serializable {
	private int id;
	private String name;
	private String desc;
	private ScanConstants.RiskLevel level;
	private ScanConstants.RiskType type;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public ScanConstants.RiskLevel getLevel() {
		return level;
	}

	public void setLevel(ScanConstants.RiskLevel level) {
		this.level = level;
	}

	public ScanConstants.RiskType getType() {
		return type;
	}

	public void setType(ScanConstants.RiskType type) {
		this.type = type;
	}
}

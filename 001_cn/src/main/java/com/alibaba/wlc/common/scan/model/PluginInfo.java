package com.alibaba.wlc.common.scan.model;

import com.alibaba.wlc.scan.model.ScanConstants;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** An SDK found inside an app (e.g. an ad library): id, name, maker, its kinds and actions. */
public class PluginInfo implements Serializable {
	private int id;
	private String name;
	private String company;
	private final List<ScanConstants.PluginType> types = new ArrayList<ScanConstants.PluginType>();
	private final List<ScanConstants.PluginAction> actions = new ArrayList<ScanConstants.PluginAction>();

	public void setId(int id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setCompany(String company) {
		this.company = company;
	}

	public void addToTypes(ScanConstants.PluginType type) {
		types.add(type);
	}

	public void addToActions(ScanConstants.PluginAction action) {
		actions.add(action);
	}
}

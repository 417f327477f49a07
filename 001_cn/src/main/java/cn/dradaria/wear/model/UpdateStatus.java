/*
 * Four update states for an app, from newest to illegal application.
 */
package cn.dradaria.wear.model;

public enum UpdateStatus {
	STATUS_NEWEST,
	STATUS_NO_INSTALLED,
	STATUS_NEED_UPDATE,
	STATUS_ILLEGAL_APPLICATION
}

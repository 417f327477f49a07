/*
 * Plain holder for a bundle id, package name and int status, with a readable toString.
 */
package cn.dradaria.wear.model;

public class BundleInfo {

	public String bundleId;
	public String packageName;
	public int status;

	@Override
	public String toString() {
		return "bundleId:" + bundleId + "; packageName:" + packageName + "; status:" + status;
	}
}

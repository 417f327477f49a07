/*
 * Holds the details of a found new version: change log, version number, sizes, download progress,
 * speed, remaining time, calculation and update percentages, and status. Every field is static, so
 * all instances read and write one shared set of values, and a fresh instance sees whatever an
 * earlier one set. INewVersionInfo declares only nested enums, so implementing it brings in those
 * types and no methods.
 */
package cn.dradaria.fitapp.update.process;

import java.util.Date;

public class NewVersionInfo implements INewVersionInfo {
	private static String changeLog;
	private static int downloadPercentage;
	private static int[] downloadRemainingTime;
	private static long downloadSize;
	private static String downloadSpeed;
	private static Date foundDate;
	private static int md5CalcPercent;
	private static NewVersionStatus newVersionStatus;
	private static long remainingSize;
	private static long totalSize;
	private static int updatePercentage;
	private static String versionNo;

	/**
	 * Package-private, so only code in this package can create instances, and creating one resets
	 * no field.
	 */
	NewVersionInfo() {

	}

	public String getChangeLog() {
		return changeLog;
	}

	public int getDownloadPercentage() {
		return downloadPercentage;
	}

	public int[] getDownloadRemainingTime() {
		return downloadRemainingTime;
	}

	public long getDownloadSize() {
		return downloadSize;
	}

	public String getDownloadSpeed() {
		return downloadSpeed;
	}

	public Date getFoundDate() {
		return foundDate;
	}

	public int getMd5CalcPercent() {
		return md5CalcPercent;
	}

	/**
	 * Returns null until a status is set, as static object fields start as null, while the numeric
	 * fields start at 0.
	 */
	public NewVersionStatus getNewVersionStatus() {
		return newVersionStatus;
	}

	public long getRemainingSize() {
		return remainingSize;
	}

	public long getTotalSize() {
		return totalSize;
	}

	public int getUpdatePercent() {
		return updatePercentage;
	}

	public String getVersionNo() {
		return versionNo;
	}

	public void setChangeLog(String changeLog) {
		// Assigns the static field through this, so every instance sees the new log.
		this.changeLog = changeLog;
	}

	public void setDownloadPercentage(int downloadPercentage) {
		this.downloadPercentage = downloadPercentage;
	}

	public void setDownloadRemainingTime(int[] downloadRemainingTime) {
		this.downloadRemainingTime = downloadRemainingTime;
	}

	public void setDownloadSize(long downloadSize) {
		this.downloadSize = downloadSize;
	}

	public void setDownloadSpeed(String downloadSpeed) {
		this.downloadSpeed = downloadSpeed;
	}

	public void setFoundDate(Date foundDate) {
		this.foundDate = foundDate;
	}

	public void setMd5CalcPercent(int md5CalcPercent) {
		this.md5CalcPercent = md5CalcPercent;
	}

	public void setNewVersionStatus(NewVersionStatus newVersionStatus) {
		this.newVersionStatus = newVersionStatus;
	}

	public void setRemainingSize(long remainingSize) {
		this.remainingSize = remainingSize;
	}

	public void setTotalSize(long totalSize) {
		this.totalSize = totalSize;
	}

	public void setUpdatePercent(int updatePercentage) {
		this.updatePercentage = updatePercentage;
	}

	public void setVersionNo(String versionNo) {
		this.versionNo = versionNo;
	}
}

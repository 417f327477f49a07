/*
 * Declares the scanning engine's operations: fetching update info, scanning a batch of files and
 * looking up virus descriptions by id. In BaseScanner's scanFiles, the records map passed in is
 * also updated with the hashes derived during the scan.
 */
package app.scan;

import com.alibaba.wlc.common.exception.WlcException;
import com.alibaba.wlc.common.scan.model.VirusInfo;
import com.alibaba.wlc.update.model.UpdateInfo;
import com.alibaba.wlc.zeus.ScanResult;

import java.util.List;
import java.util.Map;

public interface ScanEngine {
	public UpdateInfo getReport(long version, boolean quickly) throws WlcException;

	/**
	 * 扫描文件
	 * @return Map<path, result>
	 */
	public Map<String, ScanResult> scanFiles(List<ScanResult> results, Map<String, FileRecord> records, boolean verbose, boolean pluginScan) throws WlcException;

	/**
	 * 获取病毒描述
	 * @return Map<id, vinfo>
	 */
	public Map<Integer, VirusInfo> getVirusInfo(List<Integer> ids) throws WlcException;
}

package app.scan;

import com.alibaba.wlc.common.exception.a_2;
import com.alibaba.wlc.scan.model.f;
import com.alibaba.wlc.update.model.b_2;
import com.alibaba.wlc.zeus.d_2;

import java.util.List;
import java.util.Map;

/**
 * scanFiles returns results keyed by path and may add or change entries in the records map it
 * receives.
 */
public interface ScanEngine {
	public b_2 getReport(long version, boolean quickly) throws a_2;

	/**
	 * 扫描文件
	 * @return Map<path, result>
	 */
	public Map<String, d_2> scanFiles(List<d_2> results, Map<String, FileRecord> records, boolean verbose, boolean pluginScan) throws a_2;

	/**
	 * 获取病毒描述
	 * @return Map<id, vinfo>
	 */
	public Map<Integer, f> getVirusInfo(List<Integer> ids) throws a_2;
}

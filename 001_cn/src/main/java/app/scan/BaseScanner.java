package app.scan;

import android.content.Context;

import com.alibaba.wlc.scan.model.b_2;
import com.alibaba.wlc.scan.model.c_2;
import com.alibaba.wlc.scan.model.e;
import com.alibaba.wlc.scan.model.f;
import com.alibaba.wlc.utils.HashUtils;
import com.alibaba.wlc.zeus.d_2;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Two-pass scan. Files go first by manifest hash, then again by whole-file SHA-1 if the first pass
 * reports UNKNOWN. FileRecord keeps the hashes between runs.
 */
public abstract class BaseScanner implements ScanEngine {
	private Context context = null;

	protected BaseScanner(Context context) {
		this.context = context;
	}

	/**
	 * Uses extras when all three signature values are present, otherwise parses the APK. If
	 * parsing returns null, an empty c_2 without a path comes back.
	 */
	protected c_2 createFileInfo(d_2 result) throws com.alibaba.wlc.a.a.a_2 {
		c_2 target = new c_2();
		String path = result.getPath();
		File file = new File(path);
		// 优先分析签名信息，如果已经有签名信息就不需要重复解析apk了,提升效率
		Map<String, String> extras = result.getAllExtras();
		if (extras.containsKey("PKGNAME") && extras.containsKey("MFSHA1") && extras.containsKey("CERTMD5")) {
			target.a(path);
			target.a(file.length());
			target.a(com.alibaba.wlc.b.a.a.a_2.f.MF_SHA1);
			String pkgName = result.getExtra("PKGNAME");
			String sigMD5 = result.getExtra("CERTMD5");
			String mfSHA1 = result.getExtra("MFSHA1");
			String fingerPrint = com.alibaba.wlc.a.d.a_2.a(mfSHA1, pkgName, sigMD5, file.length());
			target.d(pkgName);
			target.b(fingerPrint);
			target.c(sigMD5);
			// 附带第一个风险的家族 ID
			if (result.getRisks().size() > 0)
				target.a("virusId", "" + ((d_2.b_2) result.getRisks().get(0)).getmFamilyId());
		} else {
			// 否则解析apk
			com.alibaba.wlc.a.d.a_2.a_3 info = com.alibaba.wlc.a.d.a_2.a(path, this.context);
			if (info != null) {
				target = new c_2();
				target.a(file.getAbsolutePath());
				target.a(info.e());
				target.d(info.d());
				target.c(info.b());
				target.e(info.a());
				target.a(com.alibaba.wlc.b.a.a.a_2.f.MF_SHA1);
				target.b(info.c());
			}
		}
		return target;
	}

	protected c_2 createInfoFromRecord(FileRecord record) {
		c_2 target = new c_2();
		target.c(record.getCertMd5());
		target.d(record.getPkgName());
		target.a(com.alibaba.wlc.b.a.a.a_2.f.MF_SHA1);
		target.b(record.getMfSha1());
		return target;
	}

	protected d_2 createScanResult(String path, boolean pluginScan, e report) {
		d_2 result = new d_2();
		result.setPath(path);
		com.alibaba.wlc.b.a.a.a_2.e code = report.getResultCode();
		// A null or unmapped code yields ERROR with no risks or plugins attached.
		if (code == null) {
			result.setResultCode(d_2.d_3.ERROR);
			return result;
		}
		switch (code) {
		case SAFE:
			result.setResultCode(d_2.d_3.SAFE);
			break;
		case UNSAFE:
			result.setResultCode(d_2.d_3.UNSAFE);
			break;
		case UNKNOWN:
			result.setResultCode(d_2.d_3.UNKNOWN);
			break;
		default:
			result.setResultCode(d_2.d_3.ERROR);
			return result;
		}

		f vinfo = report.getVirusInfo();
		if (vinfo != null)
			result.addRisk(vinfo);
		// The plugin flag is set even when the report has no plugin list, so the cache later
		// accepts this result for plugin requests.
		if (pluginScan) {
			result.setPluginScan();
			List<b_2> plugInfos = report.getPluginInfos();
			if(plugInfos != null) {
				for (b_2 info : plugInfos) {
					result.addPlugin(info);
				}
			}
		}
		return result;
	}

	/**
	 * 由子类实现对目标文件的真正扫描
	 */
	protected abstract Map<String, e> analyze(List<c_2> infos, boolean verbose, boolean pluginScan) throws com.alibaba.wlc.a.a.a_2;

	@Override
	public Map<String, d_2> scanFiles(List<d_2> results,
			Map<String, FileRecord> records, boolean verbose,
			boolean pluginScan) throws com.alibaba.wlc.a.a.a_2 {
		List<c_2> infos = new ArrayList<>();
		Map<String, c_2> mapInfos = new HashMap<>();
		for (d_2 result : results) {
			String path = result.getPath();
			FileRecord record = records.get(path);
			c_2 info = null;
			// Any non-empty record skips APK parsing. A record holding only a file SHA-1 counts
			// too, so its package fields may be null.
			if (record != null && !record.isEmpty()) {
				info = createInfoFromRecord(record);
				info.a(path);
				info.a(new File(path).length());
				if (result.getRisks().size() > 0)
					info.a("virusId", "" + ((d_2.b_2) result.getRisks().get(0)).getmFamilyId());
			} else {
				info = createFileInfo(result);
				if (record == null) {
					record = new FileRecord();
				}
				// records is updated in place so the caller can persist the hashes.
				record.setPkgName(info.c());
				record.setCertMd5(info.b());
				record.setMfSha1(info.a());
				records.put(path, record);
			}
			// Keyed by path: for duplicate paths, mapInfos keeps the last info while infos keeps
			// both.
			mapInfos.put(result.getPath(), info);
			infos.add(info);
		}

		final Map<String, e> brs = analyze(infos, verbose, pluginScan);
		// 从返回结果中读取无法通过manifest哈希扫描的文件
		infos.clear();
		// Only paths returned by analyze get a result. Files it omits are absent from the output.
		for (Map.Entry<String, e> b : brs.entrySet()) {
			if (b.getValue().getResultCode() == com.alibaba.wlc.b.a.a.a_2.e.UNKNOWN) {
				final String path = b.getKey();
				final c_2 info = mapInfos.get(path);
				// The same c_2 object is switched to whole-file hashing, so the second pass sends
				// altered infos.
				info.a(com.alibaba.wlc.b.a.a.a_2.f.APK_HASH_SHA1);
				FileRecord record = records.get(path);
				// SHA-1 is computed once per file and then reused from the record.
				if (record != null && record.getFileSha1() != null) {
					info.b(record.getFileSha1());
				} else {
					String sha1 = HashUtils.getFileSha1Native(path).toLowerCase();
					info.b(sha1);
					if (record == null)
						record = new FileRecord();
					record.setFileSha1(sha1);
					records.put(path, record);
				}
				infos.add(info);
			}
		}

		if (infos.size() > 0) {
			// 将无法通过manifest哈希扫描的文件按整包哈希再次扫描
			final Map<String, e> subResults = analyze(infos, verbose, pluginScan);
			// Second-pass results replace the UNKNOWN entries. Paths missing from subResults stay
			// UNKNOWN.
			if (subResults != null) {
				for (Map.Entry<String, e> p : subResults.entrySet()) {
					brs.put(p.getKey(), p.getValue());
				}
			}
		}

		// 输出扫描结果
		Map<String, d_2> results2 = new HashMap<>();
		for (Map.Entry<String, e> b : brs.entrySet()) {
			d_2 result = createScanResult(b.getKey(), pluginScan, b.getValue());
			results2.put(b.getKey(), result);
		}
		return results2;
	}

}

/*
 * Builds the hash-based targets that a scanning engine looks up, and turns its reports back into
 * ScanResult objects. scanFiles drives the flow. Each input result becomes a ScanTarget, taken
 * from a cached FileRecord when that record holds data and otherwise built by createFileInfo, and
 * the caller's records map is filled in along the way. Subclasses supply analyze. scanFiles calls
 * it first with manifest-based hashes and calls it again, with whole-file SHA-1 hashes, only for
 * paths whose verdict was UNKNOWN. createScanResult then converts every final report.
 */
package app.scan;

import android.content.Context;

import com.alibaba.wlc.common.exception.WlcException;
import com.alibaba.wlc.common.scan.model.PluginInfo;
import com.alibaba.wlc.common.scan.model.VirusInfo;
import com.alibaba.wlc.common.util.ApkUtils;
import com.alibaba.wlc.common.util.HashUtils;
import com.alibaba.wlc.scan.model.ScanConstants;
import com.alibaba.wlc.scan.model.ScanReport;
import com.alibaba.wlc.scan.model.ScanTarget;
import com.alibaba.wlc.zeus.ScanResult;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class BaseScanner implements ScanEngine {
	private Context context = null;

	protected BaseScanner(Context context) {
		this.context = context;
	}

	/**
	 * Uses extras when all three signature values are present, otherwise parses the APK. If
	 * parsing returns null, an empty ScanTarget without a path comes back.
	 */
	protected ScanTarget createFileInfo(ScanResult result) throws WlcException {
		ScanTarget target = new ScanTarget();
		String path = result.getPath();
		File file = new File(path);
		// 优先分析签名信息，如果已经有签名信息就不需要重复解析apk了,提升效率
		Map<String, String> extras = result.getAllExtras();
		// The fingerprint combines the manifest SHA-1, package name, certificate MD5 and file
		// length, so all three extras are needed; if any one is missing, the code falls through to
		// the slower APK parse.
		if (extras.containsKey("PKGNAME") && extras.containsKey("MFSHA1") && extras.containsKey("CERTMD5")) {
			target.setFilePath(path);
			target.setFileSize(file.length());
			target.setHashType(ScanConstants.EvidenceType.MF_SHA1);
			String pkgName = result.getExtra("PKGNAME");
			String sigMD5 = result.getExtra("CERTMD5");
			String mfSHA1 = result.getExtra("MFSHA1");
			String fingerPrint = ApkUtils.buildFingerprint(mfSHA1, pkgName, sigMD5, file.length());
			target.setPackageName(pkgName);
			target.setFileHash(fingerPrint);
			target.setCertMd5(sigMD5);
			// 附带第一个风险的家族 ID
			if (result.getRisks().size() > 0)
				target.addExtra("virusId", "" + ((ScanResult.RiskEntry) result.getRisks().get(0)).getmFamilyId());
		} else {
			// 否则解析apk
			ApkUtils.ApkInfo info = ApkUtils.parse(path, this.context);
			if (info != null) {
				target = new ScanTarget();
				// Unlike the extras branch, this branch stores the absolute path and the size
				// reported by the parser rather than File.length().
				target.setFilePath(file.getAbsolutePath());
				target.setFileSize(info.getSize());
				target.setPackageName(info.getPackageName());
				target.setCertMd5(info.getSignature());
				target.setSignature(info.getAppName());
				target.setHashType(ScanConstants.EvidenceType.MF_SHA1);
				target.setFileHash(info.getFingerprint());
			}
		}
		return target;
	}

	/**
	 * Rebuilds a target from cached hashes alone so the APK is not read again; path and size are
	 * left unset here and scanFiles fills them in.
	 */
	protected ScanTarget createInfoFromRecord(FileRecord record) {
		ScanTarget target = new ScanTarget();
		target.setCertMd5(record.getCertMd5());
		target.setPackageName(record.getPkgName());
		target.setHashType(ScanConstants.EvidenceType.MF_SHA1);
		target.setFileHash(record.getMfSha1());
		return target;
	}

	/**
	 * A null or unrecognised status yields ERROR and returns before any virus or plugin data is
	 * attached. For SAFE, UNSAFE or UNKNOWN, the report's VirusInfo is added when present, and
	 * plugin entries are copied only when pluginScan is true.
	 */
	protected ScanResult createScanResult(String path, boolean pluginScan, ScanReport report) {
		ScanResult result = new ScanResult();
		result.setPath(path);
		ScanConstants.ScanStatus code = report.getResultCode();
		if (code == null) {
			result.setResultCode(ScanResult.ScanVerdict.ERROR);
			return result;
		}
		switch (code) {
		case SAFE:
			result.setResultCode(ScanResult.ScanVerdict.SAFE);
			break;
		case UNSAFE:
			result.setResultCode(ScanResult.ScanVerdict.UNSAFE);
			break;
		case UNKNOWN:
			result.setResultCode(ScanResult.ScanVerdict.UNKNOWN);
			break;
		default:
			result.setResultCode(ScanResult.ScanVerdict.ERROR);
			return result;
		}

		VirusInfo vinfo = report.getVirusInfo();
		if (vinfo != null)
			result.addRisk(vinfo);
		if (pluginScan) {
			result.setPluginScan();
			List<PluginInfo> plugInfos = report.getPluginInfos();
			if(plugInfos != null) {
				for (PluginInfo info : plugInfos) {
					result.addPlugin(info);
				}
			}
		}
		return result;
	}

	/**
	 * 由子类实现对目标文件的真正扫描
	 */
	protected abstract Map<String, ScanReport> analyze(List<ScanTarget> infos, boolean verbose, boolean pluginScan) throws WlcException;

	@Override
	public Map<String, ScanResult> scanFiles(List<ScanResult> results,
			Map<String, FileRecord> records, boolean verbose,
			boolean pluginScan) throws WlcException {
		// infos is the batch handed to analyze; mapInfos lets the second pass find each path's
		// target again by path.
		List<ScanTarget> infos = new ArrayList<>();
		Map<String, ScanTarget> mapInfos = new HashMap<>();
		for (ScanResult result : results) {
			String path = result.getPath();
			FileRecord record = records.get(path);
			ScanTarget info = null;
			// isEmpty only checks whether any key was stored, so any record that has been written
			// to, even with null values, takes this branch and skips APK work.
			if (record != null && !record.isEmpty()) {
				info = createInfoFromRecord(record);
				info.setFilePath(path);
				info.setFileSize(new File(path).length());
				if (result.getRisks().size() > 0)
					info.addExtra("virusId", "" + ((ScanResult.RiskEntry) result.getRisks().get(0)).getmFamilyId());
			} else {
				info = createFileInfo(result);
				// The derived hashes are written back into the caller's map, so the caller can
				// persist them and later runs take the record branch instead of parsing.
				if (record == null) {
					record = new FileRecord();
				}
				record.setPkgName(info.getPackageName());
				record.setCertMd5(info.getCertMd5());
				record.setMfSha1(info.getFileHash());
				records.put(path, record);
			}
			mapInfos.put(result.getPath(), info);
			infos.add(info);
		}

		final Map<String, ScanReport> brs = analyze(infos, verbose, pluginScan);
		// 从返回结果中读取无法通过manifest哈希扫描的文件
		infos.clear();
		// infos has just been cleared and is refilled with only the UNKNOWN targets. Example: if A
		// comes back SAFE and B UNKNOWN, only B is rehashed and sent again.
		for (Map.Entry<String, ScanReport> b : brs.entrySet()) {
			if (b.getValue().getResultCode() == ScanConstants.ScanStatus.UNKNOWN) {
				final String path = b.getKey();
				final ScanTarget info = mapInfos.get(path);
				// The same ScanTarget object is switched to whole-file hashing, so the second pass sends
				// altered infos.
				info.setHashType(ScanConstants.EvidenceType.APK_HASH_SHA1);
				FileRecord record = records.get(path);
				// A cached whole-file SHA-1 is reused; otherwise the hash is computed natively,
				// lower-cased and stored in records, so a later scan of the same file skips
				// hashing.
				if (record != null && record.getFileSha1() != null) {
					info.setFileHash(record.getFileSha1());
				} else {
					String sha1 = HashUtils.getFileSha1Native(path).toLowerCase();
					info.setFileHash(sha1);
					if (record == null)
						record = new FileRecord();
					record.setFileSha1(sha1);
					records.put(path, record);
				}
				infos.add(info);
			}
		}

		// The second pass runs only when some file was UNKNOWN. Its reports overwrite the
		// first-pass entries for the same paths, so in the example B's final verdict comes from
		// its whole-file hash.
		if (infos.size() > 0) {
			// 将无法通过manifest哈希扫描的文件按整包哈希再次扫描
			final Map<String, ScanReport> subResults = analyze(infos, verbose, pluginScan);
			if (subResults != null) {
				for (Map.Entry<String, ScanReport> p : subResults.entrySet()) {
					brs.put(p.getKey(), p.getValue());
				}
			}
		}

		// 输出扫描结果
		Map<String, ScanResult> resultMap = new HashMap<>();
		// Only paths present in the reports produce a result; an input path that analyze did not
		// report is absent from the returned map.
		for (Map.Entry<String, ScanReport> b : brs.entrySet()) {
			ScanResult result = createScanResult(b.getKey(), pluginScan, b.getValue());
			resultMap.put(b.getKey(), result);
		}
		return resultMap;
	}

}

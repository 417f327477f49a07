/*
 * Reads an APK's identity. parse checks that the file exists and asks PackageManager for the
 * archive's package info with signatures. It collects the label, package name, byte size and a
 * digest of the first signing certificate. getFingerprint then opens the archive as a zip, hashes
 * its META-INF/MANIFEST.MF entry with SHA-1, and passes everything to buildFingerprint, which
 * joins the values with '|' and hashes the result. Failures surface as WlcException.
 */
package com.alibaba.wlc.common.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.alibaba.wlc.common.exception.WlcException;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ApkUtils {

	static public class ApkInfo {

		protected String fingerprint = null;
		protected String signature = null;
		protected long size = 0L;
		protected String packageName = null;
		protected String appName = null;

		public String getAppName() {
			return this.appName;
		}

		public String getSignature() {
			return this.signature;
		}

		public String getFingerprint() {
			return this.fingerprint;
		}

		public String getPackageName() {
			return this.packageName;
		}

		public long getSize() {
			return this.size;
		}
	}

	static public ApkInfo parse(String path, Context context)
			throws WlcException {
		File f = new File(path);
		if (!f.exists())
			throw new WlcException("file doesn't exist: " + path);

		PackageManager pm = context.getPackageManager();
		PackageInfo pi = pm.getPackageArchiveInfo(path, PackageManager.GET_SIGNATURES);
		if (pi == null)
			throw new WlcException("parse apk error: " + path);

		ApkInfo result = new ApkInfo();
		result.appName = pm.getApplicationLabel(pi.applicationInfo).toString();
		result.packageName = pi.packageName;
		result.size = f.length();
		// A package with no signatures leaves signature null, which buildFingerprint formats as
		// the text "null".
		if (pi.signatures.length > 0)
			result.signature = CertUtils.digestSignature(pi.signatures[0]);
		result.fingerprint = getFingerprint(f, result.packageName,
				result.signature, result.size);
		return result;
	}

	static public String getFingerprint(File f, String packageName,
			String signature, long size) throws WlcException {
		// Stays null if the archive has no manifest entry; the fingerprint is still built, with
		// "null" in that field.
		String mfSha1 = null;
		ZipFile zf = null;
		try {
			zf = new ZipFile(f);
			Enumeration entries = zf.entries();
			while (entries.hasMoreElements()) {
				ZipEntry ze = (ZipEntry) entries.nextElement();
				// Exact, case-sensitive name match; the loop stops at the first match.
				if (ze.getName().equals("META-INF/MANIFEST.MF")) {
					mfSha1 = HashUtils.digestEntry(ze, zf, "SHA-1");
					break;
				}
			}
			return buildFingerprint(mfSha1, packageName, signature, size);
		} catch (IOException e) {
			throw new WlcException("get apk mf sha1 error: " + e.getMessage());
		} finally {
			if (zf != null)
				try {
					zf.close();
				} catch (IOException e) {
					throw new WlcException("get apk mf sha1 error: "
							+ e.getMessage());
				}
		}
	}

	/**
	 * Example: mfSha1 "ab", package "x.y", signature "cd" and size 10 give "ab|x.y|cd|10", whose
	 * bytes in the platform default charset go to HashUtils.sha1.
	 */
	static public String buildFingerprint(String mfSha1, String packageName,
			String signature, long size) {
		String str = String.format("%s|%s|%s|%d", new Object[] { mfSha1,
				packageName, signature, size });
		return HashUtils.sha1(str.getBytes());
	}
}

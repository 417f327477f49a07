package com.alibaba.wlc.zeus.scan;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Environment;

import com.alibaba.wlc.common.util.FileUtils;
import com.alibaba.wlc.zeus.ScanOptions;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * What a scan covers: the package file of each installed app, and for a deep scan the shared
 * storage too (the scanner keeps the .apk and .dex files it finds there).
 */
public class ScanTargets {

	public static List<File> collect(Context context, ScanOptions.ScanMode mode) {
		List<File> files = new ArrayList<File>();
		for (ApplicationInfo info : FileUtils.listInstalledApps(context, 0)) {
			if (info != null && info.sourceDir != null) {
				files.add(new File(info.sourceDir));
			}
		}
		if (mode == ScanOptions.ScanMode.DeepScan) {
			files.add(Environment.getExternalStorageDirectory());
		}
		return files;
	}
}

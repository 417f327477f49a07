/*
 * Gathers two kinds of data from the device: the installed apps' application info, read from the
 * package manager with a shell fallback, and files under given roots whose names end in chosen
 * suffixes. The file walk recurses into directories and uses a canonical-path check to decide
 * whether a symbolic link is skipped. Matching files are added to a caller-owned list.
 */
package com.alibaba.wlc.common.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.alibaba.wlc.common.log.LogUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FileUtils {

	/**
	 * Only the file's name is lowercased, not the suffixes, so suffixes must be lowercase to
	 * match; for example ".apk" accepts "Game.APK", but ".APK" accepts nothing.
	 */
	static public class SuffixFileFilter implements FileFilter {

		private String[] suffixes;

		public SuffixFileFilter(String[] suffixes) {
			this.suffixes = suffixes;
		}

		@Override
		public boolean accept(File pathname) {
			for (String suffix : suffixes) {
				if (pathname.getName().toLowerCase().endsWith(suffix)) {
					return true;
				}
			}
			return false;
		}
	}

	/**
	 * Returns a raw list that stays empty or partial when both the package-manager query and the
	 * shell fallback fail, rather than throwing.
	 */
	static public List<ApplicationInfo> listInstalledApps(Context context,
			int flags) {
		List ret = new ArrayList();
		PackageManager pm = context.getPackageManager();
		try {
			List<PackageInfo> packages = pm.getInstalledPackages(flags);
			for (PackageInfo pi : packages)
				ret.add(pi.applicationInfo);
		} catch (Exception e) {
			BufferedReader reader = null;
			LogUtils.e("FileUtils", e.getMessage());
			try {
				// Fallback path: list package names through the shell and look each one up in the
				// same package manager with the same flags.
				Process process = Runtime.getRuntime().exec("pm list packages");
				reader = new BufferedReader(new InputStreamReader(
						process.getInputStream()));

				String line = null;
				while ((line = reader.readLine()) != null) {
					// Keeps the text after the first colon, so "package:com.example" gives
					// "com.example"; a line with no colon is used whole because indexOf returns
					// -1.
					String pack = line.substring(line.indexOf(":") + 1);
					// A lookup that throws ends the loop, but apps already added stay in the
					// result.
					PackageInfo pi = pm.getPackageInfo(pack, flags);
					ret.add(pi.applicationInfo);
				}

				process.waitFor();
			} catch (Exception e2) {
				LogUtils.e("FileUtils", e.getMessage());
			} finally {
				if (reader != null)
					try {
						reader.close();
					} catch (IOException e3) {
					}
			}
		}

		return ret;
	}

	/**
	 * Files come from a depth-first walk, in listing order; cache_files is both the output and
	 * part of the check for skipping links.
	 */
	static public void collectFiles(List<File> files, List<File> cache_files,
			SuffixFileFilter suffixFileFilter) {
		for (File file : files)
			if (!containsCanonical(file, files, cache_files))
				if (file.isDirectory()) {
					File[] subs = file.listFiles();
					// Unreadable directories, for which listFiles returns null, and empty ones are
					// skipped.
					if ((subs != null) && (subs.length > 0))
						collectFiles(Arrays.asList(subs), cache_files,
								suffixFileFilter);
				} else if (suffixFileFilter.accept(file)) {
					cache_files.add(file);
				}
	}

	/**
	 * Resolving the parent first means only the last path part counts: /sdcard/a, with /sdcard a
	 * link, is not reported as a link unless "a" itself is one.
	 */
	private static boolean isSymbolicLink(File file) throws IOException {
		if (file.getParent() != null) {
			File fileInCanonicalDir = null;
			fileInCanonicalDir = new File(file.getParentFile()
					.getCanonicalFile(), file.getName());
			return !fileInCanonicalDir.getCanonicalFile().equals(
					fileInCanonicalDir.getAbsoluteFile());
		}
		// With no parent, as for a bare relative name, the whole path's canonical and absolute
		// forms are compared.
		return !file.getCanonicalFile().equals(file.getAbsoluteFile());
	}

	/**
	 * Only symbolic links can return true; a link matches when its canonical path equals that of
	 * any entry in the list being walked or any file already collected.
	 */
	private static boolean containsCanonical(File file,
			List<File> source_files, List<File> cache_files) {
		try {
			if (isSymbolicLink(file)) {
				String cannonicalPath = file.getCanonicalPath();
				for (File temp : source_files) {
					String sourePath = temp.getCanonicalPath();
					if (sourePath.equals(cannonicalPath)) {
						return true;
					}
				}
				for (File tempFile : cache_files) {
					if (tempFile.getCanonicalPath().equals(cannonicalPath)) {
						return true;
					}
				}
				return false;
			}
		} catch (IOException ingnoed) {
		}
		// Regular files and links whose paths cannot be resolved both fall through to false.
		return false;
	}
}

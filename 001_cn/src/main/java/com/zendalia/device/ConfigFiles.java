/*
 * Finds or creates a key=value text file and reads it at startup. loadConfig goes through
 * configFile and resolveFile, then parses each non-comment line. The only key it acts on is debug,
 * which sets the shared TagLogger.enabled flag for every tag at once.
 */
package com.zendalia.device;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Properties;
import java.util.StringTokenizer;

public class ConfigFiles {
	
	public static File configFile(Context context) {
		return resolveFile(context, "zendalia/data/", "config.properties",
				false);
	}

	/**
	 * When privately is true the file sits under the app's internal files directory, otherwise
	 * under the external storage root. Missing directories and an empty file are created first. A
	 * failed creation is only printed, and the File is returned anyway.
	 */
	public static File resolveFile(Context context, String path,
			String filename, boolean privately) {
		path = path != null ? path : "";

		File baseDir = privately ? context.getFilesDir() : Environment
				.getExternalStorageDirectory();

		File dir = new File(baseDir, path);
		File file = new File(dir.getPath(), filename);

		if (!dir.exists()) {
			dir.mkdirs();
		}

		if (!file.exists()) {
			try {
				file.createNewFile();

			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return file;
	}

	public static void loadConfig(Context context) {
		File file = configFile(context);

		if (!file.exists()) {
			return;
		}

		// A freshly created file has length 0, so the first run returns here and leaves
		// TagLogger.enabled unchanged.
		if (file.length() <= 0) {
			return;
		}

		try {
			FileReader fr = new FileReader(file);
			BufferedReader br = new BufferedReader(fr);
			String line;
			Properties p = new Properties();

			// At end of input readLine returns null, and isEmpty(null) is true, so that last null
			// line is skipped before the loop exits.
			do {
				line = br.readLine();

				if (!TextUtils.isEmpty(line) && !line.trim().startsWith("#")) {
					StringTokenizer token = new StringTokenizer(line);

					// The tokenizer splits on '=', so "debug = true" yields key "debug" and value
					// "true". A line with no '=' has one token and is skipped. For "a=b=c" the
					// value is only "b".
					String key = token.nextToken("=").trim();
					if (!token.hasMoreTokens()) {
						continue;
					}
					String value = token.nextToken("=").trim();

					p.put(key, value);
				}

			} while (line != null);

			br.close();

			if (p.containsKey("debug")) {
				// parseBoolean is true only for "true" in any letter case; any other value turns
				// logging off.
				TagLogger.enabled = Boolean.parseBoolean((String) p.get("debug"));
			}

		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}

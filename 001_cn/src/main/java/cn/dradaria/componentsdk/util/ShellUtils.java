package cn.dradaria.componentsdk.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class ShellUtils {
	public static String runShellCommand(String cmd) {
		Process process = null;
		BufferedReader successResult = null;
		BufferedReader errorResult = null;
		// stdout and stderr lines are both collected into the result as they are read
		String result = "\n";
		try {
			process = Runtime.getRuntime().exec(cmd);
			successResult = new BufferedReader(new InputStreamReader(process.getInputStream()));
			errorResult = new BufferedReader(new InputStreamReader(process.getErrorStream()));
			String s = null;
			while ((s = successResult.readLine()) != null) {
				result += s + "\n";
			}

			while ((s = errorResult.readLine()) != null) {
				result += s + "\n";
			}
			result += "result=" + process.waitFor() + "\n";
		} catch (IOException e) {
			e.printStackTrace();
			result += e.getMessage();
		} catch (InterruptedException e) {
			e.printStackTrace();
		} finally {
			try {
				if (successResult != null) {
					successResult.close();
				}
				if (errorResult != null) {
					errorResult.close();
				}
				if (process != null) {
					process.destroy();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return result;
	}

	private static long lastCallTime = 1;

	public static boolean isRapidRepeat() {
		if (lastCallTime == 1) {
			lastCallTime = System.currentTimeMillis();
			return false;
		}

		long callTime = System.currentTimeMillis();
		long elapsedTime = callTime - lastCallTime;
		if (0 < elapsedTime && elapsedTime < 400) {
			return true;
		} else {
			lastCallTime = callTime;
			return false;
		}
	}
}

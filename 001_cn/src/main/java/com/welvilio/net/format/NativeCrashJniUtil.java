/*
 * Turns crash reports into records for the agent's crash pipeline. addCrashTrace folds a name and
 * a stack into one description and hands it to CrashTraceHelper as a trace. throwNativeCrash
 * builds a map of report, device and memory details and saves it with CrashCache. Both methods
 * drop empty or null input, and only throwNativeCrash logs a warning when it does.
 */
package com.welvilio.net.format;

import android.os.SystemClock;
import android.view.View;

import com.welvilio.agent.android.harvest.AppVersionInfo;
import com.welvilio.agent.android.harvest.HarvestData;
import com.welvilio.agent.android.harvest.MemoryInfo;
import com.welvilio.agent.android.harvest.crash.CrashActivity;
import com.welvilio.agent.android.harvest.crash.CrashInfoCollector;
import com.welvilio.agent.android.harvest.crash.ExceptionInfo;
import com.welvilio.agent.android.obj.data.DeviceStateInfoBean;
import com.welvilio.agent.android.util.ContextUtil;
import com.welvilio.agent.android.util.CrashTraceHelper;
import com.welvilio.agent.android.util.DeviceUtil;
import com.welvilio.config.AgentConfig;
import com.welvilio.log.AgentLogger;
import com.welvilio.log.AgentLoggerFactory;
import com.welvilio.storage.CrashCache;
import com.welvilio.storage.PreferenceUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

public class NativeCrashJniUtil {
    private static final AgentLogger log = AgentLoggerFactory.getLogger();

    public void addCrashTrace(String exceptionName, String stackTrace) {

        if (exceptionName == null || exceptionName.equals("")) {
            return;
        }
        if (stackTrace == null || stackTrace.equals("")) {
            return;
        }
        // Both parts are joined and then tagged, so "Foo" and "bar" become "Foo@bar(自定义)".
        exceptionName += "@" + stackTrace;
        // Milliseconds of uptime measured from the agent's start uptime.
        long agentUptimeMillis = SystemClock.uptimeMillis() - AgentConfig.getInstance().getStartUptime();
        exceptionName += "(自定义)";
        ExceptionInfo exceptionInfo = new ExceptionInfo(agentUptimeMillis, null, null, null, true, -1, exceptionName);
        CrashTraceHelper harvester = CrashTraceHelper.getInstance();
        String stackInfos = harvester.getStackInfo(exceptionInfo.cause);
        CrashTraceHelper harvester2 = CrashTraceHelper.getInstance();
        // The trace's activity, view and thread state are read back from exceptionInfo before
        // addTrace.
        CrashActivity exceptionActivity = exceptionInfo.activity;
        View view = exceptionInfo.view;
        boolean threadState = exceptionInfo.threadState;
        int priority = exceptionInfo.priority;

        harvester2.addTrace(exceptionActivity, view, threadState, stackInfos, ContextUtil.getContext(),
                exceptionInfo.time, exceptionInfo.description);
    }

	public void throwNativeCrash(String result) {

		if (result != null && result.length() > 0) {
			log.warn("Native crash : \n" + result);

			// Microseconds since the epoch, used as the record's timestamp and to build the memory
			// info.
			long time = System.currentTimeMillis() * 1000;
			int end = result.indexOf("\n");
			// the first line of the report; the whole report when it has a single line
			String crashBrowser = end >= 0 ? result.substring(0, end) : result;
			if (crashBrowser.length() <= 0) {
				crashBrowser = "";
			}

			String systemMemory = CrashInfoCollector.buildInfo(time);
			systemMemory = CrashInfoCollector.format(systemMemory);
			String batteryLevel = DeviceUtil.getInfo(1000);

			final String sign = "317844B0CDB0A832";
			final String signi = "317844B0CDB0A833";
			boolean crashSafeGuard = false;
			// Either marker string in the report flags the report for the crash safe guard.
			if (result.contains(sign) || result.contains(signi)) {
				crashSafeGuard = true;
			}
			if (crashSafeGuard) {
				// The flag and the current app version are stored only when the safe guard is
				// enabled in AgentConfig.
				if (AgentConfig.getInstance().isCrashSafeGuardEnabled()) {
					PreferenceUtil.put(ContextUtil.getContext(), "CrashSafeGuard", "safeGuard", true);
					PreferenceUtil.put(ContextUtil.getContext(), "AppVersion", "version", AppVersionInfo.appVersion);
				}
			}
			DeviceStateInfoBean deviceStateInfoBean = HarvestData.getInstance().getDeviceStateInfo(); // 设备状态信息
			ArrayList memoryInfoBeans = CrashInfoCollector.collectList();

			// Short keys carry the timestamp, the first line and a fixed "Signal exception" name.
			// They also carry the full report, the current and last app versions, available memory
			// and the formatted memory info. The rest are a random UUID, the DeviceUtil value, the
			// device state and the memory list.
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("st", time);
			map.put("cb", crashBrowser);
			map.put("en", "Signal exception");
			map.put("ed", result);
			map.put("av", AppVersionInfo.appVersion);
			map.put("sv", "3.2.0.1");
			map.put("lav", AppVersionInfo.lastAppVersion);
			map.put("am", MemoryInfo.getInstance().getAvailableMemory());
			map.put("as", systemMemory);
			map.put("cg", UUID.randomUUID().toString());
			map.put("sl", batteryLevel);
			map.put("ds", deviceStateInfoBean);
			map.put("ot", memoryInfoBeans);
			// A failing save is printed and otherwise ignored, so that report is lost.
			try {
				CrashCache.getInstance().save(map);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			log.warn("Error native crash");
        }
    }
}

/*
 * Holds the process-wide IEvent proxy, created lazily through Singleton, and passes run-mode
 * changes from NbAccountEnvironment on to AnalyticsSdk.
 */
package cn.dradaria.nbaccount;

import com.dradaria.analytics.upload.AnalyticsSdk;

public class NbAccountNative {
    /**
     * The first getEvent call builds a ReYunApisProxy, and every later call returns that same
     * object.
     */
    private static final Singleton<IEvent> eventHolder = new Singleton<IEvent>() {
        protected IEvent createEvent() {
            return new ReYunApisProxy();
        }

        @Override
        protected IEvent createInstance() {
            return createEvent();
        }
    };

    public static IEvent getEvent() {
        return eventHolder.getInstance();
    }

    public static void enableReleaseMode() {
        AnalyticsSdk.setRunMode(AnalyticsSdk.RunMode.Release);
    }

    public static void enableTestMode() {
        AnalyticsSdk.setRunMode(AnalyticsSdk.RunMode.Test);
    }

    public static void enableDevMode() {
        AnalyticsSdk.setRunMode(AnalyticsSdk.RunMode.Dev);
    }
}

/*
 * Holds heartbeat timing settings and connection flags in one lazily created shared instance, so
 * every caller of getInstance reads and changes the same values. Setters store whatever they are
 * given, with no range checks. The sure-message time and the timeout maximum have no setters and
 * keep their defaults.
 */
package cn.dradaria.neopush.protocol.model;

public class BeatHeartConfig {

    /**
     * Created on the first getInstance call; every later call returns this same object.
     */
    private static BeatHeartConfig Instance = null;
    private boolean isBeatHeartOn = true;
    /**
     * Starts equal to timeDeafault. Counted in milliseconds, 180000 is three minutes, 60000 one
     * minute, 600000 ten minutes and 30000 half a minute.
     */
    private long currentTime = 180000L;
    private long timeDeafault = 180000L;
    private long timeAddDis = 60000L;
    private long maxTime = 600000L;
    private long timeReduceDis = 30000L;
    /**
     * 60*60*1000, which is one hour in milliseconds.
     */
    private long timeoutmax = 60 * 60 * 1000L;

    private long SendSureMsgTime = 180000L;
    private boolean lastNetConnect = true;
    private boolean isLastTimeout = false;

    public static BeatHeartConfig getInstance() {
        if (Instance != null) {
            return Instance;
        }
        Instance = new BeatHeartConfig();
        return Instance;
    }

    public long getCurrentTime() {
        return currentTime;
    }

    public long getSureMsgTime() {
        return SendSureMsgTime;
    }

    public long getTimeAddDis() {
        return timeAddDis;
    }

    public long getTimeDeafault() {
        return timeDeafault;
    }

    public long getTimeOutMax() {
        return timeoutmax;
    }

    public long getTimeReduceDis() {
        return timeReduceDis;
    }

    public long getmaxTime() {
        return maxTime;
    }

    public boolean isBeatHeartOn() {
        return isBeatHeartOn;
    }

    public boolean isLastNetConnect() {
        return lastNetConnect;
    }

    public boolean isLastTimeout() {
        return isLastTimeout;
    }

    public void setCurrentTime(long currentTime) {
        this.currentTime = currentTime;
    }

    public void setLastNetConnect(boolean lastNetConnect) {
        this.lastNetConnect = lastNetConnect;
    }

    public void setLastTimeout(boolean isLastTimeout) {
        this.isLastTimeout = isLastTimeout;
    }

    public void setMaxTime(long maxTime) {
        this.maxTime = maxTime;
    }

    public void setTimeAddDis(long timeAddDis) {
        this.timeAddDis = timeAddDis;
    }

    public void setTimeDeafault(long timeDeafault) {
        this.timeDeafault = timeDeafault;
    }

    public void setTimeReduceDis(long timeReduceDis) {
        this.timeReduceDis = timeReduceDis;
    }

    public void setisBeatHeartOn(boolean isNeoBeatheartOn) {
        isBeatHeartOn = isNeoBeatheartOn;
    }

}

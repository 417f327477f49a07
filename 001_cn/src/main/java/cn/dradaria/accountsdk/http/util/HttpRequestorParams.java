package cn.dradaria.accountsdk.http.util;

/**
 * Request settings of the account SDK; the default retries an empty answer twice.
 */
public class HttpRequestorParams {
    private int retryTimes = 2;
    private int connectTimeout = 10 * 1000;
    private int readTimeout = 15 * 1000;

    public int getRetryTimes() {
        return retryTimes;
    }

    public int getConnectTimeout() {
        return connectTimeout;
    }

    public int getReadTimeout() {
        return readTimeout;
    }
}

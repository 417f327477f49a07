/*
 * Declares an agent that sends a string packet and returns the reply as a string, or fails with
 * CodedException. Callers configure it through the setters or one reset call before sending, and
 * call cleanup afterwards.
 */
package cn.dradaria.fitapp.update.util;

/**
 * 数据传输的代理
 *
 */
public interface TransportAgent {

	/**
	 * 发送packet
	 * @throws CodedException
	 */
	String sendMessage(String packet) throws CodedException;

	/**
	 * 发送packet
	 * @throws CodedException
	 */
	String sendMessage(String taskId, String packet) throws CodedException;

	/**
	 * 设置写入重试的次数
	 */
	void setRetryOnWrite(int maxRetries);

	void setRequestMethod(String method);

	/**
	 * 设置请求地址
	 */
	void setRequestURL(String url);

	/**
	 * 清理
	 */
	void cleanup();

	String getResponseDate();

	/**
	 * Replaces the HTTP settings in one call: the user agent, the proxy host and port, whether a
	 * zipped reply is expected, the timeouts, and the initial and maximum retry delays.
	 */
	void resetHttpTransportAgentConfig(String userAgent, String proxyHost,
			String proxyPort, boolean isExpectZip, boolean betaVer,
			String mediaTypes, int connectTimeOut,int readTimeout, long retryDelay, long maxRetryDelay);
}

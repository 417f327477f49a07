package cn.dradaria.fitapp.update.util;

/**
 * 
 * <pre>
 * 
 * &lt;b&gt;连接监控回调接口&lt;/b&gt;
 * 
 * 监控连接状态回调接口
 * 
 * </pre>
 */
public interface ConnectionListener {

	/**
	 * 建立连接.
	 */
	void connectionOpened();
	
	/**
	 * 连接关闭.
	 */
	void connectionClosed();
	
	/**
	 * 请求发送.
	 */
	void requestWritten();
	
	/**
	 * 应答读取.
	 */
	void responseReceived();
	
	/**
	 * 连接配置发送改变事件回调接口.
	 */
	void connectionConfigurationChanged();
	
	/**
	 * Returns whether a connection configuration using the given APN is allowed.
	 */
	boolean isConnectionConfigurationAllowed(String apn);
}

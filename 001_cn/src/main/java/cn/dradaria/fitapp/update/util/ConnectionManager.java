/*
 * Hands out one shared instance that opens HTTP and socket connections through the platform
 * adapter classes. getInstance creates the instance on its first call and returns the same one on
 * every later call. The open methods build a new adapter on each call and let its IOException
 * reach the caller.
 */
package cn.dradaria.fitapp.update.util;

import cn.dradaria.fitapp.update.selfresearch.platform.HttpConnectionAdapter;
import cn.dradaria.fitapp.update.selfresearch.platform.SocketAdapter;
import cn.dradaria.fitapp.utils.LogUtils;

import java.io.IOException;

/**
 * 
 * <pre>
 * 
 * &lt;b&gt;连接管理类&lt;/b&gt;
 * 
 * 管理建立HTTP和Socket建立连接，负责监控连接状态
 * 
 * </pre>
 */
public class ConnectionManager
{

	private static final String TAG = "ConnectionManager";

	/**
	 * 连接监听器，监控连接过程中状态变更.
	 */
	private ConnectionListener connectionListener = null;

	private static ConnectionManager instance;

	protected ConnectionManager()
	{
	}

	public static ConnectionManager getInstance()
	{
		if (instance == null) {
			LogUtils.debug(TAG, "Newing");
			instance = new ConnectionManager();
		} else {
			LogUtils.debug(TAG, "Existing");
		}
		return instance;
	}

	public ConnectionListener getConnectionListener()
	{
		return this.connectionListener;
	}

	public HttpConnectionAdapter openHttpConnection(String url, Object obj)
			throws IOException
	{

		HttpConnectionAdapter adapter = new HttpConnectionAdapter();
		// open(url) is called before the adapter is returned, so callers never receive an adapter
		// that has not been opened on the URL.
		adapter.open(url);
		return adapter;
	}

	public SocketAdapter openSocketConnection(String host, int port,
			int origin, boolean isTls) throws IOException
	{

		return new SocketAdapter(host, port, origin, isTls);
	}
}

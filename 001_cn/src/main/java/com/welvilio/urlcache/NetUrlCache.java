/*
 * Keeps a list of recorded requests so that a later network event can be tied back to the id
 * issued when the request was recorded. recordUri stamps each entry with microseconds since agent
 * start and resolves its host to an IP. consumeUrl and consumeUrlByHostPort find the oldest
 * unconsumed entry recorded before the given time, mark it consumed, remove it and return its id.
 * removeExpired trims entries older than 120 seconds from the front of the list.
 */
package com.welvilio.urlcache;

import android.os.SystemClock;

import com.welvilio.config.AgentConfig;
import com.welvilio.log.AgentLogger;
import com.welvilio.log.AgentLoggerFactory;

import java.net.InetAddress;
import java.net.URI;
import java.net.URL;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * NetUrl缓存管理器
 */
public final class NetUrlCache {
    private static AgentLogger           log  = AgentLoggerFactory.getLogger();

    /**
     * Copy-on-write, so the for-each loops iterate a snapshot and can remove entries without
     * ConcurrentModificationException.
     */
    private CopyOnWriteArrayList<NetUrl> urls = new CopyOnWriteArrayList<NetUrl>();

    public static NetUrlCache getInstance() {
        return NetUrlCacheHolder.INSTANCE;
    }

	/**
	 * 添加新的url到缓存列表
	 * 
	 * @param netUrl
	 */
	private synchronized void addUrl(NetUrl netUrl) {
		log.debug("add NetUrl:" + netUrl);

		try {
			urls.add(netUrl);
		} catch (Throwable e) {
		}
	}
	
	/**
	 * 消费此urlString对应的netUrlid,获取唯一标示netUrlId如果没有则返回urlString
	 * 
	 * @param urlString
	 *            url的请求路径，例如http://www.baidu.com/test.jpg
	 * @param reqTime
	 *            请求时间（微秒）
	 * @return netUrlId，没有匹配时返回urlString
	 */
	public final String consumeUrl(String urlString, long reqTime) {
		for (NetUrl netUrl : urls) {
			if (!netUrl.isConsumed()) {
				// Uses the same microsecond scale as recordUri, and the entry must have been
				// recorded before the request.
				if (reqTime > netUrl.getReqTime()) {
					if (urlString.equals(netUrl.getUrl())) {
						netUrl.setConsumed(true);
						urlString = netUrl.getNetUrlId();
						// 取出后，清除这条数据
						urls.remove(netUrl);
						break;
					}
				}
			}
		}
		return urlString;
	}

	/**
	 * 根据ip和端口匹配，请求时间需在记录之后30秒内
	 * 
	 * @return netUrlId，没有匹配时返回host:port
	 */
	public final String consumeUrlByHostPort(String host, String ip, int port, long reqTime) {
		for (NetUrl netUrl : urls) {
			if (!netUrl.isConsumed()) {
				long diff = reqTime - netUrl.getReqTime();
				// 1000 * 30000 = 30,000,000 µs, which allows 30 seconds after recording.
				if (diff > 0 && diff < 1000 * 30000) {
					// Matches on the resolved IP and the port. The host appears only in the
					// fallback result, such as "host:443".
					if (ip.equals(netUrl.getIp()) && port == netUrl.getPort()) {
						netUrl.setConsumed(true);
						String netUrlId = netUrl.getNetUrlId();
						// 取出后，清除这条数据
						urls.remove(netUrl);
						return netUrlId;
					}
				}
			}
		}
		return host + ":" + port;
	}

	/**
	 * 记录uri对应的请求信息，返回其netUrlId
	 */
	public final String recordUri(URI uri) {
		long uptimeMicro = (SystemClock.uptimeMillis() - AgentConfig.getInstance().getStartUptime()) * 1000;

		String url = "";

		String host = "";
		int port = -1;
		String ipAddr = "";
		try {
			url = uri.toString();
			host = uri.getHost();
			port = uri.getPort();
			// Without an explicit port, https gets 443 and any other scheme gets 80.
			if (port == -1) {
				String scheme = uri.getScheme();
				if (scheme.equals("https")) {
					port = 443;
				} else {
					port = 80;
				}
			}
			// InetAddress resolves the host and can block on DNS. On any failure the entry keeps
			// the values set so far.
			ipAddr = InetAddress.getByName(host).getHostAddress();
		} catch (Exception e) {
			log.error("Exception collectHttpReqInfo", e);
		}
		NetUrl netUrl = new NetUrl(host, ipAddr, port, url, uptimeMicro);
		addUrl(netUrl);
		return netUrl.getNetUrlId();
	}
	
	/**
	 * 记录url对应的请求信息，失败时返回空字符串
	 */
	public final String recordUrl(URL url) {
        try {
            return recordUri(url.toURI());
        } catch (Exception e) {
            // Returns an empty id when the URL cannot be converted to a URI.
            return "";
        }
	}
	
	/**
	 * 清理缓存
	 * 
	 */
	public final synchronized void clear() {
		urls.clear();
	}
	
	/**
	 * 清理缓存中超过120秒的数据
	 * 
	 */
	public final synchronized void removeExpired() {
		try {
			long sendTime = (SystemClock.uptimeMillis() - AgentConfig.getInstance().getStartUptime()) * 1000;
			for (NetUrl d : urls) {
				// 120 s is 120,000,000 µs. The loop stops at the first younger entry, relying on
				// entries being appended in recording order.
				if (sendTime - d.getReqTime() > (1000 * 120 * 1000)) {
					urls.remove(d);
				} else {

					break;
				}
			}
		} catch (Exception e) {
		}
	}

}

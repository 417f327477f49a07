package com.zendalia.ssp.base.core.view.imageloader.cache;

/** Image bytes by URL. */
public interface ImageCache {
	byte[] getCache(String key);

	void putCache(String key, byte[] data);

	void clear();
}

package com.zendalia.ssp.base.core.view.imageloader.cache;

import android.util.LruCache;

/** Memory first (up to 4 MB), then the disk cache; a disk hit is kept in memory too. */
public class DoubleCache implements ImageCache {
	private final LruCache<String, byte[]> mMemory = new LruCache<String, byte[]>(4 * 1024 * 1024) {
		@Override
		protected int sizeOf(String key, byte[] value) {
			return value.length;
		}
	};
	private final DiskCache mDisk = new DiskCache();

	@Override
	public byte[] getCache(String key) {
		byte[] data = mMemory.get(key);
		if (data == null) {
			data = mDisk.getCache(key);
			if (data != null) {
				mMemory.put(key, data);
			}
		}
		return data;
	}

	@Override
	public void putCache(String key, byte[] data) {
		mMemory.put(key, data);
		mDisk.putCache(key, data);
	}

	@Override
	public void clear() {
		mMemory.evictAll();
		mDisk.clear();
	}
}

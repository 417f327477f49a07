package com.zendalia.ssp.base.hotfix;

import android.content.Context;

import com.zendalia.ssp.base.core.AdController;
import com.zendalia.ssp.base.core.frame.interfaces.IAdControl;

import java.lang.ref.WeakReference;

/**
 * Hands each ad its controller. With no updated module loaded, that is the built-in
 * {@link AdController}.
 */
public class DexManager {
	private static DexManager sInstance;

	private DexManager() {
	}

	public static synchronized DexManager getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new DexManager();
		}
		return sInstance;
	}

	public IAdControl getAdControl(WeakReference<Context> context) {
		return new AdController(context);
	}

	/** Drops the instance; the next getInstance makes a new one. */
	public void release() {
		synchronized (DexManager.class) {
			sInstance = null;
		}
	}
}

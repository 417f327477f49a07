package com.ssp.sdk;

/** The ad SDK's build constants (a release build). */
public final class BuildConfig {
	public static final boolean DEBUG = false;
}

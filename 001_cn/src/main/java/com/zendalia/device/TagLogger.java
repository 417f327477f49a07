/*
 * Hands out one logger per tag, cached in a shared table. Every instance checks the static enabled
 * flag, which ConfigFiles.loadConfig sets from its debug key, so one switch turns all tags on or
 * off. NoOpTagLogger overrides every logging method with an empty body.
 */
package com.zendalia.device;

import android.util.Log;

import java.util.Hashtable;

public class TagLogger {
	protected TagLogger() {
	}

    private static final Hashtable<String, TagLogger> loggers = new Hashtable<String, TagLogger>();

    private static NoOpTagLogger noOpLogger;
	
	/**
	 * Starts as false, so nothing logs until a config file sets debug=true.
	 */
	static boolean enabled;
    
	private String tag;
	
	/**
	 * Synchronized so that two threads asking for the same new tag get a single shared instance. A
	 * null tag throws NullPointerException, because Hashtable rejects null keys.
	 */
	public static synchronized TagLogger forTag(String tag) {
        if (!loggers.containsKey(tag)) {
            loggers.put(tag, new TagLogger(tag));
            return loggers.get(tag);
        }
        if (loggers.containsKey(tag)) {
            return loggers.get(tag);
        }
        if (noOpLogger == null) {
            noOpLogger = new NoOpTagLogger();
        }
        return noOpLogger;
    }
	
	public static boolean isEnabled() {
		return enabled;
	}
	
	private TagLogger(String tag) {
        this.tag = tag;
    }
	
	
	/**
	 * Passing the Throwable makes Log append its stack trace after the message.
	 */
	public void warnThrowable(String s, Throwable ex) {
        if
        (enabled)
        Log.w(tag, s, ex);
    }

    public void debug(String s) {
        if
        (enabled)
        Log.d(tag, s);
    }

    public void errorThrowable(String s, Throwable ex) {
        if
        (enabled)
        Log.e(tag, s, ex);
    }

    public void warn(String s) {
        if
        (enabled)
        Log.w(tag, s);
    }

    public void error(String s) {
        if
        (enabled)
        Log.e(tag, s);
    }

    public void info(String s) {
        if
        (enabled)
        Log.i(tag, s);
    }

	/**
	 * Uses the protected no-arg constructor, which leaves tag null; that is harmless here because
	 * every method is overridden.
	 */
	static class NoOpTagLogger extends TagLogger {
	    public NoOpTagLogger() {
	    }

	    @Override
	    public void warnThrowable(String s, Throwable ex) {
	    }

	    @Override
	    public void debug(String s) {
	    }

	    @Override
	    public void errorThrowable(String s, Throwable ex) {
	    }

	    @Override
	    public void warn(String s) {
	    }

	    @Override
	    public void error(String s) {
	    }

	    @Override
	    public void info(String s) {
	    }
	}
}

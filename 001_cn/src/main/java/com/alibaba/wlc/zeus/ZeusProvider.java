/*
 * Lazily builds one shared VirusScanner engine under the class lock; later calls return the same
 * engine and ignore their context.
 */
package com.alibaba.wlc.zeus;

import android.content.Context;

import app.scan.VirusScanner;

public class ZeusProvider {

    private static ZeusEngine engine;

    public synchronized static ZeusEngine getInstance(Context context) throws ZeusException {

        if (engine == null) {
            engine = new VirusScanner(context);
        }
        return engine;
    }

}

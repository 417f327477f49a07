package com.zendalia.ssp.base.core.view.gif;

import android.graphics.Bitmap;

/** One decoded frame and how long it shows, in ms. */
public class GifFrame {
	public Bitmap image;
	public int delay;

	GifFrame(Bitmap image, int delay) {
		this.image = image;
		this.delay = delay;
	}
}

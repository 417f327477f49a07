package com.zendalia.ssp.base.core.view.gif;

/** Told by a {@link GifDecoder} as frames arrive: frameIndex counts from 1, -1 when all are decoded. */
public interface GifAction {
	void parseOk(boolean parseStatus, int frameIndex);

	/** Memory ran out while decoding; bytes are the GIF's data. */
	void onOOM(byte[] bytes);
}

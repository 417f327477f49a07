package com.zendalia.ssp.base.core.view.gif;

import android.graphics.Bitmap;

import com.zendalia.ssp.base.utils.FileUtils;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Decodes a GIF (GIF87a/89a: colour tables, LZW image data, interlacing, transparency, frame
 * delay and disposal) on its own thread into full-size frames, telling a {@link GifAction}.
 */
public class GifDecoder extends Thread {
	public int width;
	public int height;

	private byte[] mData;
	private InputStream mInput;
	private final GifAction mAction;
	private final List<GifFrame> mFrames = new ArrayList<GifFrame>();
	private int mPos;
	private int mCurrent = -1;
	private volatile boolean mFreed;

	public GifDecoder(InputStream in, GifAction action) {
		mInput = in;
		mAction = action;
	}

	public GifDecoder(byte[] data, GifAction action) {
		mData = data;
		mAction = action;
	}

	@Override
	public void run() {
		boolean ok;
		try {
			if (mData == null) {
				mData = FileUtils.getByteFromStream(mInput);
			}
			ok = decode();
		} catch (OutOfMemoryError e) {
			if (mAction != null) {
				mAction.onOOM(mData);
			}
			return;
		} catch (Exception e) {
			ok = false;
		} finally {
			FileUtils.close(mInput);
		}
		if (mAction != null && !mFreed) {
			mAction.parseOk(ok && !mFrames.isEmpty(), -1);
		}
	}

	public synchronized int getFrameCount() {
		return mFrames.size();
	}

	/** The first frame, or null before it is decoded. */
	public synchronized Bitmap getImage() {
		return mFrames.isEmpty() ? null : mFrames.get(0).image;
	}

	/** The frame after the last one handed out, wrapping round. */
	public synchronized GifFrame next() {
		if (mFrames.isEmpty()) {
			return null;
		}
		mCurrent = (mCurrent + 1) % mFrames.size();
		return mFrames.get(mCurrent);
	}

	public synchronized void free() {
		mFreed = true;
		for (GifFrame f : mFrames) {
			if (f.image != null) {
				f.image.recycle();
			}
		}
		mFrames.clear();
	}

	private int read() {
		return mPos < mData.length ? mData[mPos++] & 0xff : 0;
	}

	private int readShort() {
		return read() | (read() << 8);
	}

	private int[] readColorTable(int size) {
		int[] table = new int[size];
		for (int i = 0; i < size; i++) {
			table[i] = 0xff000000 | (read() << 16) | (read() << 8) | read();
		}
		return table;
	}

	private void skipBlocks() {
		int n;
		while ((n = read()) > 0 && mPos < mData.length) {
			mPos += n;
		}
	}

	private boolean decode() {
		if (mData.length < 13 || mData[0] != 'G' || mData[1] != 'I' || mData[2] != 'F') {
			return false;
		}
		mPos = 6;
		width = readShort();
		height = readShort();
		int packed = read();
		read(); // background colour index
		read(); // aspect ratio
		int[] global = (packed & 0x80) != 0 ? readColorTable(2 << (packed & 7)) : null;
		int[] canvas = new int[width * height];
		int delay = 100;
		int transparent = -1;
		int dispose = 0;
		while (mPos < mData.length && !mFreed) {
			int code = read();
			if (code == 0x21) {
				int label = read();
				if (label == 0xf9) {
					read(); // block size
					int flags = read();
					dispose = (flags >> 2) & 7;
					delay = Math.max(readShort() * 10, 20);
					transparent = (flags & 1) != 0 ? read() : (read() & 0) - 1;
					read(); // terminator
				} else {
					skipBlocks();
				}
			} else if (code == 0x2c) {
				int ix = readShort(), iy = readShort(), iw = readShort(), ih = readShort();
				int flags = read();
				int[] table = (flags & 0x80) != 0 ? readColorTable(2 << (flags & 7)) : global;
				boolean interlaced = (flags & 0x40) != 0;
				byte[] indices = decodeLzw(iw * ih);
				if (table == null) {
					return false;
				}
				int[] before = dispose == 3 ? canvas.clone() : null;
				for (int row = 0; row < ih; row++) {
					int y = iy + (interlaced ? interlacedRow(row, ih) : row);
					if (y >= height) {
						continue;
					}
					for (int col = 0; col < iw; col++) {
						int x = ix + col;
						int index = indices[row * iw + col] & 0xff;
						if (x < width && index != transparent && index < table.length) {
							canvas[y * width + x] = table[index];
						}
					}
				}
				Bitmap frame = Bitmap.createBitmap(canvas, width, height, Bitmap.Config.ARGB_8888);
				synchronized (this) {
					mFrames.add(new GifFrame(frame, delay));
				}
				if (mAction != null && !mFreed) {
					mAction.parseOk(true, mFrames.size());
				}
				if (dispose == 2) {
					for (int y = iy; y < Math.min(iy + ih, height); y++) {
						for (int x = ix; x < Math.min(ix + iw, width); x++) {
							canvas[y * width + x] = 0;
						}
					}
				} else if (before != null) {
					canvas = before;
				}
				transparent = -1;
				dispose = 0;
			} else if (code == 0x3b) {
				break;
			} else if (code != 0) {
				return !mFrames.isEmpty();
			}
		}
		return true;
	}

	/** Row of the image for the n-th stored row of an interlaced image (passes 8, 8+4, 4+2, 2+1). */
	private static int interlacedRow(int n, int h) {
		int[] starts = { 0, 4, 2, 1 };
		int[] steps = { 8, 8, 4, 2 };
		for (int pass = 0; pass < 4; pass++) {
			int rows = (h - starts[pass] + steps[pass] - 1) / steps[pass];
			if (n < rows) {
				return starts[pass] + n * steps[pass];
			}
			n -= rows;
		}
		return 0;
	}

	private byte[] decodeLzw(int pixels) {
		int minCodeSize = read();
		byte[] out = new byte[pixels];
		int clear = 1 << minCodeSize;
		int end = clear + 1;
		short[] prefix = new short[4096];
		byte[] suffix = new byte[4096];
		byte[] stack = new byte[4097];
		int codeSize = minCodeSize + 1;
		int mask = (1 << codeSize) - 1;
		int available = clear + 2;
		int old = -1;
		int first = 0;
		int bits = 0, datum = 0, count = 0, outPos = 0;
		for (int i = 0; i < clear; i++) {
			suffix[i] = (byte) i;
		}
		while (outPos < pixels) {
			if (bits < codeSize) {
				if (count == 0) {
					count = read();
					if (count <= 0) {
						break;
					}
				}
				datum |= read() << bits;
				bits += 8;
				count--;
				continue;
			}
			int code = datum & mask;
			datum >>= codeSize;
			bits -= codeSize;
			if (code == clear) {
				codeSize = minCodeSize + 1;
				mask = (1 << codeSize) - 1;
				available = clear + 2;
				old = -1;
				continue;
			}
			if (code == end) {
				break;
			}
			if (old == -1) {
				out[outPos++] = suffix[code];
				old = first = code;
				continue;
			}
			int in = code;
			int top = 0;
			if (code >= available) {
				stack[top++] = (byte) first;
				code = old;
			}
			while (code >= clear) {
				stack[top++] = suffix[code];
				code = prefix[code];
			}
			first = suffix[code] & 0xff;
			stack[top++] = (byte) first;
			if (available < 4096) {
				prefix[available] = (short) old;
				suffix[available] = (byte) first;
				available++;
				if ((available & mask) == 0 && available < 4096) {
					codeSize++;
					mask += available;
				}
			}
			old = in;
			while (top > 0 && outPos < pixels) {
				out[outPos++] = stack[--top];
			}
		}
		// skip the rest of the image's data blocks
		if (count > 0) {
			mPos += count;
		}
		skipBlocks();
		return out;
	}
}

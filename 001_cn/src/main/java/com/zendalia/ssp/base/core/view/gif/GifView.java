/*
 * Shows an animated GIF inside an ImageView: GifDecoder decodes the bytes and reports progress
 * back through parseOk, and a DrawThread then steps through frames and repaints. currentImage is
 * the bitmap onDraw paints, and the decoder callback, the draw thread, showCover and
 * setImageBitmap all write it. How parseOk reacts to decoding progress depends on animationType,
 * which has to be chosen before a GIF is set. isRun, pause and the volatile drawThread field are
 * shared with the draw thread and control whether its loop keeps going. free stops the loop and
 * recycles the current bitmap.
 */
package com.zendalia.ssp.base.core.view.gif;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.zendalia.ssp.base.utils.LogUtils;

import java.io.InputStream;

public class GifView extends ImageView implements GifAction {
	public enum GifImageType {
		WAIT_FINISH(0), 
		SYNC_DECODER(1), 
		COVER(2);

		GifImageType(int i) {
			nativeInt = i;
		}

		final int nativeInt;
	}
	/**
	 * Each setGifImage call replaces this decoder, and the view passes itself as the GifAction
	 * callback target.
	 */
	private GifDecoder gifDecoder = null;
	private Bitmap currentImage = null;
	/**
	 * The draw loop reads this flag; free clears it so the loop ends at its next check.
	 */
	private boolean isRun = true;
	private boolean pause = false;
	/**
	 * While this is -1 no display size has been set, so onDraw paints the bitmap at its natural
	 * size; otherwise rect holds the target size.
	 */
	private int showWidth = -1;
	private int showHeight = -1;
	private Rect rect = null;
	/**
	 * This is a height/width ratio; a value above 0 makes onMeasure derive the height from the
	 * available width.
	 */
	private float mScal = 0;

	/**
	 * This is volatile because the draw thread re-reads it on every pass; storing a newer thread
	 * here makes any older loop exit.
	 */
	private volatile DrawThread drawThread = null;
	private GifImageType animationType = GifImageType.SYNC_DECODER;

	public GifView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public GifView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public GifView(Context context) {
		super(context);
	}
	
	/**
	 * 刷新gif
	 */
	private void reDraw() {
		// postInvalidate is used so repaints can be requested from the draw thread and the decoder
		// callback, not only from the UI thread.
		postInvalidate();
	}

	/**
	 * 直接将输入流转换为GifDecoder
	 * 
	 * @param is
	 */
	private void setGifDecoderImage(InputStream is) {
		// The previous decoder is freed before it is replaced, so only one decoder works for this
		// view at a time.
		if (gifDecoder != null) {
			gifDecoder.free();
			gifDecoder = null;
		}
		gifDecoder = new GifDecoder(is, this);
		gifDecoder.start();
	}

	/**
	 * 直接将数组转换为GifDecoder
	 * 
	 * @param bytes
	 */
	private void setGifDecoderImage(byte[] bytes) {
		if (gifDecoder != null) {
			gifDecoder.free();
			gifDecoder = null;
		}
		gifDecoder = new GifDecoder(bytes, this);
		gifDecoder.start();
	}

	/**
	 * 释放资源
	 */
	public void free() {
		isRun = false;
		if (gifDecoder != null) {
			LogUtils.i("gifDecoder free");
			gifDecoder.free();
		}

		if (currentImage != null && !currentImage.isRecycled()) {
			LogUtils.i("currentImage free");
			currentImage.recycle();
		}
		if (drawThread != null) {
			drawThread.interrupt();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		try {
			super.onDraw(canvas);
			if (gifDecoder == null) {
				return;
			}
			// The first frame is fetched lazily when no thread has supplied a bitmap yet.
			if (currentImage == null) {
				currentImage = gifDecoder.getImage();
			}
			if (currentImage == null) {
				return;
			}
			int saveCount = canvas.getSaveCount();
			canvas.save();
			// Shifting by the padding keeps the bitmap inside it; restoreToCount undoes the shift
			// afterwards.
			canvas.translate(getPaddingLeft(), getPaddingTop());
			if (showWidth == -1) {
				canvas.drawBitmap(currentImage, 0, 0, null);
			} else {
				// A null source rect scales the whole bitmap into rect.
				canvas.drawBitmap(currentImage, null, rect, null);
			}
			canvas.restoreToCount(saveCount);
		} catch (Exception e) {
			LogUtils.e("OOM    :   "+e.getMessage());
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int pleft = getPaddingLeft();
		int pright = getPaddingRight();
		int ptop = getPaddingTop();
		int pbottom = getPaddingBottom();

		int widthSize;
		int heightSize;
		// For example, a 400px width spec with 10px left and right padding and a ratio of 0.5
		// gives 380x190, which also becomes the display size.
		if (mScal > 0) {// 设置了高宽比
			widthSize = MeasureSpec.getSize(widthMeasureSpec) - pright - pleft;
			heightSize = MeasureSpec.getSize(heightMeasureSpec) - pright
					- pleft;
			if (mScal > 0) {
				heightSize = (int) (widthSize * mScal);
			}
			setShowDimension(widthSize, heightSize);
		} else {
			// Without a ratio the GIF's own size plus padding is used (1x1 before any decoder
			// exists), raised to the suggested minimum and then resolved against the specs.
			int widthResolved = 1;
			int heightResolved = 1;
			if (gifDecoder == null) {
				heightResolved = 1;
				widthResolved = 1;
			} else {
				heightResolved = gifDecoder.height;
				widthResolved = gifDecoder.width;
			}
			widthResolved += pleft + pright;
			heightResolved += ptop + pbottom;
			widthResolved = Math.max(widthResolved, getSuggestedMinimumWidth());
			heightResolved = Math.max(heightResolved,
					getSuggestedMinimumHeight());

			widthSize = resolveSize(widthResolved, widthMeasureSpec);
			heightSize = resolveSize(heightResolved, heightMeasureSpec);

		}
		setMeasuredDimension(widthSize, heightSize);
	}

	/**
	 * gif解析完成回调
	 * 
	 * @param parseStatus
	 *            是否解析成功
	 * @param frameIndex
	 *            当前帧
	 */
	@Override
	public void parseOk(boolean parseStatus, int frameIndex) {
		if (parseStatus) {
			if (gifDecoder != null) {
				// WAIT_FINISH does nothing until the -1 callback, then animates only if there is
				// more than one frame.
				switch (animationType) {
				case WAIT_FINISH:
					if (frameIndex == -1) {
						if (gifDecoder.getFrameCount() > 1) {
							// This thread is kept in drawThread, so a newer draw thread replaces
							// it and free() can also interrupt it.
							DrawThread dt = new DrawThread();
							drawThread = dt;
							dt.start();
						} else {
							reDraw();
						}
					}
					break;
				// COVER shows frame 1 at once and starts the animation only at the -1 callback.
				case COVER:
					if (frameIndex == 1) {
						currentImage = gifDecoder.getImage();
						reDraw();
					} else if (frameIndex == -1) {
						if (gifDecoder.getFrameCount() > 1) {
							isRun = true;
							DrawThread dt = new DrawThread();
							drawThread = dt;
							drawThread.start();
						} else {
							reDraw();
						}
					}
					break;
				// SYNC_DECODER shows frame 1, starts a single draw thread on later frames, and
				// only repaints at -1.
				case SYNC_DECODER:
					if (frameIndex == 1) {
						currentImage = gifDecoder.getImage();
						reDraw();
					} else if (frameIndex == -1) {
						reDraw();
					} else {
						if (drawThread == null) {
							drawThread = new DrawThread();
							drawThread.start();
						}
					}
					break;
				}
			} else {
				LogUtils.e("gif parse error");
			}
		}
	}
	
	@Override
	public void onOOM(byte[] bs) {
		// If the decoder runs out of memory, the raw bytes are decoded as one static bitmap
		// instead.
		if (bs != null && bs.length > 0) {
			LogUtils.e("OOM setImageBitmap");
			setImageBitmap(BitmapFactory.decodeByteArray(bs, 0, bs.length));
		}
	}

	public void setGifImage(byte[] bytes) {
		setGifDecoderImage(bytes);
	}
	public void setGifImage(InputStream is) {
		setGifDecoderImage(is);
	}

	/**
	 * 跟resid文件加载gif动画
	 * 
	 * @param resId
	 */
	public void setGifImage(int resId) {
		Resources r = getResources();
		InputStream is = r.openRawResource(resId);
		setGifDecoderImage(is);
	}

	/**
	 * This only takes effect before the first GIF is set.
	 */
	public void setGifImageType(GifImageType type) {
		if (gifDecoder == null)
			animationType = type;
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		super.setImageBitmap(bm);
		// The old bitmap is recycled before being replaced, so onDraw never paints it again.
		if (currentImage != null && !currentImage.isRecycled()) {
			currentImage.recycle();
		}
		currentImage = bm;
	}

	/**
	 * 设置宽高比
	 * 
	 * @param scale
	 *            高/宽
	 */
	public void setNativeScale(float scale) {
		mScal = scale;
	}

	/**
	 * 指定显示区域
	 * 
	 * @param w
	 * @param h
	 */
	public void setShowDimension(int w, int h) {
		// Non-positive sizes are ignored, for example a 0x0 measured size before layout.
		if (w > 0 && h > 0) {
			showWidth = w;
			showHeight = h;
			rect = new Rect();
			rect.left = 0;
			rect.top = 0;
			rect.right = w;
			rect.bottom = h;
		}
	}

	/**
	 * 开始显示
	 */
	public void showAnimation() {
		// A paused draw thread polls every 10 ms, so clearing pause resumes it within about that
		// time.
		if (pause) {
			pause = false;
		}
	}

	/**
	 * 显示gif的封面图片（第一张图片）
	 */
	public void showCover() {
		if (gifDecoder == null) {
			return;
		}
		// Pausing stops the draw thread from advancing, so the first image stays on screen.
		pause = true;
		currentImage = gifDecoder.getImage();
		invalidate();
	}

	private class DrawThread extends Thread {

		@Override
		public void run() {
			if (gifDecoder == null) {
				return;
			}
			try {
				GifFrame frame = null;
				long sp = 0;
				// SystemClock.sleep ignores interrupts, so the loop ends only when isRun turns
				// false or another thread takes over drawThread; any exception ends it silently.
				while (isRun && drawThread == this) {
					if (!pause) {
						frame = gifDecoder.next();
						currentImage = frame.image;
						sp = frame.delay;
						reDraw();
						SystemClock.sleep(sp);
					} else {
						SystemClock.sleep(10);
					}
				}
			} catch (Exception ex) {
			}
		}
	}

}

/*
 * Sends pictures and videos from the device's MediaStore to a peer over a Wi-Fi Direct connection
 * as packs, and passes packs received from the peer on to a result handler. Incoming packs enter
 * through readNewPack: Confirm packs go to confirm, which keeps the last one in the confirm field,
 * and all others go to doAction. A BEGIN request carrying a VideoInfo or MultipleVideoInfo is
 * answered with a Confirm, then the thumbnail or full content picked by sendVideoInfo, then an End
 * pack. Pictures and thumbnails travel as one VideoInfo pack holding the bytes, while video
 * content is streamed as a BEGIN chunk, 20 KiB TRANSFERRING chunks and an END chunk. Apart from
 * the Confirm replies, outgoing packs pass through writeNewPack, which writes only the three
 * transfer actions.
 */
package cn.dradaria.fitapp.wifidirect.handler;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.provider.MediaStore;

import cn.dradaria.fitapp.utils.LogUtils;
import cn.dradaria.fitapp.wifidirect.WifiDirectManager;
import cn.dradaria.fitapp.wifidirect.pack.Confirm;
import cn.dradaria.fitapp.wifidirect.pack.End;
import cn.dradaria.fitapp.wifidirect.pack.MultipleVideoInfo;
import cn.dradaria.fitapp.wifidirect.pack.Pack;
import cn.dradaria.fitapp.wifidirect.pack.VideoDataChunk;
import cn.dradaria.fitapp.wifidirect.pack.VideoInfo;
import cn.dradaria.fitapp.wifidirect.socket.ConnectionHolder;
import cn.dradaria.fitapp.wifidirect.socket.PackWriter;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class VideoInMemoryFileTransfer implements
		cn.dradaria.fitapp.wifidirect.handler.IDataHandler {
	public static final String TAG = "VideoInMemoryFileTransfer";

	private final Context context;
	private final WifiDirectManager.ResultHandler handler;
	/**
	 * Last Confirm pack received from the peer, set by confirm() and read by waitPeerResponse;
	 * null until the first Confirm arrives.
	 */
	private Confirm confirm = null;

	public VideoInMemoryFileTransfer(Context context,
			WifiDirectManager.ResultHandler handler) {
		this.context = context;
		this.handler = handler;
	}

	/**
	 * Encodes the bitmap as PNG, so the quality argument of 100 has no effect because PNG is
	 * lossless.
	 */
	private static byte[] bitmapToBytes(Bitmap bitmap) {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
		return bos.toByteArray();
	}

	/**
	 * A value of -1 turns off that limit. lowerBound is the smallest factor that keeps w*h/factor²
	 * within maxNumOfPixels, and upperBound is the largest factor that keeps both sides at least
	 * minSideLength. For example, 4000x3000 with maxNumOfPixels 1,000,000 gives ceil(sqrt(12)) =
	 * 4, and minSideLength -1 gives upperBound 128, so the result is 4.
	 */
	private static int computeInitialSampleSize(BitmapFactory.Options options,
			int minSideLength, int maxNumOfPixels) {
		int initialSize;
		double w = options.outWidth;
		double h = options.outHeight;
		int lowerBound = (maxNumOfPixels == -1) ? 1 : (int) Math.ceil(Math
				.sqrt(w * h / maxNumOfPixels));
		int upperBound = (minSideLength == -1) ? 128 : (int) Math.min(
				Math.floor(w / minSideLength), Math.floor(h / minSideLength));
		// When the two limits conflict, the pixel limit wins.
		if (upperBound < lowerBound) {
			return lowerBound;
		}

		if ((maxNumOfPixels == -1) && (minSideLength == -1)) {
			initialSize = 1;
		} else if (minSideLength == -1) {
			initialSize = lowerBound;
		} else {
			initialSize = upperBound;
		}
		return initialSize;
	}

	/**
	 * Rounds the initial factor up to a power of two when it is at most 8, and otherwise up to a
	 * multiple of 8. For example, 4 stays 4 (1→2→4), 5 becomes 8, and 10 becomes (10+7)/8*8 = 16.
	 */
	public static int computeSampleSize(BitmapFactory.Options options,
			int minSideLength, int maxNumOfPixels) {
		int initialSize = computeInitialSampleSize(options, minSideLength,
				maxNumOfPixels);

		int roundedSize;
		if (initialSize <= 8) {
			roundedSize = 1;
			while (roundedSize < initialSize) {
				roundedSize <<= 1;
			}
		} else {
			roundedSize = (initialSize + 7) / 8 * 8;
		}

		return roundedSize;
	}

	/**
	 * Called by readNewPack only with Confirm packs. It returns the peer's success flag for BEGIN
	 * and END confirmations and true for every other action.
	 */
	private boolean confirm(ConnectionHolder clientInfo,
			Object object) {
		Pack.Action action = ((Pack) object).getAction();
		confirm = (Confirm) object;
		LogUtils.info(
				TAG,
				confirm.isSuccess() ? "last cmd execute success."
						: "last cmd execute fail.");
		switch (action) {
		case VIDEO_IN_MEMORY_FILE_TRANSFER_BEGIN:
		case VIDEO_IN_MEMORY_FILE_TRANSFER_END:
			LogUtils.info(TAG, "return value.");
			return confirm.isSuccess();
		default:
		}
		return true;
	}

	/**
	 * Handles every non-Confirm pack. A BEGIN pack carrying a media request makes this side serve
	 * media; any data packs are forwarded to the result handler. It always returns true.
	 */
	private boolean doAction(ConnectionHolder clientInfo,
			Object object) {
		LogUtils.info(TAG, "clientInfo = " + clientInfo.toString()
				+ " object = " + object.toString());
		Pack.Action action = ((Pack) object).getAction();
		PackWriter writer = clientInfo.getWriter();
		switch (action) {
		case VIDEO_IN_MEMORY_FILE_TRANSFER_BEGIN:
			// A single request needs no extra Confirm here, because sendVideoInfo writes one
			// before sending the data, and the End pack follows.
			if ((object instanceof VideoInfo)) {
				VideoInfo record = (VideoInfo) object;
				sendVideoInfo(clientInfo, record);
				End end = new End(record.getSessionId(),
						Pack.Action.VIDEO_IN_MEMORY_FILE_TRANSFER_END);
				if (writeNewPack(clientInfo, end))
					LogUtils.info(TAG, "Get in video info success.");
				else
					LogUtils.info(TAG, "Get in video info fail.");
			} else if ((object instanceof MultipleVideoInfo)) {
				MultipleVideoInfo multipleVideoInfo = (MultipleVideoInfo) object;
				long sessionId = multipleVideoInfo.getSessionId();
				List<VideoInfo> videoInfoList = multipleVideoInfo
						.getVideoInfoList();
				// One Confirm with the original BEGIN action acknowledges the whole batch. Each
				// entry is then re-tagged TRANSFERRING, so its own Confirm and any VideoInfo pack
				// it sends carry that action, which writeNewPack accepts.
				writer.writeObject(new Confirm(sessionId, action, true));
				for (VideoInfo info : videoInfoList) {
					info.setAction(Pack.Action.VIDEO_IN_MEMORY_FILE_TRANSFERRING);
					sendVideoInfo(clientInfo, info);
				}
				End end = new End(sessionId,
						Pack.Action.VIDEO_IN_MEMORY_FILE_TRANSFER_END);
				if (writeNewPack(clientInfo, end))
					LogUtils.info(TAG, "Get in memory file success.");
				else
					LogUtils.info(TAG, "Get in memory file fail.");
			} else if ((object instanceof VideoDataChunk)) {
				// A data chunk arriving with BEGIN is the start of a video stream from the peer
				// and is handed to the result handler.
				VideoDataChunk file = (VideoDataChunk) object;
				this.handler.sendPack(file);
			}
			break;
		// Packs of a stream already in progress, and its closing packs, are forwarded to the
		// result handler unchanged.
		case VIDEO_IN_MEMORY_FILE_TRANSFERRING:
			if ((object instanceof VideoDataChunk)) {
				VideoDataChunk file = (VideoDataChunk) object;
				this.handler.sendPack(file);
			} else if ((object instanceof VideoInfo)) {
				VideoInfo videoInfo = (VideoInfo) object;
				this.handler.sendPack(videoInfo);
			}
			break;
		case VIDEO_IN_MEMORY_FILE_TRANSFER_END:
			if ((object instanceof End)) {
				End end = (End) object;
				this.handler.sendPack(end);
			} else if ((object instanceof VideoDataChunk)) {
				VideoDataChunk fileDataChunk = (VideoDataChunk) object;
				this.handler.sendPack(fileDataChunk);
			}
			break;
		default:
		}
		return true;
	}

	/**
	 * Reads the whole file into memory, with the buffer sized by available(). The buffer is kept
	 * at least 1 byte long, because a zero-length buffer makes read return 0 rather than -1 and
	 * the loop would never end. It returns null on IOException.
	 */
	public static byte[] getLocalBitmapBufByPath(String path) {
		BufferedInputStream in = null;
		ByteArrayOutputStream baos = null;
		try {
			in = new BufferedInputStream(new FileInputStream(path));
			baos = new ByteArrayOutputStream();
			byte[] buffer = new byte[Math.max(in.available(), 1)];
			int length = -1;
			while ((length = in.read(buffer)) != -1) {
				baos.write(buffer, 0, length);
			}
			return baos.toByteArray();
		} catch (IOException e) {
			LogUtils.error(TAG, e.getMessage());
		} finally {
			if (baos != null) {
				try {
					baos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return null;
	}

	/**
	 * Sizes the array from available() and fills it with one read call. It returns null only when
	 * opening the file or calling available() throws.
	 */
	public static byte[] getLocalBitmapBufByPath2(String path) {
		byte[] data = null;
		try {
			InputStream in = new FileInputStream(path);
			data = new byte[in.available()];
			in.read(data);
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return data;
	}

	/**
	 * Returns a full-size bitmap loaded through MediaStore. It returns null for a null context or
	 * uri, or when loading throws IOException.
	 */
	private Bitmap getLocalBitmapByUri(Context c, Uri uri) {
		if ((c == null) || (uri == null))
			return null;
		Bitmap bitmap = null;

		ContentResolver contentResolver = c.getContentResolver();
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inDither = false;
		opts.inPreferredConfig = Bitmap.Config.RGB_565;
		try {
			bitmap = MediaStore.Images.Media.getBitmap(contentResolver, uri);
		} catch (IOException e) {
			e.printStackTrace();
		}

		return bitmap;
	}

	/**
	 * Asks MediaStore for the MINI_KIND thumbnail of the image with this id, decoded as RGB_565
	 * without dithering. The result may be null.
	 */
	private Bitmap getLocalBitmapThumbnailById(Context context, long id) {
		Bitmap bitmap = null;

		ContentResolver contentResolver = context.getContentResolver();
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inDither = false;
		opts.inPreferredConfig = Bitmap.Config.RGB_565;
		bitmap = MediaStore.Images.Thumbnails.getThumbnail(contentResolver, id,
				MediaStore.Images.Thumbnails.MINI_KIND, opts);

		return bitmap;
	}

	/**
	 * Decodes twice. The first pass reads only the dimensions, which are used to pick a sample
	 * size with no minimum side length. For example, a 4000x3000 file with maxNumOfPixels
	 * 1,000,000 gets factor 4 and decodes to 1000x750. Any decoding exception yields null.
	 */
	public static Bitmap getLocalBitmapThumbnailByPath(Context context,
			String path, int maxNumOfPixels) {
		BitmapFactory.Options options = new BitmapFactory.Options();

		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);

		options.inSampleSize = computeSampleSize(options, -1, maxNumOfPixels);
		options.inJustDecodeBounds = false;

		Bitmap bmp = null;
		try {
			bmp = BitmapFactory.decodeFile(path, options);
		} catch (Exception e) {
		}
		return bmp;
	}

	/**
	 * Reads the whole file into memory, with the buffer sized by available(), and returns null on
	 * IOException.
	 */
	public static byte[] getLocalVideoBufByPath(String path) {
		BufferedInputStream in = null;
		ByteArrayOutputStream baos = null;
		try {
			in = new BufferedInputStream(new FileInputStream(path));
			baos = new ByteArrayOutputStream();
			byte[] buffer = new byte[in.available()];
			int length = -1;
			while ((length = in.read(buffer)) != -1) {
				baos.write(buffer, 0, length);
			}
			return baos.toByteArray();
		} catch (IOException e) {
			LogUtils.error(TAG, e.getMessage());
		} finally {
			if (baos != null) {
				try {
					baos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return null;
	}

	/**
	 * Takes a frame with getFrameAtTime() and no time argument. The retriever is released on every
	 * path, and the method returns null if the source cannot be set or no frame is produced.
	 */
	private Bitmap getLocalVideoThumbnailByPath(String path) {
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		Bitmap bitmap = null;
		try {
			retriever.setDataSource(path);
			bitmap = retriever.getFrameAtTime();
		} catch (IllegalArgumentException ex) {
			ex.printStackTrace();
		} catch (RuntimeException ex) {
			ex.printStackTrace();
		} finally {
			try {
				retriever.release();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		return bitmap;
	}

	/**
	 * Sends the picture's original file bytes in the record, flagged as not a thumbnail, as a
	 * single pack. It returns silently if the path cannot be resolved or the file cannot be read.
	 */
	private void sendPictureContent(ConnectionHolder clientInfo,
			VideoInfo record) {
		long sessionId = record.getSessionId();
		String path = resolveMediaPath(record);
		if (path == null) {
			return;
		}
		byte[] data = getLocalBitmapBufByPath(path);
		if (data == null) {
			return;
		}
		record.setData(data);
		record.setSize(data.length);
		record.setThumbnail(false);

		if (writeNewPack(clientInfo, record))
			LogUtils.info(TAG, "Get in memory file success.");
		else
			LogUtils.info(TAG, "Get in memory file fail.");
	}

	/**
	 * Uses the record id as a MediaStore image id. The thumbnail is sent as PNG bytes, and the
	 * bitmap is recycled after the write whether or not data was produced.
	 */
	private void sendPictureThumbnail(
			ConnectionHolder clientInfo, VideoInfo record) {
		long sessionId = record.getSessionId();
		Bitmap bitmap = getLocalBitmapThumbnailById(this.context,
				record.getId());
		if (bitmap == null)
			return;
		byte[] data = bitmapToBytes(bitmap);
		if (data != null) {
			record.setData(data);
			record.setSize(data.length);
			record.setThumbnail(true);
			if (writeNewPack(clientInfo, record))
				LogUtils.info(TAG, "Get in memory file success.");
			else
				LogUtils.info(TAG, "Get in memory file fail.");
		}
		if (!bitmap.isRecycled())
			bitmap.recycle();
	}

	/**
	 * Streams a video as one BEGIN chunk with metadata only, then data chunks, then an END chunk,
	 * all with the record's session id.
	 */
	private void sendVideoContent(ConnectionHolder clientInfo,
			VideoInfo record) {
		long sessionId = record.getSessionId();
		String path = resolveMediaPath(record);
		if (path == null) {
			return;
		}
		BufferedInputStream in = null;
		ByteArrayOutputStream baos = null;
		try {
			int BUFFER_SIZE = 20 * 1024;
			byte[] buffer = new byte[BUFFER_SIZE];

			VideoDataChunk file = new VideoDataChunk(sessionId,
					Pack.Action.VIDEO_IN_MEMORY_FILE_TRANSFER_BEGIN);

			file.setAction(Pack.Action.VIDEO_IN_MEMORY_FILE_TRANSFER_BEGIN);
			file.setFilename(record.getName());
			file.setId(record.getId());
			file.setSize(record.getSize());
			// A failed BEGIN write is only logged, and the data chunks are still sent.
			if (writeNewPack(clientInfo, file))
				LogUtils.info(TAG,
						"send VIDEO_IN_MEMORY_FILE_TRANSFER_BEGIN success.");
			else {
				LogUtils.error(TAG,
						"send VIDEO_IN_MEMORY_FILE_TRANSFER_BEGIN fail.");
			}
			in = new BufferedInputStream(new FileInputStream(path));
			baos = new ByteArrayOutputStream();

			int currentBytes = -1;
			// Each read yields up to 20 KiB. Copying it through baos gives an array exactly as
			// long as the bytes read, and reset clears it for the next chunk. For example, a 50
			// KiB file typically goes out as chunks of 20, 20 and 10 KiB.
			while ((currentBytes = in.read(buffer)) != -1) {
				baos.write(buffer, 0, currentBytes);
				byte[] chunkBytes = baos.toByteArray();

				VideoDataChunk fileDataChunk = new VideoDataChunk(sessionId,
						Pack.Action.VIDEO_IN_MEMORY_FILE_TRANSFERRING,
						record.getId(), record.getName(), chunkBytes.length,
						chunkBytes, record.getMd5(), record.getDateTaken(),
						record.getDuration());
				if (writeNewPack(clientInfo, fileDataChunk))
					LogUtils.info(TAG,
							"send VIDEO_IN_MEMORY_FILE_TRANSFERRING success.");
				else
					LogUtils
							.error(TAG,
									"send VIDEO_IN_MEMORY_FILE_TRANSFERRING fail.");
				baos.reset();
			}

			// The END chunk repeats the name, size, date taken and duration but carries no data.
			VideoDataChunk dataChunk = new VideoDataChunk(sessionId,
					Pack.Action.VIDEO_IN_MEMORY_FILE_TRANSFER_END);

			dataChunk.setAction(Pack.Action.VIDEO_IN_MEMORY_FILE_TRANSFER_END);
			dataChunk.setFilename(record.getName());
			dataChunk.setSize(record.getSize());
			dataChunk.setDateTaken(record.getDateTaken());
			dataChunk.setDuration(record.getDuration());
			if (writeNewPack(clientInfo, dataChunk))
				LogUtils.info(TAG,
						"send VIDEO_IN_MEMORY_FILE_TRANSFER_END success.");
			else
				LogUtils.error(TAG,
						"send VIDEO_IN_MEMORY_FILE_TRANSFER_END fail.");
		} catch (IOException e) {
			LogUtils.error(TAG, e.getMessage());
		} finally {
			if (baos != null) {
				try {
					baos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Writes the Confirm straight to the writer, echoing the record's own action, so it does not
	 * go through writeNewPack's action filter. It then dispatches on the thumbnail flag and media
	 * type: 1 is an image and 3 is a video, and any other type gets only the Confirm.
	 */
	private void sendVideoInfo(ConnectionHolder clientInfo,
			VideoInfo record) {
		long sessionId = record.getSessionId();
		Pack.Action action = record.getAction();
		PackWriter writer = clientInfo.getWriter();
		writer.writeObject(new Confirm(sessionId, action, true));
		if (record.isThumbnail()) {
			switch (record.getMediaType()) {
			case 1:
				sendPictureThumbnail(clientInfo, record);
				break;
			case 3:
				sendVideoThumbnail(clientInfo, record);
			}
		} else {
			switch (record.getMediaType()) {
			case 1:
				sendPictureContent(clientInfo, record);
				break;
			case 3:
				sendVideoContent(clientInfo, record);
			}
		}
	}

	private void sendVideoThumbnail(ConnectionHolder clientInfo,
			VideoInfo record) {
		long sessionId = record.getSessionId();
		String path = resolveMediaPath(record);
		if (path == null)
			return;
		Bitmap bitmap = getLocalVideoThumbnailByPath(path);
		if (bitmap == null)
			return;
		byte[] data = bitmapToBytes(bitmap);
		if (data != null) {
			record.setData(data);
			record.setSize(data.length);
			record.setThumbnail(true);
			if (writeNewPack(clientInfo, record))
				LogUtils.info(TAG, "Get in memory file success.");
			else
				LogUtils.info(TAG, "Get in memory file fail.");
		}
		if (!bitmap.isRecycled())
			bitmap.recycle();
	}

	/**
	 * Builds a content URI from the record id under the image or video collection and reads its
	 * DATA column. It returns null for other media types, a null cursor or no matching row, and
	 * the cursor is always closed.
	 */
	private String resolveMediaPath(VideoInfo record) {
		Uri base;
		switch (record.getMediaType()) {
		case 1:
			base = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
			break;
		case 3:
			base = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
			break;
		default:
			return null;
		}
		Cursor cursor = this.context.getContentResolver().query(
				ContentUris.withAppendedId(base, record.getId()),
				new String[] { MediaStore.MediaColumns.DATA }, null, null, null);
		if (cursor == null)
			return null;
		try {
			if (cursor.moveToFirst())
				return cursor.getString(0);
		} finally {
			cursor.close();
		}
		return null;
	}

	/**
	 * Blocks on the reader's monitor until another thread notifies it, then reports the success
	 * flag of the last stored Confirm. It returns false if the wait is interrupted.
	 */
	private boolean waitPeerResponse(Pack.Action action,
			ConnectionHolder clientInfo) {
		try {
			synchronized (clientInfo.getReader()) {
				LogUtils.info(TAG, "waitPeerResponse start wait.");
				clientInfo.getReader().wait();
				LogUtils.info(TAG, "waitPeerResponse exit wait.");
			}
			return confirm.isSuccess();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Only the VIDEO_IN_MEMORY_FILE_TRANSFER type sends anything. The result is true even when the
	 * write fails.
	 */
	@Override
	public boolean doWork(Pack.Type type, ConnectionHolder connectionHolder,
			Object object) {
		switch (type) {
		case VIDEO_IN_MEMORY_FILE_TRANSFER:
			if (writeNewPack(connectionHolder, object))
				LogUtils.info(TAG, "Send file discovery message success.");
			else
				LogUtils.info(TAG, "Send file discovery message fail.");
			break;
		default:
		}

		return true;
	}

	/**
	 * Confirm packs only update the stored confirmation, and every other pack goes to doAction.
	 */
	@Override
	public boolean readNewPack(ConnectionHolder clientInfo,
			Object object) {
		LogUtils.info(TAG, "readNewPack clientInfo = " + clientInfo.toString()
				+ " object = " + object.toString());
		if ((object instanceof Confirm)) {
			return confirm(clientInfo, object);
		}
		return doAction(clientInfo, object);
	}

	/**
	 * Treats the object as a Pack. It returns the writer's result for the three transfer actions,
	 * and for any other action it writes nothing and returns false.
	 */
	@Override
	public boolean writeNewPack(ConnectionHolder clientInfo,
			Object object) {
		LogUtils.info(TAG, "writeNewPack clientInfo = " + clientInfo.toString()
				+ " object = " + object.toString());
		Pack.Action action = ((Pack) object).getAction();
		PackWriter writer = clientInfo.getWriter();
		switch (action) {
		case VIDEO_IN_MEMORY_FILE_TRANSFER_BEGIN:
		case VIDEO_IN_MEMORY_FILE_TRANSFER_END:
		case VIDEO_IN_MEMORY_FILE_TRANSFERRING:
			return writer.writeObject(object);
		default:
		}
		return false;
	}
}

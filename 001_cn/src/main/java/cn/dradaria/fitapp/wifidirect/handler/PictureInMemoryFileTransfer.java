/*
 * Serves picture bytes over a Wi-Fi Direct connection and passes received picture packs to a
 * result handler. Packs arrive through readNewPack, which sends Confirm packs to confirm and all
 * other packs to doAction. For a BEGIN request, doAction first writes a Confirm, then loads a
 * MediaStore thumbnail, a downsampled decode or the raw file bytes, and writes them back through
 * writeNewPack. writeNewPack writes only packs with one of the three picture-transfer actions.
 * doWork starts a transfer by writing the caller's request pack, and the confirm field is written
 * by confirm and read by waitPeerResponse.
 */
package cn.dradaria.fitapp.wifidirect.handler;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import cn.dradaria.fitapp.utils.LogUtils;
import cn.dradaria.fitapp.wifidirect.WifiDirectManager;
import cn.dradaria.fitapp.wifidirect.pack.Confirm;
import cn.dradaria.fitapp.wifidirect.pack.End;
import cn.dradaria.fitapp.wifidirect.pack.MultiplePictureInfo;
import cn.dradaria.fitapp.wifidirect.pack.Pack;
import cn.dradaria.fitapp.wifidirect.pack.PictureDataChunk;
import cn.dradaria.fitapp.wifidirect.pack.PictureInfo;
import cn.dradaria.fitapp.wifidirect.socket.ConnectionHolder;
import cn.dradaria.fitapp.wifidirect.socket.PackWriter;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class PictureInMemoryFileTransfer implements IDataHandler {
    public static final String TAG = "PictureInMemoryFileTransfer";
    private final Context context;
    private final WifiDirectManager.ResultHandler handler;
    /**
     * Holds the most recent Confirm read from the peer and stays null until one arrives;
     * waitPeerResponse reports its success flag.
     */
    private Confirm confirm = null;

    public PictureInMemoryFileTransfer(Context context, WifiDirectManager.ResultHandler resultHandler) {
        this.context = context;
        this.handler = resultHandler;
    }

    /**
     * Bitmap convert to byte[]
     */
    private byte[] bitmapToBytes(Bitmap image) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // PNG ignores the quality argument, so the bytes are a lossless re-encode whatever the
        // source format was, and they can be larger than the original file.
        image.compress(Bitmap.CompressFormat.PNG, 100, baos);
        return baos.toByteArray();
    }

    /**
     * Decodes only the image header (inJustDecodeBounds), so no pixel memory is allocated; a
     * missing or non-image file leaves the width and height non-positive, which gives false.
     */
    private static boolean isPicture(String path) {
        if (null == path) {
            return false;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return options.outWidth > 0 && options.outHeight > 0;
    }

    /**
     * lowerBound is the smallest factor that keeps the pixel count within maxNumOfPixels, and
     * upperBound is the largest that keeps both sides at least minSideLength; -1 turns off either
     * limit. For example, 4000x3000 with maxNumOfPixels 120000 gives ceil(sqrt(12000000/120000)) =
     * 10, and with minSideLength -1 upperBound is 128, so the result is 10.
     */
    private static int computeInitialSampleSize(BitmapFactory.Options options,
                                                int minSideLength, int maxNumOfPixels) {
        double w = options.outWidth;
        double h = options.outHeight;
        int lowerBound = (maxNumOfPixels == -1) ? 1 : (int) Math
                .ceil(Math.sqrt(w * h / maxNumOfPixels));
        int upperBound = (minSideLength == -1) ? 128 : (int) Math.min(
                Math.floor(w / minSideLength), Math.floor(h / minSideLength));

        // When the two limits conflict, the pixel limit wins and the image is shrunk further than
        // the minimum side would allow.
        if (upperBound < lowerBound) {
            return lowerBound;
        }

        if ((maxNumOfPixels == -1) && (minSideLength == -1)) {
            return 1;
        } else if (minSideLength == -1) {
            return lowerBound;
        } else {
            return upperBound;
        }
    }

    public static int computeSampleSize(BitmapFactory.Options options,
                                        int minSideLength, int maxNumOfPixels) {
        int initialSize = computeInitialSampleSize(options, minSideLength,
                maxNumOfPixels);

        int roundedSize;
        // Factors up to 8 are rounded up to a power of two (3 becomes 4, 5 becomes 8), and larger
        // ones up to a multiple of 8; the factor 10 from the earlier example becomes (10+7)/8*8 =
        // 16.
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
     * Only called for Confirm packs, so the cast holds. It records the confirm and returns the
     * peer's success flag only for BEGIN and END actions; any other action returns true.
     */
    private boolean confirm(ConnectionHolder connectionHolder, Object object) {
        Pack.Action action = ((Pack) object).getAction();
        confirm = (Confirm) object;
        boolean success = confirm.isSuccess();
        LogUtils.info(TAG, success ? "last cmd execute success." : "last cmd execute fail.");

        switch (action) {
            case PICTURE_IN_MEMORY_FILE_TRANSFER_BEGIN:
            case PICTURE_IN_MEMORY_FILE_TRANSFER_END:{
                LogUtils.info(TAG, "return value.");
                return success;
            }
            default:{
                return true;
            }
        }
    }

    /**
     * Handles incoming requests and data. A BEGIN request is answered here, while TRANSFERRING and
     * END packs are passed to the result handler.
     */
    private boolean doAction(ConnectionHolder connectionHolder, Object object) {
        LogUtils.info(TAG, "clientInfo = " + connectionHolder.toString() + " object = " + object.toString());
        Pack.Action action = ((Pack) object).getAction();
        PackWriter writer = connectionHolder.getWriter();

        switch (action) {
            case PICTURE_IN_MEMORY_FILE_TRANSFER_BEGIN: {
                if (object instanceof PictureInfo){
                    PictureInfo pictureInfo = (PictureInfo)object;
                    long sessionId = pictureInfo.getSessionId();

                    // Confirm syn
                    writer.writeObject(new Confirm(sessionId, action, true));

                    // Thumbnail requests use the MediaStore thumbnail found by image id. Other
                    // requests send the file bytes unchanged. The reply is one End pack carrying a
                    // PictureDataChunk, and if no bitmap or bytes are obtained, nothing follows
                    // the Confirm.
                    if (pictureInfo.isThumbnail()) {
	                    Bitmap bitmap = getLocalBitmapThumbnailById(context, pictureInfo.getId());
	                    if (null != bitmap) {
	                        byte[] buf = bitmapToBytes(bitmap);
	                        if (null != buf) {
	                            PictureDataChunk chunk = new PictureDataChunk(sessionId, pictureInfo.getId(), pictureInfo.getName(), pictureInfo.getSize(), buf, pictureInfo.getMd5());
	                            End end = new End(sessionId, Pack.Action.PICTURE_IN_MEMORY_FILE_TRANSFER_END);
	                            end.setResult(chunk);
	                            boolean result = writeNewPack(connectionHolder, end);
	                            LogUtils.info(TAG, result ? "Get in memory file success." : "Get in memory file fail.");
	                        }
	                        // Frees the native pixel memory once the PNG bytes exist. It also runs
	                        // when encoding produced nothing.
	                        if (!bitmap.isRecycled()) {
	                            bitmap.recycle();
	                        }
	                    }
                    } else {
                        // The header check keeps non-image paths from being read and sent.
                        byte[] buf = isPicture(pictureInfo.getPath()) ? getLocalBitmapBufByPath(pictureInfo.getPath()) : null;
                        if (null != buf) {
                            PictureDataChunk chunk = new PictureDataChunk(sessionId, pictureInfo.getId(), pictureInfo.getName(), pictureInfo.getSize(), buf, pictureInfo.getMd5());
                            End end = new End(sessionId, Pack.Action.PICTURE_IN_MEMORY_FILE_TRANSFER_END);
                            end.setResult(chunk);
                            boolean result = writeNewPack(connectionHolder, end);
                            LogUtils.info(TAG, result ? "Get in memory file success." : "Get in memory file fail.");
                        }
                    }
                } else if (object instanceof MultiplePictureInfo) {
                    // Each picture goes out as its own TRANSFERRING pack with its data attached.
                    // Pictures that can't be loaded are logged and skipped, and after the loop a
                    // single End with no result is written.
                    MultiplePictureInfo multiplePictureInfo = (MultiplePictureInfo)object;
                    long sessionId = multiplePictureInfo.getSessionId();
                	List<PictureInfo> infos = multiplePictureInfo.getPictureInfoList();

                    // Confirm syn
                	writer.writeObject(new Confirm(sessionId, action, true));
                    for (PictureInfo info : infos) {
                        // Retagging each entry makes writeNewPack accept it and makes the receiver
                        // route it to the TRANSFERRING case.
                        info.setAction(Pack.Action.PICTURE_IN_MEMORY_FILE_TRANSFERRING);
						if (info.isThumbnail()) {
							// Unlike the single-picture path, a thumbnail here is a downsampled
							// decode of the file, capped by the request's maxNumOfPixels.
							Bitmap bitmap = getLocalBitmapThumbnailByPath(context, info.getPath(), multiplePictureInfo.getMaxNumOfPixels());
							if (null != bitmap) {
								byte[] buf = bitmapToBytes(bitmap);
								if (null != buf) {
									info.setData(buf);
									boolean result = writeNewPack(connectionHolder, info);
									LogUtils.info(TAG, result ? ("Get in memory file " + info.getName() + " success.") : ("Get in memory file " + info.getName() + " fail."));
								}
								if (!bitmap.isRecycled()) {
									bitmap.recycle();
								}
							}
						} else {
						    byte[] buf = isPicture(info.getPath()) ? getLocalBitmapBufByPath(info.getPath()) : null;
                            if (null != buf) {
                                info.setData(buf);
                                boolean result = writeNewPack(connectionHolder, info);
                                LogUtils.info(TAG, result ? ("Get in memory file " + info.getName() + " success.") : ("Get in memory file " + info.getName() + " fail."));
                            } else {
						        LogUtils.info(TAG, "Not get in memory file buffer.");
                            }
						}
					}

                    End end = new End(sessionId, Pack.Action.PICTURE_IN_MEMORY_FILE_TRANSFER_END);
                    boolean result = writeNewPack(connectionHolder, end);
                    LogUtils.info(TAG, result ? "Get in memory file success." : "Get in memory file fail.");
                }
                break;
            }
            // Receiving side: pictures and the closing End are handed to the result handler rather
            // than answered.
            case PICTURE_IN_MEMORY_FILE_TRANSFERRING: {
                if (object instanceof PictureInfo) {
                    PictureInfo pictureInfo = (PictureInfo)object;
                    handler.sendPack(pictureInfo);
                }
                break;
            }
            case PICTURE_IN_MEMORY_FILE_TRANSFER_END: {
                if (object instanceof End) {
                    End end = (End)object;
                    handler.sendPack(end);
                }
                break;
            }
            default:
                break;
        }

        // Returns true for every action, including those it ignores.
        return true;
    }

    /**
     * Sizes the array from available() and fills it with a single read. If the file can't be
     * opened, the result is null.
     */
    public static byte[] getLocalBitmapBufByPath2(String srcPath) {
		byte[] bm = null;
		try {
			InputStream inputStream = new FileInputStream(srcPath);
			bm = new byte[inputStream.available()];
			inputStream.read(bm);
			inputStream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bm;
	}

    /**
     * Reads until end of stream, so the result holds the whole file even if available()
     * underestimates it. It returns null when an IOException occurs.
     */
    public static byte[] getLocalBitmapBufByPath(String srcPath) {
		byte[] bm = null;
        BufferedInputStream bis = null;
        ByteArrayOutputStream baos = null;

        try {
            bis = new BufferedInputStream(new FileInputStream(srcPath));
            baos = new ByteArrayOutputStream();
            int length = 0;
            // at least one byte, so that an empty file ends the loop
            byte[] buffer = new byte[Math.max(bis.available(), 1)];
            while ((length = bis.read(buffer)) != -1) {
                baos.write(buffer, 0, length);
            }
            bm = baos.toByteArray();
        } catch (IOException e) {
            // Both streams are closed in finally, so a read failure does not leak the file handle.
            LogUtils.error(TAG, e.getMessage());
        } finally {
            try {
                if (baos != null) {
                    baos.close();
                }
                if (bis != null) {
                    bis.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

		return bm;
	}


    /**
     * Loads the full-size bitmap for a content Uri through MediaStore. A null argument or an
     * IOException gives null.
     */
    private Bitmap getLocalBitmapByUri(Context context, Uri srcPath) {
        if ((null == context) || (null == srcPath)) {
            return null;
        }
        ContentResolver resolver = context.getContentResolver();
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inDither = false;
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        Bitmap bm = null;
        try {
            bm = MediaStore.Images.Media.getBitmap(resolver, srcPath);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bm;
    }

    /**
     * Asks MediaStore for the MINI_KIND thumbnail of the image with this id, requested as RGB_565
     * with no dithering. The result can be null, which the caller checks.
     */
    private Bitmap getLocalBitmapThumbnailById(Context context, long id) {
        ContentResolver resolver = context.getContentResolver();
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inDither = false;
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        // 获取缩略图
        Bitmap bitmap = MediaStore.Images.Thumbnails.getThumbnail(
            resolver, id, MediaStore.Images.Thumbnails.MINI_KIND, options);
        return bitmap;
    }

    /**
     * Decodes twice, first the bounds only and then the pixels at the computed sample size, with
     * no minimum side length. With maxNumOfPixels -1 both limits are off, so the factor is 1 and
     * the image is decoded at full size.
     */
    public static Bitmap getLocalBitmapThumbnailByPath(Context context, String srcPath, int maxNumOfPixels) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(srcPath, options);

        int minSideLength = -1;

        options.inSampleSize = computeSampleSize(options, minSideLength, maxNumOfPixels);

        options.inJustDecodeBounds = false;
        Bitmap bitmap = null;
        try {
            bitmap = BitmapFactory.decodeFile(srcPath, options);
        } catch (Exception e) {
            bitmap = null;
        }
        return bitmap;
    }

    /**
     * Blocks on the reader's monitor until another thread calls notify on it, then reports the
     * stored confirm's success flag. An interrupt returns false.
     */
    private boolean waitPeerResponse(Pack.Action action, ConnectionHolder connectionHolder) {
        try {
            synchronized (connectionHolder.getReader()) {
                LogUtils.info(PictureInMemoryFileTransfer.TAG, "waitPeerResponse start wait.");
                connectionHolder.getReader().wait();
                LogUtils.info(PictureInMemoryFileTransfer.TAG, "waitPeerResponse exit wait.");
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
            return false;
        }
        return confirm.isSuccess();
    }

    /**
     * Only the PICTURE_IN_MEMORY_FILE_TRANSFER type writes anything, by sending the caller's
     * request pack. The write result is only logged, and the method returns true either way.
     */
    @Override
    public boolean doWork(Pack.Type type, ConnectionHolder connectionHolder, Object object) {
        switch (type) {
             case PICTURE_IN_MEMORY_FILE_TRANSFER: {
                 boolean result = writeNewPack(connectionHolder, object);
                 LogUtils.info(TAG, result ? "Send file discovery message success." : "Send file discovery message fail.");
                 break;
             }
             default:
                 break;
        }
        return true;
    }

    @Override
    public boolean readNewPack(ConnectionHolder clientInfo, Object object) {
        LogUtils.info(TAG, "readNewPack clientInfo = " + clientInfo.toString() + " object = " + object.toString());
        // Confirms update the stored confirm; every other pack is treated as a request or as
        // incoming data.
        if (object instanceof Confirm) {
            return confirm(clientInfo, object);
        } else {
            return doAction(clientInfo, object);
        }
    }

    @Override
    public boolean writeNewPack(ConnectionHolder clientInfo, Object object) {
        LogUtils.info(TAG, "writeNewPack clientInfo = " + clientInfo.toString() + " object = " + object.toString());
        Pack.Action action = ((Pack) object).getAction();
        PackWriter writer = clientInfo.getWriter();
        switch (action) {
         case PICTURE_IN_MEMORY_FILE_TRANSFER_BEGIN:
         case PICTURE_IN_MEMORY_FILE_TRANSFER_END:
         case PICTURE_IN_MEMORY_FILE_TRANSFERRING:{
             return writer.writeObject(object);
         }
         default:
            break;
        }
        return false;
    }
}

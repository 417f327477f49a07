/*
 * Wraps raw image bytes as a response: null or empty input gives code -1, anything else gives code
 * 0 and a decoded bitmap.
 */
package cn.dradaria.accountsdk.http.model;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class ImageCodeResponse extends BaseResponse {

    private Bitmap bitmap;

    public ImageCodeResponse(int code) {
        super(code);
    }

    public static ImageCodeResponse fromBytes(byte[] bytes) {
        ImageCodeResponse response = null;
        if (bytes == null || bytes.length <= 0) {
            response = new ImageCodeResponse(-1);
        } else {
            response = new ImageCodeResponse(0);
            response.decodeBitmap(bytes);
        }
        return response;
    }

    /**
     * BitmapFactory returns null for data it cannot decode, so a code-0 response can still hold a
     * null bitmap.
     */
    private void decodeBitmap(byte[] bytes) {
        try {
            bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

/*
 * Fetches GIF bytes for a URL on a background thread and shows them in a GifImageView:
 * doInBackground gets a ByteBuffer through the loader from VolleyClient, and onPostExecute passes
 * it with the view to a static helper, or with no buffer passes the URL and listener to the loader
 * instead.
 */
package cn.dradaria.wear.utils;

import android.os.AsyncTask;

import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;

import cn.dradaria.wear.api.VolleyClient;
import pl.droidsonroids.gif.GifImageView;

public class GifLoadTask extends AsyncTask<String, Integer, ByteBuffer> {
  private final com.android.volley.toolbox.h imageLoader;
  private final String url;
  private com.android.volley.toolbox.h.e listener;
  /**
   * Weak, so a pending task does not keep the view alive; get() can return null once the view is
   * collected.
   */
  private WeakReference<GifImageView> viewRef;

  public GifLoadTask(String url, com.android.volley.toolbox.h.e listener,
      GifImageView view) {
    super();
    imageLoader = VolleyClient.getInstance().getBitmapLoader();
    this.listener = listener;
    this.url = url;
    viewRef = new WeakReference<GifImageView>(view);
  }

  protected ByteBuffer fetchBuffer(String... params) {
    ByteBuffer buffer = null;
    // Only URLs starting with "http" are fetched; any other URL leaves the buffer null.
    if (url != null && !url.isEmpty() && url.startsWith("http")) {
      buffer = imageLoader.a().a(url);
    }
    return buffer;
  }

  protected void showBuffer(ByteBuffer buff) {
    if (buff != null) {
      NeoStoreLog.debugWithTag("FloatPotView", "Cache");
      com.android.volley.toolbox.h.a(viewRef.get(), buff);
    } else {
      imageLoader.a(url, listener);
    }
  }

  @Override
  protected ByteBuffer doInBackground(String... params) {
    return fetchBuffer(params);
  }

  @Override
  protected void onPostExecute(ByteBuffer result) {
    showBuffer(result);
  }
}

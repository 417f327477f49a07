/*
 * Puts cover art into an ImageView by decoding the bytes, or shows the default artwork when no
 * bytes are given.
 */
package cn.dradaria.fitapp.home.settings.music;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import cn.dradaria.fitapp.R;

public class ArtworkUtils {
  public static void setArtwork(ImageView image, byte[] artData) {
    if (artData != null) {
      // Undecodable bytes give a null bitmap.
      Bitmap bitmap = BitmapFactory.decodeByteArray(artData, 0, artData.length);
      image.setImageBitmap(bitmap);
    } else {
      image.setImageResource(R.drawable.default_art);
    }
  }
}

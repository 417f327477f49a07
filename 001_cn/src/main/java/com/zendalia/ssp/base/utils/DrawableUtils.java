package com.zendalia.ssp.base.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

public class DrawableUtils {

	/** Normal colour, and pressedColor while pressed. */
	public static StateListDrawable createSelector(int normalColor, int pressedColor) {
		StateListDrawable sld = new StateListDrawable();
		sld.addState(new int[] { android.R.attr.state_pressed }, new ColorDrawable(pressedColor));
		sld.addState(new int[] {}, new ColorDrawable(normalColor));
		return sld;
	}

	/** The area grown by margin on each side, kept inside the view. */
	public static RectF getArea(View view, RectF area, int margin) {
		return new RectF(Math.max(0, area.left - margin), Math.max(0, area.top - margin),
				Math.min(view.getWidth(), area.right + margin), Math.min(view.getHeight(), area.bottom + margin));
	}

	/** A half-second fade-in. */
	public static Animation getDisplayAnim() {
		AlphaAnimation anim = new AlphaAnimation(0f, 1f);
		anim.setDuration(500);
		return anim;
	}

	public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, float radius) {
		Bitmap out = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(out);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		canvas.drawRoundRect(new RectF(rect), radius, radius, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return out;
	}
}

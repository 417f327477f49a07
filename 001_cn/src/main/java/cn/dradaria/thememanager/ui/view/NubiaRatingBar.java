/*
 * Horizontal row of numStars star images, built once in the constructor from styled attributes;
 * the first `rating` stars show the selected drawable. When the bar is clickable, tapping the star
 * at index i fills stars 0 through i and reports i + 1 to the listener.
 */
package cn.dradaria.thememanager.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.dradaria.wear.R;

public class NubiaRatingBar extends LinearLayout {

	public interface RatingChangeListener {
		void onRatingChanged(NubiaRatingBar ratingbar, int rating);
	}

	
	private RatingChangeListener listener;
	private Drawable starDrawableSelected;
	private Drawable starDrawable;
	private int rating;
	private float starMargin;
	private float starSize;
	private int numStars;
	private boolean clickable;

	public NubiaRatingBar(Context context) {
		this(context, null);
	}

	public NubiaRatingBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public NubiaRatingBar(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		TypedArray ta = context.obtainStyledAttributes(attrs,
				R.styleable.NubiaRatingBar);
		clickable = ta.getBoolean(R.styleable.NubiaRatingBar_canClickable, true);
		// A size of -1 means no size was given, and createStarView then falls back to
		// wrap_content.
		starSize = ta.getDimension(R.styleable.NubiaRatingBar_starSize, -1);
		starMargin = ta.getDimension(R.styleable.NubiaRatingBar_starMargin, 0);
		// Defaults are 5 stars, rating 0, and clickable true.
		numStars = ta.getInteger(R.styleable.NubiaRatingBar_numStars, 5);
		rating = ta.getInteger(R.styleable.NubiaRatingBar_rating, 0);
		starDrawable = ta.getDrawable(R.styleable.NubiaRatingBar_starDrawable);
		starDrawableSelected = ta.getDrawable(R.styleable.NubiaRatingBar_starDrawableSelected);

		ta.recycle();
		
		for (int i = 0; i < numStars; i++) {
			ImageView starView = createStarView(context, i);
			addView(starView);
		}
	}

	private ImageView createStarView(final Context context, final int index) {
		ImageView starView = new ImageView(context);
		ViewGroup.LayoutParams params = null;
		if (starSize > 0) {
			params = new LinearLayout.LayoutParams(Math.round(starSize),
					Math.round(starSize));
		} else {
			params = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		starView.setLayoutParams(params);
		starView.setScaleType(ImageView.ScaleType.CENTER);
		// The gap goes before every star except the first, applied as left padding inside that
		// star's own box.
		if (index > 0) {
			starView.setPadding(Math.round(starMargin), 0, 0, 0);
		}
		// Example with rating 3 and 5 stars: indices 0 to 2 are selected and 3 to 4 are not.
		if (index < rating) {
			starView.setImageDrawable(starDrawableSelected);
		} else {
			starView.setImageDrawable(starDrawable);
		}
		starView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (clickable) {
					updateRating(index);
					if (listener != null) {
						// The index is zero-based and the reported rating is one-based, so tapping
						// the third star reports 3.
						listener.onRatingChanged(NubiaRatingBar.this, index + 1);
					}
				}
			}
		});
		return starView;
	}

	private void updateRating(int rating) {
		for (int i = 0; i < numStars; i++) {
			// Relies on the children being exactly the star views, in order.
			ImageView starView = ((ImageView) getChildAt(i));
			// Here the argument is the zero-based tapped index, so the comparison is <=. Index 2
			// fills stars 0, 1 and 2.
			if (i <= rating) {
				starView.setImageDrawable(starDrawableSelected);
			} else {
				starView.setImageDrawable(starDrawable);
			}
		}
	}

	public void setRatingBarChangeListener(RatingChangeListener listener) {
		this.listener = listener;
	}

}

/*
 * Shows a rating as a row of five star images. Every constructor ends in initStars, which adds
 * five ImageViews laid out left to right and stores their generated ids in starIds. setRating then
 * maps a float score onto those ids, marking a leading run of stars selected and the rest
 * unselected.
 */
package cn.dradaria.thememanager.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.dradaria.wear.R;

import java.util.ArrayList;
import java.util.List;

public class NubiaStars extends RelativeLayout {
    /**
     * Star view ids in left-to-right order; setRating reads indexes 0 to 4.
     */
    private List<Integer> starIds = new ArrayList<Integer>();
    public NubiaStars(Context context) {
        this(context, null);
    }
    public NubiaStars(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    public NubiaStars(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initStars();
    }

    private void initStars() {
        starIds.clear();
        int lastId = 0;
        for (int i = 0; i < 5; i++) {
            RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams((int)getResources().getDimension(R.dimen.nt_12_dp) , (int)getResources().getDimension(R.dimen.nt_12_dp));
            ImageView imageView = new ImageView(getContext());
            imageView.setImageResource(R.drawable.star_unselected);
            // A generated unique id lets the next star's RIGHT_OF rule and setRating's
            // findViewById find this star.
            int currId = View.generateViewId();
            imageView.setId(currId);
            starIds.add(currId);
            // The first star has no rule and sits at the parent's start; each later star is placed
            // right of the previous one with a small gap.
            if (i > 0) {
                rlp.addRule(RelativeLayout.RIGHT_OF, lastId);
                rlp.setMarginStart((int)getResources().getDimension(R.dimen.nt_2_dp));
            }
            imageView.setLayoutParams(rlp);
            addView(imageView);
            lastId = currId;
        }
    }

    public void setRating(float ratingf) {
        // The score becomes a count of half-star steps, truncating: 3.7 gives 37 and then 7, while
        // 3.4 gives 34 and then 6.
        int rating = (int) (ratingf * 10);
        rating = rating / 5;
        // Zero or negative steps, meaning any score below 0.5, clear every star.
        if (rating <= 0) {
            for (int i = 0; i < 5; ++i) {
                ((ImageView) findViewById(starIds.get(i))).setImageResource(R.drawable.star_unselected);
            }
            return;
        }
        // Ten half steps make five full stars, so larger scores are clamped to ten.
        int maxStar = 10;
        if (rating > maxStar) {
            rating = maxStar;
        }
        // An even step count fills exactly steps/2 stars: 6 fills stars 0 to 2.
        if (rating % 2 == 0) {
            int idx = rating / 2;
            for (int i =0; i< idx; ++i) {
                ((ImageView) findViewById(starIds.get(i))).setImageResource(R.drawable.star_selected);
            }
            for (int i =idx; i< 5; ++i) {
                ((ImageView) findViewById(starIds.get(i))).setImageResource(R.drawable.star_unselected);
            }
        } else {
            // There is no half-star image, so an odd count rounds up: 7 gives idx 3 and fills
            // stars 0 to 3.
            int idx = rating / 2;
            for (int i =0; i<= idx; ++i) {
                ((ImageView) findViewById(starIds.get(i))).setImageResource(R.drawable.star_selected);
            }
            for (int i =idx + 1; i< 5; ++i) {
                ((ImageView) findViewById(starIds.get(i))).setImageResource(R.drawable.star_unselected);
            }
        }
    }
}

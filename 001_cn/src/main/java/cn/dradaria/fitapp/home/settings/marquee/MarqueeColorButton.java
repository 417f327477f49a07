/*
 * A compound view for a colour choice: it inflates item_marquee_color into itself and shows a
 * tinted circle with a ring over it, whose visibility the caller sets.
 */
package cn.dradaria.fitapp.home.settings.marquee;

import android.content.Context;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.dradaria.fitapp.R;

public class MarqueeColorButton extends RelativeLayout {
    private ImageView circleView;
    private ImageView ringView;
    private Context context;
    private boolean selected = false;

    public MarqueeColorButton(Context context) {
        this(context, null);
    }

    public MarqueeColorButton(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.item_marquee_color, this, true);
        circleView = findViewById(R.id.circle);
        ringView = findViewById(R.id.ring);
    }

    /**
     * SRC_IN keeps the circle drawable's shape and paints it entirely in the given colour.
     */
    public void setCircleColor(int color) {
        circleView.setColorFilter(color, PorterDuff.Mode.SRC_IN);
    }

    /**
     * flag is one of the View visibility constants, such as VISIBLE or GONE.
     */
    public void setRingVisibility(int flag) {
        ringView.setVisibility(flag);
    }
}

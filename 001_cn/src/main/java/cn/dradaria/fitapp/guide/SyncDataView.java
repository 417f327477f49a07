/*
 * A RelativeLayout that shows sync progress as a spinning circle with a percent number, then
 * crossfades to a finished panel whose button runs a supplied action. Each constructor inflates
 * guide_sync_data_view into this view and finds its children through initViews. The owner calls
 * startRotation and setPercent while syncing and showFinishState when done. It also calls
 * setAfterSyncCompleteAction to react to the finish button.
 */
package cn.dradaria.fitapp.guide;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.PathInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.dradaria.fitapp.R;

public class SyncDataView extends RelativeLayout {

    private ImageView rotationCircle;
    private TextView percentText;
    private TextView percentSymbol;
    private TextView finishPercentText;
    private TextView finishPercentSymbol;

    private Button finishButton;

    private ObjectAnimator rotationAnimator;

    /**
     * The in-progress panel and the finished panel that showFinishState fades out and in.
     */
    private ViewGroup chargeContainer, finishedContainer;

    /**
     * finishButtonBaseY is refreshed on every layout and is where the button's 40-pixel rise
     * starts; finishProgress keeps the last crossfade fraction, from 0 to 1.
     */
    private float finishButtonBaseY = 0, finishProgress = 0;

    public SyncDataView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.guide_sync_data_view, this, true);
        initViews();
    }

    public SyncDataView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.guide_sync_data_view, this, true);
        initViews();
    }

    public SyncDataView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.guide_sync_data_view, this, true);
        initViews();
    }

    public void initViews() {
        rotationCircle = findViewById(R.id.rotation_circle);
        percentText = findViewById(R.id.percent);
        percentSymbol = findViewById(R.id.percent_symbol);
        finishPercentText = findViewById(R.id.percent_finish);
        finishPercentSymbol = findViewById(R.id.percent_symbol_finish);

        percentSymbol.setText("%");
        int translationX = (int) percentText.getY();
        percentSymbol.setY(translationX);

        percentText.setText("0");

        // Starts at 180 degrees, the same angle startRotation animates from, so the first spin
        // begins without a jump.
        rotationCircle.setRotation(180);

        finishButton = findViewById(R.id.button_finish);

        chargeContainer = findViewById(R.id._root_charge);
        finishedContainer = findViewById(R.id._root_finished);
    }

    public void startRotation() {
        // Each cycle turns a full 360 degrees, from 180 to 540, in 1000 ms. 100 repeats make 101
        // cycles, about 101 s, and each restart at 180 looks the same as 540.
        rotationAnimator = ObjectAnimator.ofFloat(rotationCircle, "rotation", 180, 540);

        PathInterpolator interpolator = new PathInterpolator(0.2f, 0.08f, 0.28f, 0.59f);
        rotationAnimator.setInterpolator(interpolator);

        rotationAnimator.setDuration(1000);
        rotationAnimator.setRepeatCount(100);
        rotationAnimator.start();
    }

    public void showFinishState() {
        // Over 300 ms the fraction p goes from 0 to 1. The progress panel's alpha is 1 - p, the
        // finished panel's is p, and the button sits p × 40 px above its base. At p = 0.5 both
        // alphas are 0.5 and the button is 20 px up.
        PathInterpolator interpolator = new PathInterpolator(0.2f, 0.08f, 0.49f, 1.0f);

        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(300);

        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                finishProgress = (float) animation.getAnimatedValue();

                chargeContainer.setAlpha(1f - finishProgress);
                finishedContainer.setAlpha(finishProgress);

                finishButton.setY(finishButtonBaseY - finishProgress * 40);
            }
        });

        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                chargeContainer.setVisibility(GONE);
            }

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                // The finished panel is made visible at alpha 0 when the fade starts, so it fades
                // in from nothing; the progress panel is set GONE only after the fade ends.
                finishedContainer.setVisibility(VISIBLE);
                finishedContainer.setAlpha(0f);
            }
        });

        animator.start();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Captured after each layout pass so showFinishState moves the button from its laid-out
        // position.
        finishButtonBaseY = finishButton.getY();
    }

    public void setAfterSyncCompleteAction(SyncCompleteAction action) {
        // Depends on initViews having found the button; if it is null, the action is not attached
        // and no error is raised.
        if (finishButton != null) {
            finishButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    action.onComplete();
                }
            });
        }
    }

    public void setPercent(int newProgress) {
        // Only the number changes; the "%" symbol keeps the text set in initViews, and no range
        // check is made.
        percentText.setText(String.valueOf(newProgress));
    }


    public interface SyncCompleteAction {
        void onComplete();
    }

}

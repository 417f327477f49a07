/*
 * Runs the scanning screen: an icon spins while the presenter works, and five icon views each
 * start their own animation as the spin passes set angles. The presenter is built in onCreate and
 * drives this view through the ProgressView callbacks. onCreateView wires the button to
 * presenter.handleClick, calls it once itself and starts the spin. setProgress updates the found
 * count and button label, while setProgressVisible and setIndeterminate stop the spin;
 * setProgressVisible also swaps the animation area for the no-result layout, and onDestroyView
 * stops the spin again.
 */
package cn.dradaria.wear.ui.manage.scan;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.dradaria.wear.AppContext;
import cn.dradaria.wear.R;
import cn.dradaria.wear.base.BaseFragment;
import cn.dradaria.wear.presenter.scan.ScanInitPresenter;
import cn.dradaria.wear.view.SafeScanIconView;
import cn.dradaria.wear.viewinterface.ProgressView;

public class ScanInitFragment extends BaseFragment<ScanInitPresenter> implements View.OnClickListener,
        ProgressView {
    private Button scanButton;
    private TextView subSuggestText;
    private TextView infoText;
    private ImageView scanIcon;

    private SafeScanIconView iconView1;
    private SafeScanIconView iconView2;
    private SafeScanIconView iconView3;
    private SafeScanIconView iconView4;
    private SafeScanIconView iconView5;

    private ImageView rotateIcon;

    /**
     * Built anew by each startAnimation call; stopAnimation cancels it and strips its listeners,
     * so a later start needs a fresh startAnimation rather than a restart of this one.
     */
    private ObjectAnimator rotateAnimator;

    private RelativeLayout animationLayout;
    private RelativeLayout topLayout;

    public static ScanInitFragment newInstance(Bundle args) {
        final ScanInitFragment fragment = new ScanInitFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void setProgress(int progress) {
        // Presenter callbacks can arrive before attach or after detach, when resources and views
        // cannot be used, so the update is dropped.
        if (getActivity() == null) {
            return;
        }
        if (!isAdded()) {
            return;
        }
        // A count of zero or less changes nothing; for example progress 3 formats found_apks with
        // 3 into the subtitle and switches the button to its cancel label.
        if (progress > 0) {
            scanButton.setText(R.string.cancal_scan);
            String formatString = String.format(getResources().getString(R.string.found_apks), progress);
            subSuggestText.setText(formatString);
        }
    }

    @Override
    public void setProgressVisible(boolean visible) {
        if (getActivity() == null) {
            return;
        }
        if (!isAdded()) {
            return;
        }
        // Whatever the flag, the spin stops and the animation area gives way to the top layout
        // with the no-data image and text; the flag only picks the button label, true for
        // start_scan and false for see_more.
        stopAnimation();
        animationLayout.setVisibility(View.GONE);
        topLayout.setVisibility(View.VISIBLE);
        scanIcon.setImageResource(R.drawable.errp_no_data);
        infoText.setText(R.string.not_found_apks);
        if (visible) {
            scanButton.setText(R.string.start_scan);
        } else {
            scanButton.setText(R.string.see_more);
        }

    }

    @Override
    public void setIndeterminate(boolean indeterminate) {
        // The flag is ignored; any call just stops the spin.
        stopAnimation();
    }

    @Override
    public void onClick(View v) {
        // The fragment keeps no scan state of its own, so what a press does is left entirely to
        // the presenter.
        presenter.handleClick();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onCreate runs after attach, so getActivity is set here, and the presenter exists before
        // onCreateView calls into it.
        presenter = new ScanInitPresenter(this, getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_scan_init, container, false);
        scanIcon = (ImageView) view.findViewById(R.id.scan_icon);
        infoText = (TextView) view.findViewById(R.id.scan_info);
        subSuggestText = (TextView) view.findViewById(R.id.scan_sub_suggest);
        scanButton = (Button) view.findViewById(R.id.scan_button);

        iconView1 = (SafeScanIconView) view.findViewById(R.id.img1);
        iconView2 = (SafeScanIconView) view.findViewById(R.id.img2);
        iconView3 = (SafeScanIconView) view.findViewById(R.id.img3);
        iconView4 = (SafeScanIconView) view.findViewById(R.id.img4);
        iconView5 = (SafeScanIconView) view.findViewById(R.id.img5);
        rotateIcon = (ImageView) view.findViewById(R.id.scan_rotate);

        animationLayout = (RelativeLayout) view.findViewById(R.id.animation_layout);
        topLayout = (RelativeLayout) view.findViewById(R.id.top_layout);

        // All fields above are set before startAnimation runs, because its update listener reads
        // the five icon views on every frame.
        scanButton.setOnClickListener(this);
        // Takes the same presenter path a button press takes, so showing the fragment starts the
        // work without a tap.
        presenter.handleClick();
        startAnimation(rotateIcon);
        return view;
    }

    @Override
    public void onDestroyView() {
        // Stops the endlessly repeating animator before the view is torn down, so it no longer
        // updates the icons.
        stopAnimation();
        super.onDestroyView();
    }

    private void stopAnimation() {
        // Reached from presenter callbacks as well as onDestroyView, so each part is null-checked.
        if (rotateIcon != null) {
            rotateIcon.clearAnimation();
        }
        if (rotateAnimator != null) {
            rotateAnimator.cancel();
            rotateAnimator.removeAllListeners();
        }
    }

    /**
     * Stores the new animator in rotateAnimator so stopAnimation can reach it.
     */
    private void startAnimation(ImageView icon) {
        // One full turn takes 1330 ms. It repeats forever, and the linear interpolator keeps
        // the angle proportional to time.
        rotateAnimator = ObjectAnimator.ofFloat(icon, "rotation", 0f, 360f);
        rotateAnimator.setDuration(1330);
        rotateAnimator.setRepeatCount(ValueAnimator.INFINITE);
        rotateAnimator.setInterpolator(new LinearInterpolator());
        rotateAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // The animated value is the current angle from 0 to 360. The thresholds 20, 117,
                // 210, 256 and 316 degrees fall, at 1330 ms per turn, about 74, 432, 776, 946 and
                // 1167 ms into each turn; for example 117 / 360 × 1330 ≈ 432 ms.
                float progress = ((float) animation.getAnimatedValue());
                if (progress >= 20) {
                    // Updates fire on every frame, and once an angle has passed a threshold the
                    // test stays true for the rest of the turn, so the started flag makes each
                    // icon play only once per turn.
                    if (!iconView1.isAnimationStarted()) {
                        iconView1.playIconAnimation(AppContext.getApplication().getResources().getDrawable(R.drawable.install_scan_icon));
                    }
                }

                if (progress >= 117) {
                    if (!iconView2.isAnimationStarted()) {
                        iconView2.playIconAnimation(AppContext.getApplication().getResources().getDrawable(R.drawable.install_scan_icon));
                    }
                }

                if (progress >= 210) {
                    if (!iconView3.isAnimationStarted()) {
                        iconView3.playIconAnimation(AppContext.getApplication().getResources().getDrawable(R.drawable.install_scan_icon));
                    }
                }

                if (progress >= 256) {
                    if (!iconView4.isAnimationStarted()) {
                        iconView4.playIconAnimation(AppContext.getApplication().getResources().getDrawable(R.drawable.install_scan_icon));
                    }
                }

                if (progress >= 316) {
                    if (!iconView5.isAnimationStarted()) {
                        iconView5.playIconAnimation(AppContext.getApplication().getResources().getDrawable(R.drawable.install_scan_icon));
                    }
                }
            }
        });

        rotateAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationRepeat(Animator animation) {
                super.onAnimationRepeat(animation);
                // On each repeat the angle drops back to 0, so clearing every flag lets each icon
                // play again when the new turn passes its threshold.
                iconView1.setIsStartAnimation(false);
                iconView2.setIsStartAnimation(false);
                iconView3.setIsStartAnimation(false);
                iconView4.setIsStartAnimation(false);
                iconView5.setIsStartAnimation(false);
            }
        });

        rotateAnimator.start();
    }

}

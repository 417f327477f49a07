/*
 * Shows the user center: a header with avatar, nickname and score, a sign button, and rows that
 * each open a screen through the presenter. onCreate binds the views, fills them from stored login
 * info and the score preference, and then sets up UserCenterPresenter. The presenter sends later
 * updates back through the UserCenterView methods. The sign button checks login and network, may
 * send the sign request itself, and then opens the daily sign dialog. An ACTION_VIEW intent can
 * ask for coupons, gifts or appointments to open at once.
 */
package cn.dradaria.wear.ui.usercenter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.dradaria.wear.AppContext;
import cn.dradaria.wear.R;
import cn.dradaria.wear.base.BaseFragmentActivity;
import cn.dradaria.wear.contract.lifecycle.LifecycleCallbacks;
import cn.dradaria.wear.model.AccountManager;
import cn.dradaria.wear.model.LoginInfo;
import cn.dradaria.wear.model.ModelDelegate;
import cn.dradaria.wear.model.ScoreManager;
import cn.dradaria.wear.presenter.personal.UserCenterPresenter;
import cn.dradaria.wear.utils.CommonUtils;
import cn.dradaria.wear.utils.ImageLoaderManager;
import cn.dradaria.wear.utils.PreferenceUtils;
import cn.dradaria.wear.view.RoundImageView;
import cn.dradaria.wear.view.ToastUtils;
import cn.dradaria.wear.viewinterface.callback.UserCenterView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

/**
 * @ClassName UserCenterActivity
 * @Description 用户中心
 */
public class UserCenterActivity extends BaseFragmentActivity<LifecycleCallbacks> implements View.OnClickListener, UserCenterView {
    /**
     * Round effect is on while a loaded avatar is shown and off for the default head image.
     */
    private RoundImageView headImage;
    private TextView accountIdText;
    private TextView signText;
    private TextView scoreText;
    /**
     * Shown or hidden together with scoreText and signText by updateScoreView.
     */
    private LinearLayout scoreLayout;
    /**
     * Guess-you-like entry and its divider; only ever toggled together.
     */
    private View guessView;
    private View guessLine;



    /**
     * Shared by the nickname, score and avatar views; each tap calls presenter.onActivityCreated
     * with this activity.
     */
    private class ProfileClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            presenter.onActivityCreated(UserCenterActivity.this);
        }
    }

    /**
     * Binds every view and click listener that the UserCenterView callbacks later write to. It
     * then fills the header and score from stored data, so the screen has content before any
     * presenter reply.
     */
    private void initViews() {
        headImage = (RoundImageView) findViewById(R.id.head);
        accountIdText = (TextView) findViewById(R.id.account_id);
        accountIdText.setOnClickListener(new ProfileClickListener());
        scoreText = (TextView) findViewById(R.id.account_score);
        scoreText.setOnClickListener(new ProfileClickListener());
        headImage.setOnClickListener(new ProfileClickListener());
        headImage.setRoundEffect(false);
        // Default head without the round effect until an avatar is known.
        headImage.setImageResource(R.drawable.ns_default_head);

        signText = (TextView) findViewById(R.id.user_center_sign);
        signText.setOnClickListener(this);
        scoreLayout = (LinearLayout) findViewById(R.id.user_center_score_layout);
        ((LinearLayout) findViewById(R.id.user_center_score_zone)).setOnClickListener(this);
        ((LinearLayout) findViewById(R.id.user_center_score_market)).setOnClickListener(this);
        ((TextView) findViewById(R.id.user_center_compaign)).setOnClickListener(this);
        ((TextView) findViewById(R.id.user_center_coupon)).setOnClickListener(this);
        ((TextView) findViewById(R.id.user_center_gift)).setOnClickListener(this);
        ((TextView) findViewById(R.id.user_center_appoint)).setOnClickListener(this);
        ((TextView) findViewById(R.id.user_center_history)).setOnClickListener(this);
        ((TextView) findViewById(R.id.user_center_favorite)).setOnClickListener(this);

        guessView = findViewById(R.id.user_center_guess);
        guessLine = findViewById(R.id.user_center_guess_line);
        guessView.setOnClickListener(this);
        // Entry and its divider stay hidden until showGuessYouLike shows them together.
        guessView.setVisibility(View.GONE);
        guessLine.setVisibility(View.GONE);

        ((TextView) findViewById(R.id.user_center_setting)).setOnClickListener(this);
        ((ImageView) findViewById(R.id.search_button)).setImageResource(R.drawable.ns_settings);

        ((TextView) findViewById(R.id.user_center_feedback)).setOnClickListener(this);
        loadUserInfo();
        updateScoreView();
    }

    /**
     * Fills the header from stored login info. If both avatar and nickname are empty, the default
     * avatar stays. If only one is set, the other is passed as is, and an empty avatar falls back
     * to the default image in setAvatarUrl.
     */
    private void loadUserInfo() {
        LoginInfo loginInfo = AccountManager.getInstance().readLoginInfoPref();
        if (!TextUtils.isEmpty(loginInfo.getAvatar()) || !TextUtils.isEmpty(loginInfo.getNickname())) {
            setAvatarUrl(false, loginInfo.getAvatar());
            setNickname(loginInfo.getNickname());
        }
    }


    /**
     * Score text, sign button and score section are shown only when isScoreAccess() is true; otherwise
     * all three are GONE. A verified user sees the stored "score" preference, with an empty or
     * missing value shown as 0. Anyone else sees a login prompt instead.
     */
    private void updateScoreView() {
        if (ModelDelegate.getInstance().isScoreAccess()) {
            scoreText.setVisibility(View.VISIBLE);
            signText.setVisibility(View.VISIBLE);
            scoreLayout.setVisibility(View.VISIBLE);
            String text;
            if (AccountManager.getInstance().isVerified()) {
                String score = PreferenceUtils.getUserString(AppContext.getApplication(), "score", "0");
                if (TextUtils.isEmpty(score)) {
                    score = "0";
                }
                // The stored score is formatted into the score_value string.
                text = getString(R.string.score_value, score);
            } else {
                text = AppContext.getResources().getString(R.string.log_to_get_scores);
            }
            setScoreText(text);
        } else {
            scoreText.setVisibility(View.GONE);
            signText.setVisibility(View.GONE);
            scoreLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void showUploading() {

    }

    /**
     * A null bitmap restores the default head with the round effect off; any other bitmap is shown
     * round.
     */
    @Override
    public void setAvatarBitmap(Bitmap bitmap) {
        if (null == bitmap) {
            headImage.setRoundEffect(false);
            headImage.setImageResource(R.drawable.ns_default_head);
        } else {
            headImage.setRoundEffect(true);
            headImage.setImageBitmap(bitmap);
        }
    }

    @Override
    public void setScoreText(String score) {
        scoreText.setText(score);
    }

    @Override
    public void showGuessYouLike(boolean visible) {
        guessLine.setVisibility(visible ? View.VISIBLE : View.GONE);
        guessView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Round effect is turned on first and undone in the fallback. An empty url, or one containing
     * noavatar, shows the default head. With loadCache true, the image loads with simple options.
     * Otherwise, the tagged load uses options built on the default head drawable.
     */
    @Override
    public void setAvatarUrl(boolean loadCache, String url) {
        headImage.setRoundEffect(true);
        if(!TextUtils.isEmpty(url) && !url.contains("noavatar")) {
            if (loadCache) {
                ImageLoaderManager.getInstance().displayImage(url, headImage,
                        DisplayImageOptions.createSimple());
            } else {
                ImageLoaderManager.getInstance().displayImageWithTag(
                        url,
                        headImage,
                        CommonUtils
                                .createImageOptions(R.drawable.ns_default_head), false);
            }
        } else {
            headImage.setRoundEffect(false);
            headImage.setImageResource(R.drawable.ns_default_head);
        }

    }

    @Override
    public void setSignText(String text) {
        signText.setText(text);
    }

    @Override
    public void setNickname(String accountId) {
        accountIdText.setText(accountId);
    }

    @Override
    public void showUploadError(String text) {
        ToastUtils.showToastText(text, Toast.LENGTH_LONG);
    }

    /**
     * Every result goes to the presenter; request code 30 also reruns presenter.onCreate after
     * that.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        presenter.onActivityResult(this, requestCode, resultCode, data);
        if(requestCode == 30) {
            presenter.onCreate();
        }
    }

    /**
     * Routes clicks by view id; ids not matched do nothing.
     */
    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        if (viewId == R.id.re_back) {
            finish();
        } else if (viewId == R.id.search_button_layout || viewId == R.id.user_center_setting) {
            presenter.openSettings(this);
        } else if (viewId == R.id.user_center_sign) {
            // Unverified users get the login dialog and offline users a toast. Otherwise the
            // button text decides. While it still reads the sign string, the user has not signed:
            // the request goes out under request_sign and the dialog opens with signDone false.
            // Any other text opens it with signDone true and sends no request.
            if (AccountManager.getInstance().isVerified()) {
                if (CommonUtils.isNetworkAvailable(this)) {
                    boolean signDone = true;
                    if (signText.getText().equals(AppContext.getResources().getString(R.string.sign))) {
                        signDone = false;
                        ScoreManager.INSTANCE.recordSign("request_sign");
                    }
                    DailySignFragment.showDailySign(getSupportFragmentManager(), signDone);
                } else {
                    ToastUtils.showToast(R.string.load_no_net, Toast.LENGTH_LONG);
                }
            } else {
                CommonUtils.showLoginDialog((Context) this, AppContext.getResources().getString(R.string.sign_after_login));
            }
        } else if (viewId == R.id.user_center_score_zone) {
            presenter.openScoreZone(this);
        } else if (viewId == R.id.user_center_score_market) {
            presenter.openScoreMarket(this);
        } else if (viewId == R.id.user_center_compaign) {

        } else if (viewId == R.id.user_center_coupon) {
            presenter.openCoupons(this);
        } else if (viewId == R.id.user_center_gift) {
            presenter.openGifts(this);
        } else if (viewId == R.id.user_center_appoint) {
            presenter.openAppoints(this);
        } else if (viewId == R.id.user_center_history) {
            presenter.openHistory(this);
        } else if (viewId == R.id.user_center_favorite) {
            presenter.openFavorite(this);
        } else if (viewId == R.id.user_center_guess) {
            presenter.openGuess(this);
        } else if (viewId == R.id.user_center_feedback) {
            presenter.openFeedback(this);
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.gui_activity_user_center);
        setTitleRes(R.string.gui_user_center);
        initViews();
        // Created only after initViews, so its calls into the UserCenterView methods find bound
        // fields; the lifecycle calls follow in the order onAttach, onDestroy, onCreate.
        presenter = new UserCenterPresenter(this);
        presenter.onAttach();
        presenter.onDestroy();
        presenter.onCreate();


        Intent intent = getIntent();
        // Only an ACTION_VIEW intent with extras is read. A feature extra that is missing, which
        // defaults to an empty string, or that matches none of the three cases opens nothing.
        if (intent != null && intent.getExtras() != null) {
            String action = intent.getAction();
            if (Intent.ACTION_VIEW.equals(action)) {
                String feature = intent.getExtras().getString("feature", "");
                switch (feature) {
                    case "my_coupons":
                        if (null != presenter) {
                            presenter.openCoupons(this);
                        }
                        break;
                    case "my_gifts":
                        if (null != presenter) {
                            presenter.openGifts(this);
                        }
                        break;
                    case "my_appoints":
                        if (null != presenter) {
                            presenter.openAppoints(this);
                        }
                        break;
                    default:
                        break;

                }
            }
        }


    }

    /**
     * Forwards the request code and grant results, not the permission names, and only when
     * permissions is non-null.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if(permissions != null) {
            presenter.onRequestPermissionsResult(this, requestCode, grantResults);
        }
    }
}

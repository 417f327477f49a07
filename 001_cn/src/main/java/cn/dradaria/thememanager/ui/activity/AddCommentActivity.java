/*
 * Lets the user give a resource a star rating and a text comment, then hands both to the presenter
 * to publish. onCreate first reads the serialized resource from the launching intent and loads the
 * star label arrays. It then builds and registers the presenter with that resource and inflates
 * the views, so the read must come first. The rating listener stores mRating, which onClick checks
 * before publishing. The PlainView callbacks showLoading, hideLoading and showEmpty drive the
 * progress dialog and the exit to the comment list.
 */
package cn.dradaria.thememanager.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.dradaria.thememanager.base.BaseFragmentActivity;
import cn.dradaria.thememanager.presenter.AddCommentPresenter;
import cn.dradaria.thememanager.util.CommonUtil;
import cn.dradaria.thememanager.util.ThemeLog;
import cn.dradaria.thememanager.util.ToastUtils;
import cn.dradaria.thememanager.model.data.CommentableResource;
import cn.dradaria.thememanager.ui.view.NubiaRatingBar;
import cn.dradaria.thememanager.ui.view.ProgressDialogHelper;
import cn.dradaria.thememanager.ui.viewinterface.PlainView;
import cn.dradaria.wear.R;

public class AddCommentActivity extends BaseFragmentActivity<AddCommentPresenter> implements TextWatcher, View.OnClickListener, NubiaRatingBar.RatingChangeListener, PlainView {

    private TextView tvChooseStar;// 请选择评分
    private LinearLayout llSelectedStar;
    private NubiaRatingBar mRatingBar;
    private TextView tvSelectedStar;// 显示已选择的评分
    private TextView tvStarsDesc;// 显示所选评分的描述
    private EditText etContent;// 输入评论内容
    private TextView tvTextSurplus;// 剩余输入字数
    private Button btnPublish;// 发布评论

    /**
     * Selected star count, where 0 means no rating yet and is rejected by onClick; onRatingChanged
     * is the only writer.
     */
    private int mRating = 0;
    private ProgressDialogHelper mDialogHelper;
    /**
     * Resource being commented on, read from the "commentParams" extra; it gives the title and is
     * passed to the presenter and, on success, to the comment list.
     */
    private CommentableResource mCommentParams;
    /**
     * Parallel to mStars: both are indexed by rating minus one, so rating 1 reads element 0, and
     * each must hold at least as many entries as the bar has stars.
     */
    private String[] mStarsDescs;
    private String[] mStars;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before the presenter is built, because it fills mCommentParams, which the
        // constructor receives.
        showError();
        presenter = new AddCommentPresenter(this, mCommentParams);
        presenter.register();
        initViews();
    }

    /**
     * Fills mCommentParams from the intent and loads both star label arrays from resources.
     */
    private void showError() {
        Intent intent = getIntent();
        if (intent != null) {
            mCommentParams = (CommentableResource) intent.getSerializableExtra("commentParams");
            ThemeLog.debug("AddCommentActivity", "CommentIntentData: " + mCommentParams.toString());
        }
        mStarsDescs = getResources().getStringArray(R.array.stars_desc);
        mStars = getResources().getStringArray(R.array.stars);
    }

    private void initViews() {
        setContentView(R.layout.activity_add_comment);
        TextView tvTitle = (TextView) findViewById(R.id.tv_title);
        tvTitle.setText(mCommentParams.getResName());
        ((ImageView) findViewById(R.id.iv_back)).setOnClickListener(this);
        tvChooseStar = (TextView) findViewById(R.id.tv_plz_choose_star);
        llSelectedStar = (LinearLayout) findViewById(R.id.ll_stars_selected);
        tvSelectedStar = (TextView) findViewById(R.id.tv_stars_selected);
        tvStarsDesc = (TextView) findViewById(R.id.tv_stars_desc);
        mRatingBar = (NubiaRatingBar) findViewById(R.id.nrb_comment);
        etContent = (EditText) findViewById(R.id.et_comment_content);
        tvTextSurplus = (TextView) findViewById(R.id.tv_text_surplus);
        btnPublish = (Button) findViewById(R.id.btn_publish);

        // The counter starts at the 200-character budget that onTextChanged subtracts from.
        tvTextSurplus.setText(String.valueOf(200));
        mRatingBar.setRatingBarChangeListener(this);
        etContent.addTextChangedListener(this);
        btnPublish.setOnClickListener(this);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Resets the color to the accent, undoing the error color that onClick sets when the text
        // is empty.
        tvTextSurplus.setTextColor(getResources().getColor(R.color.color_accent_dark));
        // Remaining count is clamped at 0: 215 characters gives -15, which is shown as 0.
        int surplus = 200 - s.length();
        if (surplus > 0) {
            tvTextSurplus.setText(String.valueOf(surplus));
        } else {
            tvTextSurplus.setText(String.valueOf(0));
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_publish:
                // Ignores a rapid second tap so the same comment is not sent twice.
                if (CommonUtil.isDoubleClick()) {
                    return;
                }
                // With no star picked, the prompt turns to the error color and nothing is sent.
                if (mRating <= 0) {
                    tvChooseStar.setTextColor(getResources().getColor(R.color.color_text_error));
                    return;
                }
                String commentContent = etContent.getText().toString();
                // Empty text replaces the counter with a prompt; the next edit restores the number
                // through onTextChanged.
                if (TextUtils.isEmpty(commentContent)) {
                    tvTextSurplus.setTextColor(getResources().getColor(R.color.color_text_error));
                    tvTextSurplus.setText(R.string.plz_input_review_content2);
                    return;
                }
                presenter.publishComment(mRating, commentContent);
                break;
            case R.id.iv_back:
                onBackPressed();
                break;
            default:
                break;
        }
    }

    @Override
    public void onRatingChanged(NubiaRatingBar ratingBar, int progress) {
        mRating = progress;
        tvChooseStar.setVisibility(View.INVISIBLE);
        llSelectedStar.setVisibility(View.VISIBLE);
        tvStarsDesc.setVisibility(View.VISIBLE);
        // progress is used as a 1-based index: progress 3 shows mStars[2] and mStarsDescs[2].
        tvSelectedStar.setText(mStars[progress - 1]);
        tvStarsDesc.setText(mStarsDescs[progress - 1]);
    }

    @Override
    public void showLoading() {
        // The dialog is built once and reused; it is not cancelable, so the user cannot dismiss it
        // while publishing.
        if (mDialogHelper == null) {
            mDialogHelper = new ProgressDialogHelper(this);
            mDialogHelper.setMessage(getString(R.string.publishing));
            mDialogHelper.setCancelable(false);
        }
        mDialogHelper.show();
    }

    @Override
    public void hideLoading() {
        if (mDialogHelper != null) {
            mDialogHelper.dismiss();
        }
        CommonUtil.startCommentList(this, mCommentParams);
        finish();
    }

    @Override
    public void showEmpty() {
        // The toast appears only if a dialog was created, that is, after showLoading has run.
        if (mDialogHelper != null) {
            mDialogHelper.dismiss();
            ToastUtils.showToast(getString(R.string.load_more_toast));
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}

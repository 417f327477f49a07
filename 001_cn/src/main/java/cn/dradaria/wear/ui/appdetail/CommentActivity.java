/*
 * Lets the signed-in user rate an app version with one to five star boxes and a text comment.
 * onCreate reads versionId, packageName and appName from the intent, attaches a CommentPresenter,
 * binds the views and asks the presenter for an existing comment. showNotice fills the form if
 * that comment is the current user's for this version. The confirm button either closes at once
 * when nothing changed or hands the text and star count to the presenter, whose callbacks
 * showMessage and hideProgress toast the outcome and close the screen.
 */
package cn.dradaria.wear.ui.appdetail;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.dradaria.wear.AppContext;
import cn.dradaria.wear.R;
import cn.dradaria.wear.base.BaseFragmentActivity;
import cn.dradaria.wear.model.AccountManager;
import cn.dradaria.wear.presenter.CommentPresenter;
import cn.dradaria.wear.utils.EmojiCodec;
import cn.dradaria.wear.utils.NeoStoreLog;
import cn.dradaria.wear.view.LenLimitedEditText;
import cn.dradaria.wear.view.ToastUtils;
import cn.dradaria.wear.viewinterface.NoticeView;

public class CommentActivity extends BaseFragmentActivity<CommentPresenter> implements View.OnClickListener,
        NoticeView {

    private TextView titleText;

    private TextView starText;

    private TextView starInstructionText;

    private TextView starDescriptionText;

    private ImageView closeButton;

    private Button confirmButton;

    private LenLimitedEditText commentEdit;

    private RelativeLayout starTextLayout;

    private String appName;

    private String packageName;

    private int versionId = 0;

    private CheckBox star1Box;

    private CheckBox star2Box;

    private CheckBox star3Box;

    private CheckBox star4Box;

    private CheckBox star5Box;

    /**
     * Stars picked in the form, kept by checkStarBoxes; zero until a star is chosen or a saved
     * comment is shown.
     */
    private int selectedStars;

    /**
     * currentStars and currentComment hold the saved comment reported by showNotice; the confirm
     * button compares the form against them to skip an unchanged submit.
     */
    private int currentStars;

    private String currentComment;

    /**
     * Ignores values outside 1 to 5; otherwise checks the boxes, swaps the instruction text for
     * the star layout and shows the count with its description.
     */
    private void showStars(int stars) {
        if (stars < 1 || stars > 5) {
            return;
        }
        checkStarBoxes(stars);
        if (starInstructionText != null) {
            starInstructionText.setVisibility(View.GONE);
        }
        if (starTextLayout != null) {
            starTextLayout.setVisibility(View.VISIBLE);
        }
        if (starText != null) {
            starText.setText(String.valueOf(stars));
        }
        if (starDescriptionText != null) {
            starDescriptionText.setText(getStarDescription(stars));
        }
    }

    private void loadIntentExtras() {
        versionId = getIntent().getIntExtra("versionId", 0);
        packageName = getIntent().getStringExtra("packageName");
        appName = getIntent().getStringExtra("appName");
        // The presenter is created here, before bindViews, because bindViews ends by calling
        // presenter.loadComment.
        presenter = new CommentPresenter(this);
        presenter.onAttach();
    }

    /**
     * Fills the boxes up to index, for example 3 checks star1 to star3 and unchecks star4 and
     * star5. selectedStars is updated even when the boxes are not yet bound.
     */
    private void checkStarBoxes(int index) {
        selectedStars = index;
        if (star1Box == null || star2Box == null || star3Box == null || star4Box == null || star5Box == null) {

            return;
        }
        star1Box.setChecked(index >= 1);
        star2Box.setChecked(index >= 2);
        star3Box.setChecked(index >= 3);
        star4Box.setChecked(index >= 4);
        star5Box.setChecked(index == 5);
    }

    /**
     * Maps 1 to 5 to their description strings; any other value gives an empty string.
     */
    private String getStarDescription(int stars) {
        int resId = 0;
        switch (stars) {
            case 1:
                resId = R.string.one_star_description;
                break;
            case 2:
                resId = R.string.two_star_description;
                break;
            case 3:
                resId = R.string.three_star_description;
                break;
            case 4:
                resId = R.string.four_star_description;
                break;
            case 5:
                resId = R.string.five_star_description;
                break;
            default:
                break;
        }
        if (resId != 0) {
            return getString(resId);
        }
        return "";
    }

    private void bindViews() {
        titleText = (TextView) findViewById(R.id.comment_title);
        titleText.setText(appName);
        closeButton = (ImageView) findViewById(R.id.close);
        closeButton.setOnClickListener(this);
        starText = (TextView) findViewById(R.id.star_text);
        starInstructionText = (TextView) findViewById(R.id.txt_star_inst);
        starTextLayout = (RelativeLayout) findViewById(R.id.re_star_text);
        starDescriptionText = (TextView) findViewById(R.id.star_description_text);
        commentEdit = (LenLimitedEditText) findViewById(R.id.comment_edit);
        star1Box = (CheckBox) findViewById(R.id.star1);
        star1Box.setOnClickListener(this);
        star2Box = (CheckBox) findViewById(R.id.star2);
        star2Box.setOnClickListener(this);
        star3Box = (CheckBox) findViewById(R.id.star3);
        star3Box.setOnClickListener(this);
        star4Box = (CheckBox) findViewById(R.id.star4);
        star4Box.setOnClickListener(this);
        star5Box = (CheckBox) findViewById(R.id.star5);
        star5Box.setOnClickListener(this);
        confirmButton = (Button) findViewById(R.id.comment_confirm);
        confirmButton.setOnClickListener(this);
        // The star count view starts with a prompt text until showStars replaces it with a number.
        starText.setText(getString(R.string.select_stars_first));
        presenter.loadComment(versionId);
    }

    @Override
    public void showProgress() {
    }

    @Override
    public void showNotice(int targetVersionId, int commentUserId, int stars, String comment) {
        // if text is null , don't setup it!
        NeoStoreLog.debugWithTag("CommentActivity", "setCurrentComment(" + targetVersionId + "," + commentUserId + ","
                + stars + "," + comment + ")");
        // Empty comments, negative version ids and star counts outside 1 to 5 are dropped before
        // anything is stored.
        if (TextUtils.isEmpty(comment)) {
            return;
        }
        if (targetVersionId < 0) {
            return;
        }
        if (stars < 1 || stars > 5) {
            return;
        }
        // Stored before the version and user checks below, so these values are kept even when the
        // form is not filled.
        currentStars = stars;
        currentComment = comment;
        int userId = AccountManager.getInstance().getUserId();
        // The form is filled only when the comment matches this screen's versionId and the
        // signed-in user's id.
        if (versionId != targetVersionId) {
            return;
        }
        // Current user's comment
        if (userId != commentUserId) {
            return;
        }
        // only fix myself's comment
        showStars(stars);
        if (commentEdit != null) {
            commentEdit.setText(EmojiCodec.decodeEmoji(comment));
        }
    }

    @Override
    public void showMessage(String message) {
        // The message argument is not shown; any presenter message is reported as a comment
        // failure and the screen closes.
        ToastUtils.showToastText(AppContext.getResources().getString(R.string.comment_fail), Toast.LENGTH_SHORT);
        finish();
    }

    @Override
    public void setNoticeVisible(boolean enabled) {
        // Only toggles clickability; the button stays visible.
        confirmButton.setClickable(enabled);
    }

    @Override
    public void hideProgress() {
        // Shows the success toast and closes the screen.
        ToastUtils.showToastText(AppContext.getResources().getString(R.string.comment_suc), Toast.LENGTH_SHORT);
        finish();
    }

    @Override
    protected void logInfo(Object message) {
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        // The close button falls through to finish at the end of the method.
        if (id == R.id.close) {
        } else if (id == R.id.star1) {
            showStars(1);
            return;
        } else if (id == R.id.star2) {
            showStars(2);
            return;
        } else if (id == R.id.star3) {
            showStars(3);
            return;
        } else if (id == R.id.star4) {
            showStars(4);
            return;
        } else if (id == R.id.star5) {
            showStars(5);
            return;
        } else if (id == R.id.comment_confirm) {
            // The submit is skipped only when the text equals the saved comment and the stars
            // match. For example, a saved 4-star comment left as is with 4 stars selected shows
            // the success toast and closes, while choosing 5 stars sends it to the presenter.
            if (!TextUtils.isEmpty(commentEdit.getText()) && !TextUtils.isEmpty(currentComment)
                    && commentEdit.getText().equals(currentComment) && currentStars > 0 && currentStars < 6
                    && selectedStars == currentStars) {
                NeoStoreLog.infoWithTag("CommentListPresenter", "comfir comment, not modify");
                ToastUtils.showToastText(AppContext.getResources().getString(R.string.comment_suc), Toast.LENGTH_SHORT);
            } else {
                // Returns without finishing; the screen stays open until a presenter callback
                // closes it.
                presenter.submitComment(versionId, packageName, commentEdit.getText(), selectedStars);
                return;
            }
        } else {
            return;
        }
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment);

        // Order matters: loadIntentExtras sets appName, versionId and the presenter that bindViews
        // uses.
        loadIntentExtras();
        bindViews();
    }
}

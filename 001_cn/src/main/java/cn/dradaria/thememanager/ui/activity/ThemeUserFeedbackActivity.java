/*
 * Collects a feedback message and a contact, validates them, and submits them through the
 * `FeedbackSubmitter` singleton. `onCreate` hands the singleton a weak reference to this activity.
 * A text watcher updates the remaining-character counter and enables the submit button. The submit
 * listener checks, in order: network, message, then contact. The first failing check shows a toast
 * and stops; otherwise the shared `FeedbackInfo` is filled and submitted. `onResult` maps the
 * returned HTTP code to a toast on the UI thread and then closes the screen.
 */
package cn.dradaria.thememanager.ui.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.dradaria.thememanager.base.BaseFragmentActivity;
import cn.dradaria.thememanager.feedback.upload.FeedbackCallback;
import cn.dradaria.thememanager.feedback.upload.FeedbackSubmitter;
import cn.dradaria.thememanager.feedback.info.FeedbackInfo;
import cn.dradaria.thememanager.util.NetworkUtils;
import cn.dradaria.thememanager.util.StatisticsHelper;
import cn.dradaria.thememanager.util.ToastUtils;
import cn.dradaria.wear.R;

import java.lang.ref.WeakReference;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ThemeUserFeedbackActivity extends BaseFragmentActivity implements FeedbackCallback{
    private EditText question;
    private EditText contacts;
    private Button submit;
    private TextView remainingCount;
    /**
     * Created once in `onCreate`. Each submit overwrites its content and email before sending it.
     */
    private FeedbackInfo feedbackRequest;

    /**
     * Accepts 4 to 400 characters inclusive; the caller trims the text first. For example, "abc"
     * fails and a 400-character text passes.
     */
    private boolean isValidQuestion(String questionStr) {
        if (TextUtils.isEmpty(questionStr) || questionStr.length()
                < 4
                || questionStr.length() > 400) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * A contact is accepted if it passes either the phone check or the mobile check.
     */
    private boolean isValidContact(String contact) {
        if (TextUtils.isEmpty(contact)) {
            return false;
        } else {
            return isValidPhone(contact) || isValidMobile(contact);
        }
    }

    private void showToast(int contentId) {
        ToastUtils.showToast(ThemeUserFeedbackActivity.this, contentId);
    }

    /**
     * Requires 5 to 15 characters, every one an ASCII digit, with a first digit other than '0'.
     * For example, "12345" passes, "01234" fails, "1234" is too short, and "+12345" fails because
     * '+' sorts below '0'.
     */
    private boolean isValidPhone(String phone) {
        if (phone.length() >= 5) {
            int numLength = phone.length();
            if (numLength > 15) {
                return false;
            }
            for (int i = 0; i < numLength; i++) {
                if (i == 0 && phone.charAt(0) == '0') {
                    return false;
                }
                if (phone.charAt(i) > '9') {
                    return false;
                }
                if (phone.charAt(i) < '0') {
                    return false;
                }
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * For example, "13812345678" matches and "12812345678" fails at the second digit. The pattern
     * is compiled again on every call.
     */
    private boolean isValidMobile(String mobile) {
        String regex = "^(1[3,4,5,6,7,8,9][0-9]\\d{8}$)"; // 1开头，第2为3-9任意数字，一共11位
        Pattern p = Pattern.compile(regex);
        Matcher m = p.matcher(mobile);
        return m.matches();
    }

    private final class SubmitClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            StatisticsHelper.onEvent(ThemeUserFeedbackActivity.this, "TapUserFeedBackCommit");
            if (NetworkUtils.isNetworkConnected(ThemeUserFeedbackActivity.this)) {
                String questionStr = question.getText().toString().trim();
                // The empty check comes before `isValidQuestion` so that an empty message gets its
                // own toast, even though `isValidQuestion` would also reject it.
                if (TextUtils.isEmpty(questionStr)) {
                    showToast(R.string.question_cannot_empty);
                } else if (!isValidQuestion(questionStr)) {
                    showToast(R.string.content_length_out_of_limit);
                } else {
                    String contact = contacts.getText().toString();
                    if (TextUtils.isEmpty(contact)) {
                        showToast(R.string.contact_cannot_empty);
                    } else if (!isValidContact(contact)) {
                        showToast(R.string.invalid_contact_format);
                    } else {
                        feedbackRequest.setContent(questionStr);
                        // The validated contact, phone number or mobile alike, is stored through
                        // `setEmail`.
                        feedbackRequest.setEmail(contact);
                        // The outcome of the submission arrives later through `onResult`.
                        FeedbackSubmitter.getInstance(getApplicationContext()).submit(feedbackRequest);
                    }
                }
            } else {
                showToast(R.string.network_disable);
            }

        }
    }

    /**
     * Codes 200 to 299 mean success and negative codes mean timeout. Any other code, such as 0,
     * 404 or 500, means failure. For example, 204 shows success and -1 shows timeout. The screen
     * finishes in every case, and `runOnUiThread` lets this run whatever thread calls it.
     */
    @Override
    public void onResult(final int HTTPCode) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (HTTPCode >= 200 && HTTPCode < 300) {
                    showToast(R.string.feedback_success);
                } else if (HTTPCode < 0) {
                    showToast(R.string.feedback_timeout);
                } else {
                    showToast(R.string.feedback_failed);
                }
                finish();
            }
        });
    }

    @Override
    public String getPageName() {
        return ThemeUserFeedbackActivity.class.getSimpleName();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_theme_user_feedback);
        setTitle(getResources().getString(R.string.feedback_title));
        question = (EditText) this.findViewById(R.id.question);
        question.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Counts the raw, untrimmed text. Ten characters show 390 and enable submit; empty
                // text shows 400 and disables it. At 400 or more characters the counter shows 0
                // and the button state is left unchanged. Whitespace-only text enables submit, but
                // the click then reports an empty message.
                int remain = 400 - s.length();
                if (remain > 0) {
                    remainingCount.setText(String.valueOf(remain));
                    if (remain == 400) {
                        submit.setEnabled(false);
                    } else {
                        submit.setEnabled(true);
                    }
                } else {
                    remainingCount.setText(String.valueOf(0));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        contacts = (EditText) this.findViewById(R.id.contacts);
        submit = (Button) this.findViewById(R.id.submit);
        // Submit stays disabled until the first non-empty text arrives.
        submit.setEnabled(false);
        remainingCount = (TextView) this.findViewById(R.id.tv_nub);
        submit.setOnClickListener(new SubmitClickListener());
        feedbackRequest = new FeedbackInfo(this);

        // The weak reference lets the singleton reach this activity without keeping it from being
        // garbage-collected.
        WeakReference<ThemeUserFeedbackActivity> weakReference = new WeakReference<ThemeUserFeedbackActivity>(this);
        FeedbackSubmitter.getInstance(getApplicationContext()).setActivityRef(weakReference);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        return super.onOptionsItemSelected(item);
    }
}

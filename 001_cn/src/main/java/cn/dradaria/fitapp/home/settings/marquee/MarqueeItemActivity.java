/*
 * Edits one marquee item: its text, capped at 100 characters, and one of seven palette colors
 * picked through ring-marked color buttons. A missing "Id" extra or an "Id" of -1 means a new
 * item; otherwise the "content" and "color" extras preload the editor and are kept as originals
 * for change detection. Saving happens on the save button, the action-bar back item and the system
 * back key. Each save goes through the shared MarqueeRepository, which stores the item and resends
 * the full list to the device.
 */
package cn.dradaria.fitapp.home.settings.marquee;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.dradaria.fitapp.FitAppApplication;
import cn.dradaria.fitapp.R;
import cn.dradaria.fitapp.base.AppBaseActivity;
import cn.dradaria.fitapp.cloud.account.UserCenterMgr;
import cn.dradaria.fitapp.home.settings.marquee.entity.MarqueeData;
import cn.dradaria.fitapp.sync.SocketUtils;
import cn.dradaria.fitapp.utils.SystemUtils;

import java.util.ArrayList;
import java.util.List;

public class MarqueeItemActivity extends AppBaseActivity {

    /**
     * The same opaque ARGB palette as the adapter. The adapter fades only these exact values.
     */
    private static final int RED = 0xffe60073;
    private static final int ORANGE = 0xffff9500;
    private static final int YELLOW = 0xffffff00;
    private static final int GREEN = 0xff00e673;
    private static final int CYAN = 0xff00e6d2;
    private static final int BLUE = 0xff00aaff;
    private static final int PURPLE = 0xffbf00ff;
    private LinearLayout contentLayout;
    private EditText contentEdit;
    private MarqueeColorButton redButton;
    private MarqueeColorButton orangeButton;
    private MarqueeColorButton yellowButton;
    private MarqueeColorButton greenButton;
    private MarqueeColorButton cyanButton;
    private MarqueeColorButton blueButton;
    private MarqueeColorButton purpleButton;
    private LinearLayout saveLayout;
    private TextView detailText;
    /**
     * The color that gets saved. Every color button updates it together with the text color of the
     * edit field.
     */
    private int currentColor = RED;
    /**
     * -1 marks a new item; any other value is the id of the item being edited.
     */
    private long marqueeId;
    /**
     * The originals are compared in saveMarquee to decide whether an existing item changed.
     */
    private int originalColor = RED;
    private String originalContent = "";

    @Override
    protected void initData(Bundle savedInstanceState) {
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.home_settings_marquee_item);
        initActionBar();
        initViews();
    }

    @Override
    protected void initListener(Bundle savedInstanceState) {
    }

    private void initActionBar() {
        View actionBar = findViewById(R.id.actionbar);
        if (actionBar != null) {
            TextView mTvBack = (TextView) actionBar.findViewById(R.id.tv_back);
            detailText = actionBar.findViewById(R.id.tv_detail);
            if (mTvBack != null) {
                mTvBack.setText(R.string.marquee_editor);
                // A fast repeat click skips the save, but finish still runs, so the screen closes
                // either way.
                mTvBack.setOnClickListener(v -> {
                    if (!SystemUtils.isFastClick()) {
                        saveMarquee();
                    }
                    finish();
                });
            }
        }
    }

    private void initViews() {
        contentLayout = findViewById(R.id.ll_content);
        contentEdit = findViewById(R.id.et_content);
        redButton = findViewById(R.id.mcb_red);
        // Red is the starting choice, so its ring starts visible. Unlike the other buttons, it
        // gets no setCircleColor call.
        redButton.setRingVisibility(View.VISIBLE);
        redButton.setOnClickListener(v -> {
            // Every color button follows the same steps: clear all rings, show its own ring,
            // recolor the text and record the color.
            hideColorRings();
            redButton.setRingVisibility(View.VISIBLE);
            contentEdit.setTextColor(RED);
            currentColor = RED;
        });
        orangeButton = findViewById(R.id.mcb_orange);
        orangeButton.setCircleColor(ORANGE);
        orangeButton.setOnClickListener(v -> {
            hideColorRings();
            orangeButton.setRingVisibility(View.VISIBLE);
            contentEdit.setTextColor(ORANGE);
            currentColor = ORANGE;
        });
        yellowButton = findViewById(R.id.mcb_yellow);
        yellowButton.setCircleColor(YELLOW);
        yellowButton.setOnClickListener(v -> {
            hideColorRings();
            yellowButton.setRingVisibility(View.VISIBLE);
            contentEdit.setTextColor(YELLOW);
            currentColor = YELLOW;
        });
        greenButton = findViewById(R.id.mcb_green);
        greenButton.setCircleColor(GREEN);
        greenButton.setOnClickListener(v -> {
            hideColorRings();
            greenButton.setRingVisibility(View.VISIBLE);
            contentEdit.setTextColor(GREEN);
            currentColor = GREEN;
        });
        cyanButton = findViewById(R.id.mcb_cyan);
        cyanButton.setCircleColor(CYAN);
        cyanButton.setOnClickListener(v -> {
            hideColorRings();
            cyanButton.setRingVisibility(View.VISIBLE);
            contentEdit.setTextColor(CYAN);
            currentColor = CYAN;
        });
        blueButton = findViewById(R.id.mcb_blue);
        blueButton.setCircleColor(BLUE);
        blueButton.setOnClickListener(v -> {
            hideColorRings();
            blueButton.setRingVisibility(View.VISIBLE);
            contentEdit.setTextColor(BLUE);
            currentColor = BLUE;
        });
        purpleButton = findViewById(R.id.mcb_purple);
        purpleButton.setCircleColor(PURPLE);
        purpleButton.setOnClickListener(v -> {
            hideColorRings();
            purpleButton.setRingVisibility(View.VISIBLE);
            contentEdit.setTextColor(PURPLE);
            currentColor = PURPLE;
        });
        saveLayout = findViewById(R.id.ll_save);
        saveLayout.setOnClickListener(v -> {
            if (!SystemUtils.isFastClick()) {
                // Focus moves to the container and the soft keyboard is hidden before the item is
                // saved and the screen closes.
                contentLayout.requestFocus();
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(contentEdit.getWindowToken(), 0);
                saveMarquee();
                finish();
            }
        });

        Bundle b = getIntent().getExtras();
        // getLong returns -1 when the extra is absent, which selects the new-item path.
        marqueeId = b.getLong("Id", -1);
        if (marqueeId == -1) {
            contentEdit.requestFocus();
        } else {
            originalContent = b.getString("content");
            contentEdit.setText(originalContent);
            // A missing "color" extra reads as 0. That matches no button, so showCurrentColorRing
            // falls back to the red ring.
            currentColor = b.getInt("color");
            originalColor = currentColor;
        }
        // Applied on both paths, so the text shows the chosen color from the start.
        contentEdit.setTextColor(currentColor);
        showCurrentColorRing();
        if (detailText != null) {
            // The counter shows the current length through a formatted string resource. It is
            // refreshed after every edit.
            detailText.setText(getResources().getString(R.string.maruqee_content_length_tip, contentEdit.length()));
        }
        contentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Caret position after the edit, which is the end of the newly typed or pasted
                // text.
                int selectionIndex = contentEdit.getSelectionEnd();
                // Cut text beyond 100 characters before the caret and keep the caret in range
                if (s.length() > 100) {
                    // Example: 103 characters with the caret at 50 give start 47. Deleting 47..50
                    // removes the last three characters entered and leaves 100.
                    int start = selectionIndex - (s.length() - 100);
                    s.delete(start, selectionIndex);
                    // setText rewrites the field and fires this watcher again. The second pass
                    // sees at most 100 characters, so it only updates the counter.
                    contentEdit.setText(s.toString());
                    // setText moves the caret, so it is put back at start, clamped between 0 and
                    // the text length.
                    int selection = 0;
                    if (start > contentEdit.length()) {
                        selection = contentEdit.length();
                    } else if (start > 0) {
                        selection = start;
                    }
                    contentEdit.setSelection(selection);
                }
                if (detailText != null) {
                    detailText.setText(getResources().getString(R.string.maruqee_content_length_tip, contentEdit.getText().length()));
                }
            }
        });
    }

    private void hideColorRings() {
        redButton.setRingVisibility(View.INVISIBLE);
        orangeButton.setRingVisibility(View.INVISIBLE);
        yellowButton.setRingVisibility(View.INVISIBLE);
        greenButton.setRingVisibility(View.INVISIBLE);
        cyanButton.setRingVisibility(View.INVISIBLE);
        blueButton.setRingVisibility(View.INVISIBLE);
        purpleButton.setRingVisibility(View.INVISIBLE);
    }

    private void showCurrentColorRing() {
        hideColorRings();
        MarqueeColorButton colorButton;
        // default shares the RED case, so colorButton is assigned for any value, including ones
        // outside the palette.
        switch (currentColor) {
            case RED:
            default:
                colorButton = redButton;
                break;
            case ORANGE:
                colorButton = orangeButton;
                break;
            case YELLOW:
                colorButton = yellowButton;
                break;
            case GREEN:
                colorButton = greenButton;
                break;
            case CYAN:
                colorButton = cyanButton;
                break;
            case BLUE:
                colorButton = blueButton;
                break;
            case PURPLE:
                colorButton = purpleButton;
                break;
        }
        colorButton.setRingVisibility(View.VISIBLE);
    }

    private void saveMarquee() {
        String content = contentEdit.getText().toString();
        // Unless SocketUtils reports state 3, this shows a toast and stores nothing, for new and
        // edited items alike.
        if (3 != SocketUtils.getState()) {
            SystemUtils.showToast(FitAppApplication.getInstance().getString(R.string.home_frag_status_unconnect));
            return;
        }
        MarqueeRepository repository = MarqueeRepositoryFactory.createRepository(FitAppApplication.getInstance());
        if (-1 == marqueeId) {
            if (!TextUtils.isEmpty(content)) {
                // addTextItem stores the item without an id, then resends every local item to the
                // device.
                repository.addTextItem(content, currentColor);
            } else {
                SystemUtils.showToast(FitAppApplication.getInstance().getString(R.string.content_no_empty));
            }
        } else {
            if (!originalContent.equals(content) || originalColor != currentColor) {
                MarqueeData data = new MarqueeData();
                data.setUserId(UserCenterMgr.getUserId());
                data.setMarqueeId(marqueeId);
                data.setColor(currentColor);
                // Clearing an existing item's text keeps the original content and goes through
                // saveItems, which sets status 2 on the item before storing and resending.
                if (TextUtils.isEmpty(content)) {
                    data.setStatus(2);
                    data.setContent(originalContent);
                    List<MarqueeData> datas = new ArrayList<>();
                    datas.add(data);
                    repository.saveItems(datas);
                } else {
                    // Status 0 is not 1, so the adapter shows this item faded with a spinner until
                    // a device reply stores it with status 1.
                    data.setStatus(0);
                    data.setContent(content);
                    repository.addItem(data);
                }
            } else {
                SystemUtils.showToast(FitAppApplication.getInstance().getString(R.string.content_no_change));
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The save runs after super.onBackPressed, so on this path the close is requested before
        // saving, unlike on the save button.
        super.onBackPressed();
        saveMarquee();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}

package cn.dradaria.fitapp.guide;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * The 4-digit watch PIN field. A full entry is reported once through OnInputOverListener; each
 * delete key through OnDelKeyListener.
 */
public class PasswordInputEdt extends EditText {
    private static final int LENGTH = 4;
    private OnInputOverListener inputOverListener;
    private OnDelKeyListener delKeyListener;

    public interface OnInputOverListener {
        void onInputOver(String text);
    }

    public interface OnDelKeyListener {
        void onDelKey();
    }

    public PasswordInputEdt(Context context, AttributeSet attrs) {
        super(context, attrs);
        setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(LENGTH)});
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() == LENGTH && inputOverListener != null) {
                    inputOverListener.onInputOver(s.toString());
                }
            }
        });
        setOnKeyListener((v, keyCode, event) -> {
            if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN && delKeyListener != null) {
                delKeyListener.onDelKey();
            }
            return false;
        });
    }

    public void setOnInputOverListener(OnInputOverListener listener) {
        this.inputOverListener = listener;
    }

    public void setDelKeyEventListener(OnDelKeyListener listener) {
        this.delKeyListener = listener;
    }

    public void clearText() {
        setText("");
    }

    public void showKeyboard() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(this, InputMethodManager.SHOW_IMPLICIT);
    }

    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getWindowToken(), 0);
    }
}

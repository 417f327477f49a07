/*
 * Text view that an AppointListTracker fills with appointment text. It registers itself as the
 * tracker's text display and calls onAttach when a tracker is set or the view enters a window, and
 * calls onDetach when it leaves.
 */
package cn.dradaria.wear.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import cn.dradaria.wear.presenter.AppointListTracker;
import cn.dradaria.wear.viewinterface.AppointTextDisplay;

public class AppointTextView extends TextView implements AppointTextDisplay {
    private AppointListTracker presenter;
    public AppointTextView(Context context) {
        super(context);
    }

    public AppointTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AppointTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private void attachPresenter(){
        if(presenter != null){
            presenter.setAppointText(this);
            presenter.onAttach();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        attachPresenter();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (presenter != null) {
            presenter.onDetach();
        }
    }

    public void setPresenter(AppointListTracker presenter) {
        // Replaces the tracker without detaching the old one and attaches the new one right away.
        this.presenter = presenter;
        attachPresenter();
    }

    @Override
    public void setTextView(String text) {
        // Callback through which the tracker pushes the text.
        setText(text);
    }
}

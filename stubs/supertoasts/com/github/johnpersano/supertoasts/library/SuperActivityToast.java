/*
 * Stand-in for SuperToasts 2.x's SuperActivityToast (the served SuperToasts is 1.3.4, without the
 * 2.x API that LuckReporter calls): a message with one button, shown at the bottom of a view group
 * of the activity and removed after its duration.
 */
package com.github.johnpersano.supertoasts.library;

import android.app.Activity;
import android.content.Context;
import android.os.Parcelable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

public class SuperActivityToast {

    public interface OnButtonClickListener {
        void onClick(View view, Parcelable token);
    }

    private final Activity activity;
    private final int viewGroupId;
    private final Style style;
    private String text;
    private String buttonText;
    private Parcelable token;
    private OnButtonClickListener listener;

    private SuperActivityToast(Context context, Style style, int viewGroupId) {
        this.activity = (Activity) context;
        this.style = style;
        this.viewGroupId = viewGroupId;
    }

    /** type: the 2.x toast type (2: with a button). */
    public static SuperActivityToast create(Context context, Style style, int type, int viewGroupId) {
        return new SuperActivityToast(context, style, viewGroupId);
    }

    public SuperActivityToast setButtonText(String buttonText) {
        this.buttonText = buttonText;
        return this;
    }

    public SuperActivityToast setOnButtonClickListener(String tag, Parcelable token, OnButtonClickListener listener) {
        this.token = token;
        this.listener = listener;
        return this;
    }

    public SuperActivityToast setButtonIconResource(int iconResource) {
        return this;
    }

    public SuperActivityToast setText(String text) {
        this.text = text;
        return this;
    }

    public SuperActivityToast setDuration(int duration) {
        style.duration = duration;
        return this;
    }

    public SuperActivityToast setFrame(int frame) {
        return this;
    }

    public SuperActivityToast setColor(int color) {
        style.color = color;
        return this;
    }

    public void show() {
        View parent = activity.findViewById(viewGroupId);
        final ViewGroup group = parent instanceof ViewGroup ? (ViewGroup) parent
                : (ViewGroup) activity.getWindow().getDecorView();
        final LinearLayout toast = new LinearLayout(activity);
        toast.setBackgroundColor(style.color);
        TextView message = new TextView(activity);
        message.setText(text);
        message.setTextColor(0xFFFFFFFF);
        toast.addView(message, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        Button button = new Button(activity);
        button.setText(buttonText);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                group.removeView(toast);
                if (listener != null) {
                    listener.onClick(view, token);
                }
            }
        });
        toast.addView(button);
        group.addView(toast, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        toast.postDelayed(new Runnable() {
            @Override
            public void run() {
                group.removeView(toast);
            }
        }, style.duration);
    }
}

package com.lanrimex.photo.video.maker.gallery.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanrimex.photo.video.maker.R;

/**
 * Top bar: back button, title, done/save action and close button. A button is shown only while a
 * listener is set for it, so the setters and init() may be called in any order.
 */
public class ToolbarView extends LinearLayout implements View.OnClickListener {

    public interface OnBackListener {
        void onBack();
    }

    public interface OnBackListener2 {
        void onDone();
    }

    public interface OnCloseListener {
        void onClose();
    }

    private final View back;
    private final View close;
    private final TextView title;
    private final TextView action;
    private OnBackListener backListener;
    private OnBackListener2 doneListener;
    private OnCloseListener closeListener;

    public ToolbarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.view_toolbar, this, true);
        back = findViewById(R.id.toolbar_back);
        close = findViewById(R.id.toolbar_close);
        title = findViewById(R.id.toolbar_title);
        action = findViewById(R.id.toolbar_action);
        back.setOnClickListener(this);
        close.setOnClickListener(this);
        action.setOnClickListener(this);
        init();
    }

    public ToolbarView setOnBackListener(OnBackListener listener) {
        backListener = listener;
        init();
        return this;
    }

    public ToolbarView setOnBackListener2(OnBackListener2 listener) {
        doneListener = listener;
        init();
        return this;
    }

    public ToolbarView setOnCloseListener(OnCloseListener listener) {
        closeListener = listener;
        init();
        return this;
    }

    public void setTitle(String text) {
        title.setText(text);
    }

    public void setActionText(String text) {
        action.setText(text);
    }

    /** Shows the buttons that have a listener and hides the others. */
    public void init() {
        back.setVisibility(backListener != null ? VISIBLE : GONE);
        action.setVisibility(doneListener != null ? VISIBLE : GONE);
        close.setVisibility(closeListener != null ? VISIBLE : GONE);
    }

    @Override
    public void onClick(View v) {
        if (v == back && backListener != null) {
            backListener.onBack();
        } else if (v == action && doneListener != null) {
            doneListener.onDone();
        } else if (v == close && closeListener != null) {
            closeListener.onClose();
        }
    }
}

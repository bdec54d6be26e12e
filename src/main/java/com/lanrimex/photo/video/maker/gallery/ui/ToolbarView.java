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
 * listener is set for it, and close only once init() is called, so the setters and init() may be
 * called in any order.
 */
public class ToolbarView extends LinearLayout implements View.OnClickListener {

    public interface OnBackListener {
        void onBack();
    }

    public interface OnDoneListener {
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
    private OnDoneListener doneListener;
    private OnCloseListener closeListener;
    private boolean initialized;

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
        showButtons();
    }

    public ToolbarView setOnBackListener(OnBackListener listener) {
        backListener = listener;
        showButtons();
        return this;
    }

    public ToolbarView setOnDoneListener(OnDoneListener listener) {
        doneListener = listener;
        showButtons();
        return this;
    }

    public ToolbarView setOnCloseListener(OnCloseListener listener) {
        closeListener = listener;
        showButtons();
        return this;
    }

    public void setTitle(String text) {
        title.setText(text);
    }

    public void setActionText(String text) {
        action.setText(text);
    }

    /** Lets close show from now on. */
    public void init() {
        initialized = true;
        showButtons();
    }

    /** Shows the buttons that have a listener and hides the others. */
    private void showButtons() {
        back.setVisibility(backListener != null ? VISIBLE : GONE);
        action.setVisibility(doneListener != null ? VISIBLE : GONE);
        close.setVisibility(initialized && closeListener != null ? VISIBLE : GONE);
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

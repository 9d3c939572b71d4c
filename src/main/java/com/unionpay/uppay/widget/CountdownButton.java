/*
 * Builds a button whose text is a separate TextLabel centered on top of a Button, so the text can
 * be recolored and swapped apart from the background drawable. startCountdown disables the whole
 * widget and starts a CountdownThread that posts per-second messages to a CountdownHandler; the
 * thread clears countdownThread when it finishes normally. Click listeners are set on both the
 * container and the inner button.
 */
package com.unionpay.uppay.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.Gravity;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.unionpay.uppay.util.UiResources;

public final class CountdownButton extends RelativeLayout {
    private Button button;
    TextLabel label;
    private int width = 0;
    private int height = 0;
    /**
     * Package-visible so that CountdownThread can reset it to null after a normal finish.
     */
    Thread countdownThread;

    public CountdownButton(Context context, String buttonLabel, Drawable backgroundImage) {
        this(context, buttonLabel, backgroundImage, 0, 0);
    }

    public CountdownButton(Context context, String buttonLabel, Drawable backgroundImage, int dpWidth, int dpHeight) {
        super(context);
        this.width = dpWidth;
        this.height = dpHeight;
        // A size of 0 means wrap content; any other value goes to LayoutParams unchanged, with no
        // unit conversion here.
        setLayoutParams(new LayoutParams((this.width == 0) ? LayoutParams.WRAP_CONTENT : this.width, (this.height == 0) ? LayoutParams.WRAP_CONTENT : this.height));
        this.label = new TextLabel(context, UiResources.buttonTextSize, Color.BLACK, buttonLabel);
        this.label.setBackgroundColor(Color.TRANSPARENT);
        LayoutParams labelLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        labelLayoutParams.addRule(CENTER_IN_PARENT, TRUE);
        this.label.setLayoutParams(labelLayoutParams);
        this.label.setGravity(Gravity.CENTER);
        addView(this.label);
        this.button = new Button(context);
        this.button.setBackgroundDrawable(backgroundImage);
        LayoutParams buttonLayoutParams = new LayoutParams((this.width == 0) ? LayoutParams.WRAP_CONTENT : this.width, (this.height == 0) ? LayoutParams.WRAP_CONTENT : this.height);
        buttonLayoutParams.addRule(CENTER_IN_PARENT, TRUE);
        addView(this.button, buttonLayoutParams);
        // The button is added after the label and would draw over it, so the label is raised
        // again.
        this.label.bringToFront();
    }

    public final void setLabelColor(int color) {
        this.label.setTextColor(color);
    }

    public final void startCountdown(String finishLabel) {
        setEnabled(false);
        // Captures the label text before any tick changes it, together with the text to show on
        // completion.
        Handler handler = new CountdownHandler(this, String.valueOf(this.label.getText()), finishLabel);
        this.countdownThread = new CountdownThread(this, handler);
        this.countdownThread.start();
    }

    @Override
    public final void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        int numChildren = getChildCount();
        for (int i = 0; i < numChildren; i++) {
            getChildAt(i).setEnabled(enabled);
            if (!enabled) {
                // Disabling applies the fixed disabled text color; enabling does not restore the
                // earlier color, so callers reset it with setLabelColor.
                this.label.setTextColor(-9803158);
            }
        }
    }

    @Override
    public final void setOnClickListener(OnClickListener l) {
        super.setOnClickListener(l);
        // The inner button covers the widget and receives the touches, so it needs the listener
        // too.
        this.button.setOnClickListener(l);
    }
}

/*
 * Stand-in for UnionPay's CountdownHandler: while counting, the button's label shows the seconds left;
 * at the end (-1) it shows the finish label in its normal colour and the button is enabled again.
 */
package com.unionpay.uppay.widget;

import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

final class CountdownHandler extends Handler {
	private final CountdownButton button;
	private final String label;
	private final String finishLabel;

	CountdownHandler(CountdownButton button, String label, String finishLabel) {
		super(Looper.getMainLooper());
		this.button = button;
		this.label = label;
		this.finishLabel = finishLabel;
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what > 0) {
			button.label.setText(label + " (" + msg.what + ")");
		} else if (msg.what == -1) {
			button.label.setText(finishLabel);
			button.setEnabled(true);
			button.setLabelColor(Color.BLACK);
		}
	}
}

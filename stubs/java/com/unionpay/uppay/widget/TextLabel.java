/* Stand-in for UnionPay's TextLabel: a text view with a size, a colour and a text. */
package com.unionpay.uppay.widget;

import android.content.Context;
import android.widget.TextView;

public class TextLabel extends TextView {
	public TextLabel(Context context, int textSize, int color, String text) {
		super(context);
		setTextSize(textSize);
		setTextColor(color);
		setText(text);
	}
}

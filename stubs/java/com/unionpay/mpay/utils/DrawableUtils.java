/* Stand-in for UnionPay's DrawableUtils: state, gradient and plain shape drawables. */
package com.unionpay.mpay.utils;

import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;

public class DrawableUtils {
	public static Drawable createStateDrawable(Drawable normal, Drawable pressed, Drawable focused, Drawable disabled) {
		StateListDrawable drawable = new StateListDrawable();
		drawable.addState(new int[] { -android.R.attr.state_enabled }, disabled);
		drawable.addState(new int[] { android.R.attr.state_pressed }, pressed);
		drawable.addState(new int[] { android.R.attr.state_focused }, focused);
		drawable.addState(new int[] {}, normal);
		return drawable;
	}

	public static Drawable createGradientDrawable(int color, int[] colors, float[] positions, float x0, float y0,
			float x1, float y1) {
		ShapeDrawable drawable = new ShapeDrawable();
		drawable.getPaint().setColor(color);
		drawable.getPaint().setShader(new LinearGradient(x0, y0, x1, y1, colors, positions, Shader.TileMode.CLAMP));
		return drawable;
	}

	public static Drawable createDrawable(int color, int width, int height) {
		ShapeDrawable drawable = new ShapeDrawable();
		drawable.getPaint().setColor(color);
		drawable.setIntrinsicWidth(width);
		drawable.setIntrinsicHeight(height);
		return drawable;
	}
}

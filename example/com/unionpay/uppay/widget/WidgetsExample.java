/*
 * Example of the UnionPay widgets (a library): puts a CountdownButton, an ItemListLayout and DrawableCache
 * drawables on a screen under Robolectric and prints what they show.
 * Run: java @target/start.args com.unionpay.uppay.widget.WidgetsExample
 */
package com.unionpay.uppay.widget;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.unionpay.mpay.resource.DrawableCache;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WidgetsExample {
	@Test
	public void show() throws Exception {
		// setup() takes the activity through create, start, postCreate, resume and visible, so the
		// views added to screen below sit in a window that is already showing.
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		LinearLayout screen = new LinearLayout(activity);
		screen.setOrientation(LinearLayout.VERTICAL);
		activity.setContentView(screen);

		DrawableCache cache = DrawableCache.getInstance(activity);
		for (int id : new int[] { 2000, 3000, 4000, 1000 }) {
			// Each id is printed with the class and intrinsic size of what getDrawable returns;
			// describe dereferences the drawable, so a null result would end the run with a
			// NullPointerException.
			System.out.println("drawable " + id + ": " + describe(cache.getDrawable(id)));
		}
		System.out.println("drawable 1010 at 8x6: " + describe(cache.loadDrawable(1010, 8, 6)));
		System.out.println("drawable 1011 at height 6: " + describe(cache.loadDrawable(1011, -1, 6)));
		// Prints true when two lookups of the same id give drawables that share one ConstantState.
		System.out.println("drawable 1000 again, cached: "
				+ (cache.getDrawable(1000).getConstantState() == cache.getDrawable(1000).getConstantState()));

		ItemListLayout list = new ItemListLayout(activity, "Cards", new String[] { "Visa", "Amex",
				"A debit card of the bank of the far northern provinces and of the islands beyond them, with a name so long that it needs a whole row of the list to itself",
				"JCB", "UnionPay", "Discover", "Maestro" });
		screen.addView(list);
		System.out.println("items: " + rows(list.itemList));
		// The button is taken as child 1 of the parent of itemList and cast to Button, so this
		// line depends on the order in which ItemListLayout places its views.
		Button expand = (Button) ((ViewGroup) list.itemList.getParent()).getChildAt(1);
		System.out.println("expand button: " + expand.getText());
		expand.performClick();
		System.out.println("items after expand: " + rows(list.itemList));

		CountdownButton countdown = new CountdownButton(activity, "Send code", cache.getDrawable(2000));
		screen.addView(countdown);
		countdown.startCountdown("Send again");
		String shown = "";
		// Loops until the button is enabled again and at least one label has been read; shown
		// starts empty, so the first label is always printed.
		while (!countdown.isEnabled() || shown.isEmpty()) {
			Thread.sleep(100);
			// Between checks the thread sleeps 100 ms of real time, and idle() then runs the
			// main-looper tasks that are due without moving Robolectric's clock.
			shadowOf(Looper.getMainLooper()).idle();
			if (!countdown.label.getText().toString().equals(shown)) {
				shown = countdown.label.getText().toString();
				System.out.println("countdown: " + shown + (countdown.isEnabled() ? " (enabled)" : " (disabled)"));
			}
		}
	}

	static String describe(Drawable drawable) {
		return drawable.getClass().getSimpleName() + " " + drawable.getIntrinsicWidth() + "x" + drawable.getIntrinsicHeight();
	}

	/** The items row by row: a label with a left margin stands in the right column. */
	static String rows(ViewGroup frame) {
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < frame.getChildCount(); i++) {
			View label = frame.getChildAt(i);
			boolean right = ((RelativeLayout.LayoutParams) label.getLayoutParams()).leftMargin > 0;
			// For example, labels A, B (left margin 10) and C give the two rows "A | B" and "C".
			text.append(right ? " | " : "\n  ").append(((TextLabel) label).getText());
		}
		return text.toString();
	}
}

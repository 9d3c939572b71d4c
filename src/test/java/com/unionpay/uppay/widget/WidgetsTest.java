/*
 * Checks two widgets in a plain Activity: CountdownButton, whose counting thread posts ticks to a
 * handler on the main looper, and ItemListLayout, which pairs short items two to a row and shows
 * five until its expand control is clicked. The countdown test must both wait in real time for the
 * thread and idle the paused main looper, because label changes arrive only as looper messages.
 */
package com.unionpay.uppay.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import com.fenratro.start.HostRunner;

/** J22 and J23: CountdownButton and ItemListLayout. */
@RunWith(HostRunner.class)
public class WidgetsTest {
	/**
	 * Built through setup(), so it is created, started and resumed; JUnit makes a new test
	 * instance per method, so each test gets its own activity.
	 */
	final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

	@Test
	public void countdownDisablesTheButtonCountsAndComesBackWithTheFinishLabel() throws Exception {
		CountdownButton button = new CountdownButton(activity, "Send code", null);
		// Disables the button at once and starts the counting thread.
		button.startCountdown("Send again");
		assertFalse(button.isEnabled());
		// The thread counts in real time, so the test sleeps; 1.2 s lets one or two ticks post,
		// which is why the label may read 58 or 59.
		Thread.sleep(1200);
		// Ticks are handler messages on the main looper and change the label only when the looper
		// is idled.
		shadowOf(Looper.getMainLooper()).idle();
		String label = button.label.getText().toString();
		assertTrue(label, label.matches("Send code \\(5[89]\\)"));
		// Interrupting the thread is expected to end the count early and post the finish message
		// (-1), which sets the finish label and enables the button again; join makes sure it is
		// posted before the looper runs it.
		Thread thread = button.countdownThread;
		thread.interrupt();
		thread.join();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Send again", button.label.getText().toString());
		assertTrue(button.isEnabled());
	}

	/**
	 * Renders the shown items in order: "/" before an item with no left margin, which starts a
	 * row, and "|" before one with a left margin, which sits second in its row; "/Visa|Amex" is
	 * one row holding both.
	 */
	static String rows(ItemListLayout list) {
		String text = "";
		ViewGroup frame = list.itemList;
		for (int i = 0; i < frame.getChildCount(); i++) {
			boolean right = ((ItemListLayout.LayoutParams) frame.getChildAt(i).getLayoutParams()).leftMargin > 0;
			text += (right ? "|" : "/") + ((TextLabel) frame.getChildAt(i)).getText();
		}
		return text;
	}

	@Test
	public void shortItemsShareRowsAndLongOnesStandAloneWithFiveShownUntilExpanded() {
		String longItem = "A card of the bank of the far northern provinces and the islands beyond, with a very long name";
		ItemListLayout list = new ItemListLayout(activity, "Cards", new String[] { "Visa", "Amex", longItem, "JCB",
				"UnionPay", "Discover", "Maestro" });
		// Of seven items five show: the long item takes a row by itself, so the two short items
		// before it and the two after it pair up.
		assertEquals("/Visa|Amex/" + longItem + "/JCB|UnionPay", rows(list));
		ViewGroup expandLayout = (ViewGroup) list.itemList.getParent();
		// Child 1 of the frame's parent is the expand control; clicking it adds the two hidden
		// items, Discover and Maestro, as one more row.
		expandLayout.getChildAt(1).performClick();
		assertEquals("/Visa|Amex/" + longItem + "/JCB|UnionPay/Discover|Maestro", rows(list));
		// A short item followed by a long one stays alone in its row instead of pairing with a
		// later item, so Amex starts its own row after the long one.
		assertEquals("/Visa/" + longItem + "/Amex", rows(new ItemListLayout(activity, "Cards", new String[] { "Visa", longItem, "Amex" })));
		// With one item the parent holds only the list frame, and no expand control is added.
		assertEquals(1, ((ViewGroup) new ItemListLayout(activity, "Few", new String[] { "Visa" }).itemList.getParent()).getChildCount());
	}
}

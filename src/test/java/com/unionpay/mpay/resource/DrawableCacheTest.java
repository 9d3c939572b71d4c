/*
 * Checks that DrawableCache picks the kind of drawable by id, loads and scales data.bin images,
 * and keeps each drawable until clear() rebuilds it. One test runs every step against the
 * singleton from getInstance, so the cache state carries from each assertion to the next.
 */
package com.unionpay.mpay.resource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.LinearGradient;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;

import org.junit.Test;
import org.junit.runner.RunWith;
import com.fenratro.start.HostRunner;
import org.robolectric.RuntimeEnvironment;

/** J24: DrawableCache's id ranges, data.bin images, scaling, caching and clear(). */
@RunWith(HostRunner.class)
public class DrawableCacheTest {
	/**
	 * Gives the intrinsic size as "WxH" so that one string assertion checks both sides.
	 */
	static String size(Drawable drawable) {
		return drawable.getIntrinsicWidth() + "x" + drawable.getIntrinsicHeight();
	}

	@Test
	public void drawablesComeByIdRangeScaledAndCachedUntilCleared() {
		DrawableCache cache = DrawableCache.getInstance(RuntimeEnvironment.getApplication());
		// The test expects 2001, 3001 and 4001 to give a state list, a linear-gradient shape and a
		// plain shape; the 40x40 of 4001 matches index 1 of DrawableTable.shapeWidths and
		// shapeHeights.
		assertTrue(cache.getDrawable(2001) instanceof StateListDrawable);
		assertTrue(((ShapeDrawable) cache.getDrawable(3001)).getPaint().getShader() instanceof LinearGradient);
		assertEquals("40x40", size(cache.getDrawable(4001)));
		// A 1000-range id is an image of data.bin; asked with no size it keeps its own, 4x2 for
		// 1020.
		assertTrue(cache.getDrawable(1020) instanceof BitmapDrawable);
		assertEquals("4x2", size(cache.getDrawable(1020)));
		assertEquals("8x6", size(cache.loadDrawable(1022, 8, 6)));
		// The test expects -1 to make that side follow the other by the image's proportions: 1024
		// at height 6 comes out 12 wide, and 1026 at width 8 comes out 4 high, both 2:1.
		assertEquals("12x6", size(cache.loadDrawable(1024, -1, 6)));
		assertEquals("8x4", size(cache.loadDrawable(1026, 8, -1)));
		// An id in no range gives null rather than an exception.
		assertNull(cache.getDrawable(-1));
		// The same ConstantState from two calls shows that the second came from the cache, not
		// from a new load.
		assertSame(cache.getDrawable(1020).getConstantState(), cache.getDrawable(1020).getConstantState());
		Drawable.ConstantState before = cache.getDrawable(4001).getConstantState();
		// clear() must drop the cached drawables, so 4001 asked again through getInstance is built
		// anew with another ConstantState.
		cache.clear();
		assertNotSame(before, DrawableCache.getInstance(RuntimeEnvironment.getApplication()).getDrawable(4001).getConstantState());
	}
}

/*
 * Builds drawables from integer ids and keeps their ConstantState in a weak cache shared through a
 * single instance. loadDrawable first tries the cache; ids in the 2000, 3000 and 4000 ranges are
 * built from DrawableTable rows as state lists, gradients or plain shapes, and any other id is
 * decoded from the data.bin classpath resource, optionally scaled. Results are cached by id alone,
 * so a later request with other width and height gets the first size while its state is still
 * alive. clear recycles cached bitmaps and drops the instance.
 */
package com.unionpay.mpay.resource;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;

import com.unionpay.mpay.utils.DrawableUtils;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;

public final class DrawableCache
{
	/**
	 * Keeps the Context from the first getInstance call until clear resets it.
	 */
	private static DrawableCache instance = null;
	/**
	 * Weak references let unused states be collected; newDrawable gives each caller its own
	 * drawable sharing the cached state.
	 */
	private HashMap<Integer, WeakReference<Drawable.ConstantState>> cache = new HashMap<Integer, WeakReference<Drawable.ConstantState>>();
	private Context context = null;

	private DrawableCache(Context context)
	{
		this.context = context;
	}

	public static DrawableCache getInstance(Context context)
	{
		if (instance == null)
			instance = new DrawableCache(context);
		return instance;
	}

	public final Drawable getTiledDrawable()
	{
		// Passing -1 for both sizes means the image is not scaled.
		Drawable drawable = loadDrawable(1035, -1, -1);
		if ((drawable != null) && ((drawable instanceof BitmapDrawable)))
		{
			BitmapDrawable bitmapDrawable = (BitmapDrawable)drawable;
			bitmapDrawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.MIRROR);
			bitmapDrawable.setDither(true);
		}
		return drawable;
	}

	public final Drawable getDrawable(int resId)
	{
		return loadDrawable(resId, -1, -1);
	}

	public final Drawable loadDrawable(int resId, int width, int height)
	{

		Drawable drawable = null;
		// Negative ids give null and are never cached.
		if (resId < 0)
			return drawable;
		WeakReference<Drawable.ConstantState> reference = this.cache.get(resId);
		if (reference != null)
		{
			Drawable.ConstantState constant = reference.get();
			if (constant != null)
				return constant.newDrawable();
			// The state was collected, so the stale entry is dropped and the drawable is rebuilt.
			this.cache.remove(resId);
		}

		// Integer division picks the range and the remainder the table row, e.g. 2017 gives case
		// 2000 and row 17.
		switch (resId / 1000 * 1000)
		{
		case 2000:
			// Each of the four child ids is loaded recursively with the same size, so each child
			// is also cached under its own id.
			int[] stateIds = DrawableTable.stateDrawables[(resId % 1000)];
			drawable = DrawableUtils.createStateDrawable(loadDrawable(stateIds[0], width, height), 
					loadDrawable(stateIds[1], width, height), 
					loadDrawable(stateIds[2], width, height), 
					loadDrawable(stateIds[3], width, height));
			break;
		case 3000:
			int color = DrawableTable.gradientColor[(resId % 1000)];
			int[] colors = DrawableTable.gradientColors[(resId % 1000)];
			float[] positions = DrawableTable.gradientPositions[(resId % 1000)];
			float[] bounds = DrawableTable.gradientBounds[(resId % 1000)];
			drawable = DrawableUtils.createGradientDrawable(color, colors, positions, bounds[0], bounds[1], bounds[2], bounds[3]);
			break;
		case 4000:
			drawable = DrawableUtils.createDrawable(DrawableTable.shapeColors[(resId % 1000)], 
					DrawableTable.shapeWidths[(resId % 1000)], 
					DrawableTable.shapeHeights[(resId % 1000)]);
			break;
		}

		// Ids outside the table ranges, and table builders returning null, fall through to
		// data.bin.
		if (drawable == null)
		{
			InputStream is = ResourceLoader.class.getClassLoader().getResourceAsStream("res/drawable/data.bin");
			DataInputStream dataInputStream = new DataInputStream(is);

			try
			{
				// data.bin starts with 8-byte entries (offset, length) per image, ids counted from 1000
				int skipN = (resId - 1000) * 8;
				// skip may move fewer bytes than asked, so the remainder is retried until the
				// index entry is reached; e.g. id 1003 skips 24 bytes.
				while (true)
				{
					long skipped = dataInputStream.skip(skipN);
					if (skipped >= skipN)
					{
						int dataOffset = dataInputStream.readInt();
						int dataLength = dataInputStream.readInt();
						// After the two ints the stream sits at index*8+8, so for id 1003 the
						// image lies offset minus 32 bytes further on.
						int toSkip = dataOffset - (((resId - 1000) * 8) + 8);
						do
						{
							skipped = dataInputStream.skip(toSkip);
							if (skipped >= toSkip)
								break;
							toSkip = (int)(toSkip - skipped);
						}
						while (true);

						// dataLength is used here only as the mark read limit.
						dataInputStream.mark(dataLength);
						Bitmap bitmap = BitmapFactory.decodeStream(dataInputStream);
						Rect rect = new Rect();
						// Nine-patch images are never scaled and keep their chunk, with an empty
						// padding rect.
						if (bitmap.getNinePatchChunk() == null)
						{
							if ((-1 != height) && (-1 != width))
							{
								Bitmap scaled = Bitmap.createScaledBitmap(bitmap, width, height, true);
								// createScaledBitmap can return the same bitmap when the size is
								// unchanged, so only a distinct original is recycled.
								if (scaled != bitmap)
								{
									bitmap.recycle();
								}
								drawable = new BitmapDrawable(this.context.getResources(), scaled);
							}
							else if ((-1 != height) && (-1 == width))
							{
								// Keeps the aspect ratio: a 200x100 bitmap asked for height 50
								// gets width 2.0*50 = 100, truncated by the cast.
								Bitmap scaled = Bitmap.createScaledBitmap(
										bitmap, 
										(int)((float)bitmap.getWidth() / bitmap.getHeight() * height), 
										height, 
										true);
								if (scaled != bitmap)
								{
									bitmap.recycle();
								}
								drawable = new BitmapDrawable(this.context.getResources(), scaled);
							}
							else if ((-1 != width) && (-1 == height))
							{
								Bitmap scaled = Bitmap.createScaledBitmap(
										bitmap, 
										width, 
										(int)((float)bitmap.getHeight() / bitmap.getWidth() * width), 
										true);
								if (scaled != bitmap)
								{
									bitmap.recycle();
								}
								drawable = new BitmapDrawable(this.context.getResources(), scaled);
							}
							else
							{
								drawable = new BitmapDrawable(this.context.getResources(), bitmap);
							}
						}
						else
						{
							drawable = new NinePatchDrawable(
									this.context.getResources(), 
									bitmap, 
									bitmap.getNinePatchChunk(), 
									rect, 
									null);
						}
						dataInputStream.close();
						is.close();
						break;
					}
					skipN = (int)(skipN - skipped);
				}
			}
			catch (IOException e)
			{
				e.printStackTrace();
				// A read failure returns null, and nothing is cached for this id.
				drawable = null;
			}
		}

		if (drawable != null)
		{
			this.cache.put(resId, new WeakReference<Drawable.ConstantState>(drawable.getConstantState()));
		}
		return drawable;
	}

	public final void clear()
	{
		for (WeakReference<Drawable.ConstantState> weak : this.cache.values())
		{
			Drawable.ConstantState constant = weak.get();
			if (constant != null)
			{
				// The new drawable shares the cached bitmap, so recycling it also frees that
				// bitmap for any drawable still using it.
				Drawable drawable = constant.newDrawable();
				if ((drawable instanceof BitmapDrawable))
				{
					((BitmapDrawable)drawable).getBitmap().recycle();
				}
			}
		}
		this.cache.clear();
		// The next getInstance builds a fresh cache that holds the Context it is given.
		instance = null;
	}
}

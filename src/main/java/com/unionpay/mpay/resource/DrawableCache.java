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
import java.util.Collection;
import java.util.HashMap;

public final class DrawableCache
{
	private static DrawableCache instance = null;
	private HashMap cache = new HashMap();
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
		Drawable drawable = loadDrawable(1035, -1, -1);
		if ((drawable != null) && ((drawable instanceof BitmapDrawable)))
		{
			BitmapDrawable bitmapDrawable = (BitmapDrawable)drawable;
			drawable = bitmapDrawable;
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
		if (resId < 0)
			return drawable;
		WeakReference reference = (WeakReference)this.cache.get(resId);
		if (reference != null)
		{
			Drawable.ConstantState constant = (Drawable.ConstantState)reference.get();
			if (constant != null)
				return constant.newDrawable();
			this.cache.remove(Integer.valueOf(resId));
		}

		switch (resId / 1000 * 1000)
		{
		case 2000:
			int[] saId = DrawableTable.stateDrawables[(resId % 1000)];
			drawable = DrawableUtils.createStateDrawable(loadDrawable(saId[0], width, height), 
					loadDrawable(saId[1], width, height), 
					loadDrawable(saId[2], width, height), 
					loadDrawable(saId[3], width, height));
			break;
		case 3000:
			int id = DrawableTable.gradientColor[(resId % 1000)];
			int[] ids = DrawableTable.gradientColors[(resId % 1000)];
			float[] fs = DrawableTable.gradientPositions[(resId % 1000)];
			float[] bounds = DrawableTable.gradientBounds[(resId % 1000)];
			drawable = DrawableUtils.createGradientDrawable(id, ids, fs, bounds[0], bounds[1], bounds[2], bounds[3]);
			break;
		case 4000:
			drawable = DrawableUtils.createDrawable(DrawableTable.shapeColors[(resId % 1000)], 
					DrawableTable.shapeWidths[(resId % 1000)], 
					DrawableTable.shapeHeights[(resId % 1000)]);
			break;
		}

		if (drawable == null)
		{
			InputStream is = ResourceLoader.class.getClassLoader().getResourceAsStream("res/drawable/data.bin");
			DataInputStream dataInputStream = new DataInputStream(is);

			try
			{
				// data.bin starts with 8-byte entries (offset, length) per image, ids counted from 1000
				int skipN = (resId - 1000) * 8;
				while (true)
				{
					long l = dataInputStream.skip(skipN);
					if (l >= skipN)
					{
						int dataOffset = dataInputStream.readInt();
						int dataLength = dataInputStream.readInt();
						int t = dataOffset - (((resId - 1000) * 8) + 8);
						do
						{
							l = dataInputStream.skip(t);
							if (l >= t)
								break;
							t = (int)(t - l);
						}
						while (true);

						dataInputStream.mark(dataLength);
						Bitmap bitmap = BitmapFactory.decodeStream(dataInputStream);
						Rect rect = new Rect();
						if (bitmap.getNinePatchChunk() == null)
						{
							if ((-1 != height) && (-1 != width))
							{
								Bitmap bitmap1 = Bitmap.createScaledBitmap(bitmap, width, height, true);
								if (bitmap1 != bitmap)
								{
									bitmap.recycle();
								}
								drawable = new BitmapDrawable(this.context.getResources(), bitmap1);
							}
							else if ((-1 != height) && (-1 == width))
							{
								Bitmap bitmap1 = Bitmap.createScaledBitmap(
										bitmap, 
										(int)((float)bitmap.getWidth() / bitmap.getHeight() * height), 
										height, 
										true);
								if (bitmap1 != bitmap)
								{
									bitmap.recycle();
								}
								drawable = new BitmapDrawable(this.context.getResources(), bitmap1);
							}
							else if ((-1 != width) && (-1 == height))
							{
								Bitmap bitmap1 = Bitmap.createScaledBitmap(
										bitmap, 
										width, 
										(int)((float)bitmap.getHeight() / bitmap.getWidth() * width), 
										true);
								if (bitmap1 != bitmap)
								{
									bitmap.recycle();
								}
								drawable = new BitmapDrawable(this.context.getResources(), bitmap1);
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
					skipN = (int)(skipN - l);
				}
			}
			catch (IOException localIOException)
			{
				localIOException.printStackTrace();
				drawable = null;
			}
		}

		if (drawable != null)
		{
			this.cache.put(Integer.valueOf(resId), new WeakReference<Drawable.ConstantState>(drawable.getConstantState()));
		}
		return drawable;
	}

	public final void clear()
	{
		for (WeakReference weak : (Collection<WeakReference>)this.cache.values())
		{
			Drawable.ConstantState constant = (Drawable.ConstantState)weak.get();
			if (constant != null)
			{
				Drawable drawable = constant.newDrawable();
				if ((drawable instanceof BitmapDrawable))
				{
					((BitmapDrawable)drawable).getBitmap().recycle();
				}
			}
		}
		this.cache.clear();
		instance = null;
	}
}

/*
 * Shows the image resource as the view background and draws a bitmap of it centered on top. After
 * setColor, the drawn bitmap becomes the image's alpha mask painted in a single color, which tints
 * the icon's shape.
 */
package com.kevin.rgblamp.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.widget.ImageView;

import com.kevin.rgblamp.tools.Tools;

public class IconImageView extends ImageView {
	private Context context;
	private Bitmap mBitmap;
	private Bitmap mBitmap2;
	Paint paint;

	public IconImageView(Context context, int image) {
		super(context);
		setBackgroundResource(image);
		this.context=context;
		mBitmap = Tools.decodeRawResource(context, image);
		mBitmap2 = mBitmap;
	}

	/**
	 * extractAlpha keeps only the per-pixel alpha, so drawBitmap fills the opaque shape with the
	 * paint's color. Each call rebuilds from the untouched mBitmap.
	 */
	public void setColor(int color) {
		paint = new Paint();
		paint.setColor(color);
		mBitmap2 = mBitmap.extractAlpha();
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(Color.TRANSPARENT);
		int x = (getWidth() - mBitmap2.getWidth()) / 2;
		int y = (getHeight() - mBitmap2.getHeight()) / 2;
		canvas.drawBitmap(mBitmap2, x, y, paint);

	}
}

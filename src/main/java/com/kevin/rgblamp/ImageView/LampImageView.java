/*
 * Draws a resource image centered in the view, and also sets it as the background. setColor swaps
 * the drawn bitmap for its alpha mask and creates a Paint with the given color. Because an
 * alpha-only bitmap is drawn in the paint's color, the shape appears tinted. Until setColor is
 * called, p is null and the original bitmap is drawn with default paint. getColor relies on
 * setColor having run first.
 */
package com.kevin.rgblamp.ImageView;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.widget.ImageView;

import com.kevin.rgblamp.tools.Tools;

public class LampImageView extends ImageView {

    private Bitmap mBitmap;
    private Bitmap mBitmap2;
    private Context context;
    Paint p;

	public LampImageView(Context context,int image) {
        super(context);

        setBackgroundResource(image);

        this.context = context;
        mBitmap = Tools.decodeRawResource(context, image);
        mBitmap2 = mBitmap;
    }

    public void setColor(int color){
        p = new Paint();
        p.setColor(color);

        // The mask is taken from the original mBitmap each time, so repeated calls do not stack.
        mBitmap2 = mBitmap.extractAlpha();
        invalidate();
    }

    public int getColor(){
        return p.getColor();

    }

    @Override

    protected void onDraw(Canvas canvas) {
        canvas.drawColor(Color.TRANSPARENT);  //背景透明

        // Example: a view 60 wide and a bitmap 40 wide give x=(60-40)/2=10.
        int x = (getWidth() - mBitmap2.getWidth()) / 2;

        int y = (getHeight() - mBitmap2.getHeight()) / 2;

        canvas.drawBitmap(mBitmap2, x, y, p);

    }

}

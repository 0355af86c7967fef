/*
 * Displays a bitmap and reports the color of the pixel under each touch that lands inside a circle
 * centered on the bitmap, with a radius of half its width. onTouchEvent gets the center from
 * getPicture and tests the squared distance. On down and up it sends the color and the point to
 * the delegate. On move it sends them only after the finger has moved more than 30 pixels on
 * either axis since the last reported move. It always returns true, so the view keeps receiving
 * the rest of the gesture.
 */
package com.kevin.rgblamp.ImageView;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ImageView;

public class ImageRGBView extends ImageView {

    private Bitmap bitmap;
    /**
     * beforeX/beforeY hold the last move position that was reported. They start at 0,0 and only
     * move events update them, so the first move of a gesture is compared with the last reported
     * move of an earlier gesture.
     */
    private int beforeX = 0;
    private int beforeY = 0;
    private Context context;
    private int currentX;
    private int currentY;
    private ImageRGBDelegate delegate;
    public interface ImageRGBDelegate {
        public void imageColor(int color, Point point);
    }

    /**
     * @param context - 上下文.
     * @param image - background image.
     * @param delegate - color delegate.
     */
    public ImageRGBView(Context context, int image, ImageRGBDelegate delegate) {
        super(context);

        this.context = context;

        // The resource must decode to a BitmapDrawable or this cast throws; its bitmap is both
        // shown and sampled by getColor.
        BitmapDrawable db=(BitmapDrawable) getResources().getDrawable(image);
        bitmap = db.getBitmap();
        setImageBitmap(bitmap);
        setClickable(true);

        //设置布局大小
        ViewGroup.LayoutParams param = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        setLayoutParams(param);

        // 设置delegate
        this.delegate = delegate;

    }

    /**
     * @param image - 颜色选择圆环.
     */
    public void setPicture(Bitmap image){
        // Replacing the bitmap also changes the pixels that are sampled and the circle test, since
        // both read this field.
        bitmap = image;
        setImageBitmap(bitmap);
    }

    /**
     * @return picture width – picture high - Array.
     */
    public int[] getPicture(){
        // Returns {width, height} of the current bitmap; callers halve these to get the center of
        // the circle.
        return new int[]{this.bitmap.getWidth(),this.bitmap.getHeight()};
    }

    /**
     * @param event - onTouch .
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        currentX = (int) event.getX();
        currentY = (int) event.getY();

        //计算中心点坐标
        int centerX = getPicture()[0]/2;
        int centerY = getPicture()[1]/2;

        // Example: a 400x400 bitmap gives center (200,200) and radius 200; a touch at (350,300)
        // gives 22500+10000=32500<40000 and is reported, while (380,380) gives 64800 and is
        // ignored.
        if ((currentX - centerX)*(currentX - centerX) + (currentY - centerY)*(currentY - centerY) < centerX * centerX){

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    delegate.imageColor(getColor(currentX, currentY),new Point(currentX,currentY));
                    break;
                case MotionEvent.ACTION_UP:
                    delegate.imageColor(getColor(currentX,currentY), new Point(currentX,currentY));
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Example: after a reported move at (100,100), (120,125) is skipped because
                    // neither difference exceeds 30, while (131,100) is reported and becomes the
                    // new reference.
                    if ( Math.abs(currentX - beforeX) > 30 || Math.abs(currentY - beforeY) > 30 ){
                        delegate.imageColor(getColor(currentX,currentY), new Point(currentX,currentY));
                        beforeX = currentX;
                        beforeY = currentY;
                    }
                    break;
                default:
                    break;
            }
        }
        return true;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    /**
     * -获取颜色
     *
     */
    private int getColor(int x,int y){
        // Touch coordinates are used directly as bitmap pixel coordinates.
        return bitmap.getPixel(x, y);
    }

    /**
     *  清空图像
     */
    public void recycle(){
        // After recycle the bitmap can no longer be drawn or sampled, so call this only when the
        // view is done with it.
        bitmap.recycle();
    }

}

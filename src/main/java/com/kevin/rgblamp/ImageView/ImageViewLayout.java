/*
 * Holds the color wheel (ImageRGBView on the yanse drawable) and a PositionView marker of the same
 * bitmap size, both centered, and acts as the wheel's delegate. onInterceptTouchEvent sees each
 * touch first. It hands touches inside the circle to positionView.autoMouse to move the marker,
 * and returns false so the wheel still handles them. The wheel then calls imageColor, which shows
 * the marker. If an outer delegate is set, imageColor also stores the color, passes it on, and
 * tints the marker's center. The marker starts invisible and setPositionViewHide hides it again.
 */
package com.kevin.rgblamp.ImageView;

import android.content.Context;
import android.graphics.Point;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.kevin.rgblamp.R;

public class ImageViewLayout extends RelativeLayout implements ImageRGBView.ImageRGBDelegate {
    private Context context;
    public ImageRGBView imageRGBView= null;	// 画布

    public interface ImageViewLayoutDelegate{
        public void imageColor(int color);
    }
    public ImageViewLayoutDelegate delegate= null; //点击代理

    private PositionView positionView = null; //移动的圈

    int color = 0;

    public ImageViewLayout(Context context) {
        super(context);

        this.context = context;

        // 背景圈
        imageRGBView = new ImageRGBView(this.context, R.drawable.yanse, this);
        LayoutParams lp1 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp1.addRule(RelativeLayout.CENTER_IN_PARENT);

        imageRGBView.setLayoutParams(lp1);
        this.addView(imageRGBView);

        // 移动的箭头
        positionView = new PositionView(this.context);

        // The marker takes the bitmap's width and height and is centered too, so it covers the
        // same area as the wheel.
        RelativeLayout.LayoutParams pa = new RelativeLayout.LayoutParams(imageRGBView.getPicture()[0], imageRGBView.getPicture()[1]);
        pa.addRule(RelativeLayout.CENTER_IN_PARENT);
        positionView.setLayoutParams(pa);
        this.addView(positionView);

        this.setBackgroundColor(0);
        positionView.setVisibility(View.INVISIBLE);
    }

    public void setPositionViewHide(){
        positionView.setVisibility(View.INVISIBLE);
    }

    /**
     *
     * Description: imageRGBView 的delegate - 颜色选择的点击动画.
     * .
     */
    @Override
    public void imageColor(int color, Point point) {
        positionView.setVisibility(View.VISIBLE);
        // Without an outer delegate the marker still appears, but the color is neither stored nor
        // applied to the marker.
        if (delegate != null){
            this.color = color;
            delegate.imageColor(color);
            positionView.setColor(color);
        }

        Log.d("zll", "touch point    ( " + point.x + " , "  + point.y + " )  ( " +imageRGBView.getPicture()[0] +" , "+imageRGBView.getPicture()[1]  +" ) "+" color: " + color);
    }

    /**
     * Description: 色环范围内的触摸事件交给 positionView 移动选择框，不拦截事件.
     * .
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        Point point = new Point();
        point.set((int)ev.getX(),(int)ev.getY());

        //计算中心点坐标
        int centerX = imageRGBView.getPicture()[0]/2;
        int centerY = imageRGBView.getPicture()[1]/2;

        //判断是否在色环范围内
        if ((point.x - centerX)*(point.x - centerX) + (point.y - centerY)*(point.y - centerY) < centerX * centerX){
            positionView.autoMouse(ev);
        }
        // Returning false never steals the gesture, so the wheel still receives every event and
        // reports colors.
        return false;
    }
}

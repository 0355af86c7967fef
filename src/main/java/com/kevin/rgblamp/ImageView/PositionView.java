/*
 * Selection marker: an Rlayout holding the ring image (xuanze) and a LampImageView center dot
 * (point_center), which setColor tints. autoMouse takes touch events and recenters the Rlayout on
 * the touch point for down, move and up. On up it also records the point in pointLast. moveView
 * separately animates any given view over one second and then lays it out at the end point.
 * animationIsDuring blocks a new animation while one is running.
 */
package com.kevin.rgblamp.ImageView;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Point;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.kevin.rgblamp.R;

public class PositionView extends RelativeLayout {
    private Context context;

    private Point pointLast = new Point();

    private LampImageView pointCenter = null;	// 中心的圈

    private Rlayout  layout = null;

    private positionImage image ;

    public PositionView(Context context) {
        super(context);

        this.context = context;

        // 箭头
        LayoutParams lp1 = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp1.addRule(RelativeLayout.CENTER_IN_PARENT);

        layout = new Rlayout(this.context);
        layout.setLayoutParams(lp1);

        image = new positionImage(this.context);
        image.setImageResource(R.drawable.xuanze);
        image.setLayoutParams(lp1);

        // 中心的小圈
        pointCenter = new LampImageView(this.context, R.drawable.point_center);
        ViewGroup.LayoutParams lp2 = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(lp2);
        param.addRule(RelativeLayout.CENTER_IN_PARENT);

        pointCenter.setLayoutParams(param);

        layout.addView(image);
        layout.addView(pointCenter);
        this.addView(layout);
    }

    public void setColor(int color){
        pointCenter.setColor(color);
    }

    /**
     * Set when the animation starts and cleared when it ends; moveView does nothing while it is
     * true.
     */
    boolean animationIsDuring = false;
    @SuppressLint("NewApi")
    public void moveView(final View view,final Point positionStart,final Point positionEnd){
        if (!animationIsDuring){
            // The translation is the difference between the points; for example, start (10,20) and
            // end (110,70) move the view by 100 right and 50 down.
            TranslateAnimation anim=new TranslateAnimation(0, positionEnd.x - positionStart.x, 0, positionEnd.y - positionStart.y);
            anim.setDuration(1000);

            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    animationIsDuring = true;
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Places the view so that its bottom-left corner sits at positionEnd, with
                    // left=x and bottom=y.
                    view.layout(positionEnd.x, positionEnd.y - view.getHeight(), positionEnd.x + view.getWidth(), positionEnd.y);
                    view.clearAnimation();
                    animationIsDuring = false;
                }
            });
            view.startAnimation(anim);

        }

    }

    public void autoMouse(MotionEvent event){

        Point point = new Point();

        switch (event.getAction()){
            case MotionEvent.ACTION_MOVE:
                // Each case recenters the marker on the raw touch coordinates it receives from the
                // parent's intercept.
                layout.setLocation((int)event.getX(), (int)event.getY());
                break;
            case MotionEvent.ACTION_DOWN:
                point.x = (int)event.getX();
                point.y = (int)event.getY();
                layout.setLocation((int)event.getX(), (int)event.getY());
                break;
            case MotionEvent.ACTION_UP:
                pointLast.x = (int)event.getX();
                pointLast.y = (int)event.getY();
                layout.setLocation((int)event.getX(), (int)event.getY());
                break;
            default:
                break;
        }

    }

    /**
     * Description: 自定义的layout（以指定点为中心调用 layout 方法定位）
     * .
     */
    private class Rlayout extends RelativeLayout {

        public Rlayout(Context context) {
            super(context);
        }

        public void setLocation(int x , int y){
            // Example: an 80x60 layout and a point (200,150) give bounds 160,120 to 240,180.
            // Calling layout directly bypasses layout params, so this position holds only until
            // the parent's next layout pass.
            this.layout(x - this.getWidth()/2, y - this.getHeight()/2, this.getWidth()/2 + x, this.getHeight()/2 + y);
        }
    }

    /**
     * Description: 自定义的imageView（以指定点为中心调用 setFrame 方法定位）
     * .
     */
    private class positionImage extends ImageView {

        public positionImage(Context context) {
            super(context);
        }

        public void setLocation(int x , int y){
            // Same centering arithmetic as Rlayout, applied by setting the image's frame.
            this.setFrame(x - this.getWidth()/2, y - this.getHeight()/2, this.getWidth()/2 + x, this.getHeight()/2 + y);
        }
    }
}

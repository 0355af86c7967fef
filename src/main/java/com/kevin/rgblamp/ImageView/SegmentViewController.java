/*
 * Five-item segmented bar inflated from segment_view_bar into this LinearLayout. The item layouts
 * and their labels go into two lists in the same order, so index i refers to the same item in
 * both. The selected item is shown by disabling its layout and label and enabling all others. A
 * click through BtnClick or a call to setSelect does this and stores the index in pressedState;
 * only clicks notify the listener. At start, item 0 is selected and each item gets an equal share
 * of 255dp.
 */
package com.kevin.rgblamp.ImageView;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.kevin.rgblamp.R;

import java.util.ArrayList;
import java.util.List;

public class SegmentViewController extends LinearLayout {
    public interface SegmentViewControllerClickListener{
        void SegmentControllerClick(int position);
    }
    private  Context context;
    private SegmentViewControllerClickListener clickListener;

    private LinearLayout firstLayout;
    private LinearLayout secondlayout;
    private LinearLayout thirdLayout;
    private LinearLayout forthLayout;
    private LinearLayout fifthLayout;

    private TextView firstText;
    private TextView secondTxt;
    private TextView thirdTxt;
    private TextView forthTxt;
    private TextView fifthTxt;

    private List<LinearLayout> layouts = null;
    private List<TextView> txts = null;

    /**
     * Index of the selected item, returned by getSelected; it starts at 0 to match
     * setFirstEnabled.
     */
    private int pressedState = 0;

    public SegmentViewController(Context context) {
        super(context);

        layouts = new ArrayList<LinearLayout>();
        txts = new ArrayList<TextView>();
        initView(context);
    }

    public void setOnClick(SegmentViewControllerClickListener listener){
        clickListener = listener;
    }

    private void initView(Context context){
        this.context = context;

        LayoutInflater.from(context).inflate(R.layout.segment_view_bar, this, true);

        firstLayout = (LinearLayout) findViewById(R.id.first_item);
        secondlayout = (LinearLayout) findViewById(R.id.second_item);
        thirdLayout = (LinearLayout) findViewById(R.id.third_item);
        forthLayout = (LinearLayout) findViewById(R.id.forth_item);
        fifthLayout = (LinearLayout) findViewById(R.id.fifth_item);

        firstText = (TextView) findViewById(R.id.first_txt);
        secondTxt = (TextView) findViewById(R.id.second_txt);
        thirdTxt = (TextView) findViewById(R.id.third_txt);
        forthTxt = (TextView) findViewById(R.id.forth_txt);
        fifthTxt = (TextView) findViewById(R.id.fifth_txt);

        layouts.add(firstLayout);
        layouts.add(secondlayout);
        layouts.add(thirdLayout);
        layouts.add(forthLayout);
        layouts.add(fifthLayout);

        txts.add(firstText);
        txts.add(secondTxt);
        txts.add(thirdTxt);
        txts.add(forthTxt);
        txts.add(fifthTxt);

        // Each listener keeps its own index, so one click handler class serves all five items.
        for (int position = 0; position < layouts.size(); position++){

            layouts.get(position).setOnClickListener(new BtnClick(position));

        }

        setFirstEnabled();
    }

    /**
     * Unlike View.setEnabled(boolean), this disables every item and label. pressedState is
     * unchanged, and disabled items receive no clicks until setSelect enables them again.
     */
    public void setEnabled(){
        for (int count = 0; count < layouts.size();count++){
            //全部设置为按下状态
            layouts.get(count).setEnabled(false);
            txts.get(count).setEnabled(false);
        }
    }

    private class BtnClick implements View.OnClickListener{
        private int position = 0;
        public BtnClick(int position){
            this.position = position;
        }
        @Override
        public void onClick(View v) {
            // Clicking the item that is already selected runs the same loop and notifies the
            // listener again.
            for (int count = 0; count < layouts.size();count++){
                if (count == position){
                    //设置点击后为按下状态
                    layouts.get(count).setEnabled(false);
                    txts.get(count).setEnabled(false);

                }else{
                    layouts.get(count).setEnabled(true);
                    txts.get(count).setEnabled(true);
                }
            }

            pressedState = position;

            // The listener is optional; the selection still changes when none is set.
            if (clickListener != null){
                clickListener.SegmentControllerClick(position);
            }
        }

    }

    private int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to nearest; for example, 255dp at density 2.0
        // gives 510.5 and then 510.
        return (int) (dpValue * scale + 0.5f);
    }

    private int px2dip(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Inverse of dip2px with the same rounding; for example, 102px at density 2.0 gives 51.5
        // and then 51.
        return (int) (pxValue / scale + 0.5f);
    }

    private void setFirstEnabled(){
        for (LinearLayout v: layouts){

            // Each item's width is 255dp in pixels divided by 5, 102px each at density 2.0, and
            // the inflated height is kept. This relies on each child already having layout params
            // after inflation.
            v.setLayoutParams(new LayoutParams(dip2px(context, 255)/layouts.size(), v.getLayoutParams().height));
        }

        layouts.get(0).setEnabled(false);
        txts.get(0).setEnabled(false);
    }

    public void setSelect(int index){

        // An index outside 0–4 enables every item and is still stored in pressedState.
        for (int count = 0; count < layouts.size();count++){
            if (count == index){
                //选中项设置为按下状态
                layouts.get(count).setEnabled(false);
                txts.get(count).setEnabled(false);

            }else{
                layouts.get(count).setEnabled(true);
                txts.get(count).setEnabled(true);
            }
        }

        pressedState = index;
    }

    public int getSelected(){
        return pressedState;
    }
}

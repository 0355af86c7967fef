/*
 * Base for popups: holds the context, the anchor view and a PopupWindow that a subclass must
 * assign before any other method runs, since each of them dereferences pop. The three show methods
 * differ only in placement: centered horizontally, at the bottom, or dropped below the anchor.
 */
package com.kevin.rgblamp.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;

import com.kevin.rgblamp.R;

public class PopView {
	public Context context=null;
	public PopupWindow pop=null;
	public View popParent=null;
	
	public PopView(Context context, View popParent) {
		super();
		this.context = context;
		this.popParent = popParent;
	}

	public void dismiss(){
		pop.dismiss();
	}
	
	public void setPopView(){
    	pop.setAnimationStyle(R.style.pop_anim_style);
    	BitmapDrawable bgDrawable=new BitmapDrawable(); 
    	bgDrawable.setColorFilter(Color.LTGRAY, PorterDuff.Mode.SCREEN);
    	pop.setBackgroundDrawable(new BitmapDrawable());
    	pop.showAtLocation(popParent,Gravity.CENTER_HORIZONTAL, 0, 0);
    	pop.setOutsideTouchable(false);
	}
	
	/**
	 * Combines the bottom edge with horizontal centering, relative to the window that holds
	 * popParent.
	 */
	public void setPopDownView(){
    	pop.setAnimationStyle(R.style.pop_anim_style);
    	pop.setBackgroundDrawable(new BitmapDrawable());
    	pop.showAtLocation(popParent,Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    	pop.setOutsideTouchable(false);
	}
	
	/**
	 * showAsDropDown places the popup's top-left corner under the anchor's bottom-left corner,
	 * with zero offsets.
	 */
	public void setDropDown(){
    	pop.setAnimationStyle(R.style.pop_anim_style);
    	pop.setBackgroundDrawable(new BitmapDrawable());
    	pop.showAsDropDown(popParent, 0,0);
    	pop.setOutsideTouchable(false);
	}
}

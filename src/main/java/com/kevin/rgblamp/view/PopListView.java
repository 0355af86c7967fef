/*
 * Builds and immediately shows a bottom-anchored popup holding a list of devices, and relays item
 * taps, dismissal and the show event to one PopListViewItemClick callback. The constructor stores
 * the listener before initView so that the show callback can reach it. The list stays hidden until
 * addBluetoothDevice appends the first entry and refreshes the adapter.
 */
package com.kevin.rgblamp.view;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.kevin.rgblamp.R;
import com.kevin.rgblamp.adapter.BAdapter;
import com.kevin.rgblamp.params.BaseDevice;
import com.kevin.rgblamp.tools.Tools;

import java.util.ArrayList;

public class PopListView extends PopView implements AdapterView.OnItemClickListener, PopupWindow.OnDismissListener{

	/**
	 * Callbacks fired by the popup; with a null listener, all three are skipped.
	 */
	public interface PopListViewItemClick{
		public void onPopListViewItemClick(int position);
		public void onPopListViewDismiss();
		public void onPopListViewShow();
	}
	
	private Context context=null;
	private BAdapter adapter;
	private ListView listView=null;
	private ArrayList<BaseDevice> array=null;
	private PopListViewItemClick listener=null;

	public PopListView(Context context, View popParent,PopListViewItemClick listener) {
		super(context, popParent);
		array=new ArrayList<BaseDevice>();
		this.context=context;
		setListener(listener);
		initView();
	}
	
	public void setListener(PopListViewItemClick listener) {
		this.listener = listener;
	}
	
	/**
	 * The first call reveals the list; each call appends the device and asks the adapter to
	 * refresh its rows.
	 */
	public void addBluetoothDevice(BaseDevice bean) {
		listView.setVisibility(View.VISIBLE);
		array.add(bean);
		adapter.notifyDataSetChanged();
	}

	@SuppressWarnings("deprecation")
	private void initView(){
		LayoutInflater inflater =((Activity) context).getLayoutInflater(); 
		View popView=inflater.from(context).inflate(R.layout.pop_list_view, null);
		adapter=new BAdapter(context, array);
        listView = (ListView)popView.findViewById(R.id.list);  
        listView.setCacheColorHint(0);
        listView.setSelector(R.color.clear);
        listView.setOnItemClickListener(this); 
        listView.setAdapter(adapter);
        listView.setVisibility(View.GONE);
        // Full width and three fifths of the screen height, divided before multiplying: 1920
        // pixels gives 1920/5 = 384, times 3 = 1152. The final true makes the popup focusable.
        pop=new PopupWindow(popView, LayoutParams.FILL_PARENT,Tools.getDisplayMetrics(context).heightPixels/5*3,true);
        pop.setOnDismissListener(this);
        setPopDownView();
        if(listener != null){
        	listener.onPopListViewShow();
        }
	}
	/**
	 * position is the row index in the adapter, passed through unchanged.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if(listener != null){
			listener.onPopListViewItemClick(position);
		}
		
	}
	@Override
	public void onDismiss() {
		if(listener != null){
			listener.onPopListViewDismiss();
		}
		
	}
}

/*
 * Feeds a list view with rows built from a list of BaseDevice entries. Each row shows the device
 * address, its name or a blank, and a signal icon picked from the entry's rssi. Rows are inflated
 * once and then reused through a holder stored as the view's tag, so the three lookups by id run
 * only when a new row is created.
 */
package com.kevin.rgblamp.adapter;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.kevin.rgblamp.R;
import com.kevin.rgblamp.params.BaseDevice;

import java.util.ArrayList;

public class BAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Held by reference, so entries the caller adds to this list appear after the list view
	 * refreshes, and getCount reads its current size.
	 */
	ArrayList<BaseDevice> arraySource;
	private LayoutInflater factory;

	public BAdapter(Context context, ArrayList<BaseDevice> arraySource) {
		super();
		this.context = context;
		this.arraySource = arraySource;
		factory = LayoutInflater.from(this.context);
	}

	@Override
	public int getCount() {
		return arraySource.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		DeviceItem item;
		if (convertView == null) {
			convertView = factory.inflate(R.layout.listitem_device, null);
			item = new DeviceItem();
			item.deviceRssi = (ImageView) convertView
					.findViewById(R.id.device_Rssi);
			item.deviceAddress = (TextView) convertView
					.findViewById(R.id.device_address);
			item.deviceName = (TextView) convertView
					.findViewById(R.id.device_name);
			// The holder travels with the recycled view, so the else branch gets the same widgets
			// back by casting the tag.
			convertView.setTag(item);
		} else {
			item = (DeviceItem) convertView.getTag();
		}

		BluetoothDevice device = arraySource.get(position).device;
		item.deviceAddress.setText(device.getAddress());
		if (device.getName() != null) {
			item.deviceName.setText(device.getName());
		} else {
			item.deviceName.setText("");
		}
		// rssi is negated so the bands below use positive numbers. For example, rssi -70 gives 70,
		// which falls in 65–74 and shows gezi_4. A positive rssi gives a negative value and lands
		// in gezi_0.
		int rssiValue = -arraySource.get(position).rssi;
		if (0 <= rssiValue && rssiValue < 65) {// 5格
			item.deviceRssi.setBackgroundResource(R.drawable.gezi_5);
		} else if (65 <= rssiValue && rssiValue < 75) {// 4格
			item.deviceRssi.setBackgroundResource(R.drawable.gezi_4);
		} else if (75 <= rssiValue && rssiValue < 80) {// 3格
			item.deviceRssi.setBackgroundResource(R.drawable.gezi_3);
		} else if (80 <= rssiValue && rssiValue < 85) {// 2格
			item.deviceRssi.setBackgroundResource(R.drawable.gezi_2);
		} else if (85 <= rssiValue && rssiValue < 90) {// 1格
			item.deviceRssi.setBackgroundResource(R.drawable.gezi_1);
		} else {// 0格
			item.deviceRssi.setBackgroundResource(R.drawable.gezi_0);
		}

		return convertView;
	}

	/**
	 * Caches one row's three child views.
	 */
	private class DeviceItem {
		TextView deviceName;
		TextView deviceAddress;
		ImageView deviceRssi;
	}
}

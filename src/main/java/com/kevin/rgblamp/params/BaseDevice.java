/*
 * Pairs a scanned BluetoothDevice with its signal strength for the device list.
 */
package com.kevin.rgblamp.params;

import android.bluetooth.BluetoothDevice;

public class BaseDevice {
	
	public BluetoothDevice device;
	public int rssi;
	
	public BaseDevice(){
		
	}
}

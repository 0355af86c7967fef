/*
 * Abstract base for one BLE peripheral: construction registers a broadcast receiver and binds to
 * BLEService, and the device is handed to the service once the binding arrives. Reads, writes,
 * notification changes, connect and disconnect are forwarded to the service for this device.
 * Results come back as broadcasts whose action selects the work: a connect sets the connected
 * flag, a disconnect asks for a reconnect, discovery calls the subclass's
 * discoverCharacteristicsFromService and reads RSSI, and data goes to actionDataAvailable.
 * Subclasses also get a time-stamp helper and checksum-masking helpers for building payloads.
 */
package com.kevin.rgblamp.params;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import com.kevin.rgblamp.R;
import com.kevin.rgblamp.app.App;
import com.kevin.rgblamp.service.BLEService;
import com.kevin.rgblamp.tools.Tools;
import com.kevin.rgblamp.view.ToastUntil;

import java.util.Calendar;
import java.util.List;

@SuppressLint("NewApi")
public abstract class BLEDevice {

	protected Context context = null;
	public String deviceName = null;
	public String deviceMac = null;
	protected BLEService bleService = null;
	public BluetoothDevice device = null;
	/**
	 * Must be set before broadcasts arrive, since the receiver calls it for every RSSI intent and
	 * for every other intent that passes the data-bytes check.
	 */
	public BLEBroadcastReceiver delegate = null;
	protected boolean isConnectState = false;

	// 当添加ble代理的控制器的时候，调用此方法
	public void setBLEBroadcastDelegate(BLEBroadcastReceiver delegate) {
		this.delegate = delegate;
	}

	public BLEDevice(Context context, BluetoothDevice device) {
		this.device = device;
		this.deviceName = this.device.getName();
		this.deviceMac = this.device.getAddress();
		this.context = context;
		// Registered before the bind request, so it is already listening when the bound service
		// starts broadcasting.
		registerReceiver();
		// serviceIntent has no initializer and is still null here, so every instance binds once
		// and holds its own binding.
		if (this.serviceIntent == null) {
			serviceIntent = new Intent(this.context, BLEService.class);
			this.context.bindService(serviceIntent, serviceConnection,
					Context.BIND_AUTO_CREATE);
			Log.d(App.TAG, "55 66666666666666666666666");
		}
	}

	// 每个ble设备同时拥有一个service，没有必要多搞
	private ServiceConnection serviceConnection = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {
			bleService = null;
			Log.w(App.TAG, "bbbbbbbbbbb gatt is onServiceDisconnected");
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// Until this runs, bleService is null. readValue, writeValue and
			// setCharacteristicNotification skip while it is null, but connect, onlyDisconected
			// and getBLEGattServices use it directly and must wait for the binding.
			bleService = ((BLEService.LocalBinder) service).getService();
			bleService.initBluetoothDevice(device);
			Log.w(App.TAG, "bbbbbbbbbbb gatt is init");
		}
	};

	public void readValue(BluetoothGattCharacteristic gattCharacteristic) {
		if (bleService != null && device != null) {
			if (gattCharacteristic == null) {
				Log.w(App.TAG, "55555555555 readValue characteristic is null");
				return;
			}
			bleService.readValue(device, gattCharacteristic);
		}
	}

	public void writeValue(BluetoothGattCharacteristic gattCharacteristic) {
		if (bleService != null && device != null) {
			if (gattCharacteristic == null) {
				Log.w(App.TAG, "55555555555 writeValue characteristic is null");
				return;
			}
			Log.d(App.TAG, "BLEDevice write  : "+gattCharacteristic.getUuid().toString());
			bleService.writeValue(device, gattCharacteristic);
		}
	}

	public void setCharacteristicNotification(
			BluetoothGattCharacteristic gattCharacteristic, boolean enable) {
		if (bleService != null && device != null) {
			if (gattCharacteristic == null) {
				Log.w(App.TAG, "55555555555 Notification characteristic is null");
				return;
			}
			bleService.setCharacteristicNotification(device,
					gattCharacteristic, enable);
		} else {
			Log.w(App.TAG, "8888888 Notification bleservice is null");
		}
	}

	/**
	 * A call made before the binding arrives leaves the receiver registered and the service bound;
	 * a second call does nothing because bleService is then null.
	 */
	public void disconnectedDevice() {
		if (bleService != null) {
			bleService.disconnect(device);
			if (gattUpdateRecevice != null) {
				context.unregisterReceiver(gattUpdateRecevice);
			}
			context.unbindService(serviceConnection);
			bleService = null;
		}
	}

	public void onlyDisconected() {
		bleService.disconnect(device);
	}

	/**
	 * Unregisters and unbinds without asking the service to disconnect and without clearing
	 * bleService. It is an alternative to disconnectedDevice, not a follow-up, because both
	 * unregister and unbind.
	 */
	public void closeDevice() {
		ungisterReceiver();
		context.unbindService(serviceConnection);
	}

	public boolean connect() {
		return bleService.connect(device);
	}

	public List<BluetoothGattService> getBLEGattServices() {
		return bleService.getSupportedGattServices(device);
	}

	protected abstract void discoverCharacteristicsFromService();

	protected abstract void actionDataAvailable(String uuid, Intent intent);

	protected abstract void initData(Intent intent);
	
	// 提供了一个方法可以设置广播器
	public interface BLEBroadcastReceiver {
		public void onReceive(Context context, Intent intent, String address, String UUID);
		public void onReceiverRssi(int rssi);
	}

	private BroadcastReceiver gattUpdateRecevice = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			// RSSI results are marked by the rssiBoo extra rather than by action, so they are
			// checked first, and the subclass hook runs before the delegate.
			boolean getRssi = intent.getBooleanExtra("rssiBoo", false);

			if (getRssi) {
				int rssi = intent.getIntExtra("rssi", 0);
				onReceiverRssi(rssi);
				delegate.onReceiverRssi(rssi);
			} else {
				String intentUUID = intent
						.getStringExtra("com.kevin.service.characteristic");
				if ("com.kevin.service.ACTION_GATT_CONNECTED".equals(intent.getAction())) {
					Log.d(App.TAG, " connect is succed");
					ToastUntil.makeText(context, R.string.connectSuccess,
							Toast.LENGTH_LONG);
					// A successful connect resets the disconnect counter.
					countDisconted = 0;
					isConnectState = true;
				} else if ("com.kevin.service.ACTION_GATT_DISCONNECTED".equals(intent
						.getAction())) {
					// Ten disconnects in a row raise the counter from 0 to 10 silently; the
					// eleventh and every later one shows the failure toast. A reconnect is
					// requested after every disconnect.
					if (countDisconted < 10) {
						countDisconted++;
					} else {
						ToastUntil.makeText(context, R.string.connectFailed,
								Toast.LENGTH_LONG);
					}
					isConnectState = false;
					bleService.connect(device);
				} else if ("com.kevin.service.ACTION_GATT_SERVICES_DISCOVERED"
						.equals(intent.getAction())) {
					// 查询规定的 UUID
					discoverCharacteristicsFromService();
					// 读取蓝牙信号量
					bleService.readRSSIValue(device);
				} else if ("com.kevin.service.ACTION_DATA_AVAILABLE".equals(intent
						.getAction())) {
					byte[] bytes = intent
							.getByteArrayExtra("com.kevin.service.EXTRA_DATA");
					// A data broadcast without the byte extra is reported and dropped before the
					// subclass and the delegate see it.
					if (bytes == null) {
						ToastUntil.makeText(context, "ble设备无数据返回",
								Toast.LENGTH_LONG);
						return;
					}
					actionDataAvailable(intentUUID, intent);
				}
				// Actions not matched above, such as the connecting action the filter admits,
				// reach the delegate without local handling, tagged with this instance's device
				// address.
				delegate.onReceive(context, intent, device.getAddress(),
						intentUUID);
			}
		}
	};

	Intent serviceIntent;

	private int countDisconted = 0;

	public boolean getConnectedState() {
		return isConnectState;
	}

	/**
	 * Protected so a subclass can change the accepted actions; registerReceiver builds a fresh
	 * filter on each call.
	 */
	protected IntentFilter bleIntentFilter() {
		final IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.kevin.service.ACTION_GATT_CONNECTED");
		intentFilter.addAction("com.kevin.service.ACTION_GATT_DISCONNECTED");
		intentFilter.addAction("com.kevin.service.ACTION_GATT_SERVICES_DISCOVERED");
		intentFilter.addAction("com.kevin.service.ACTION_DATA_AVAILABLE");
		intentFilter.addAction("com.kevin.service.RSSI");
		intentFilter.addAction("com.kevin.service.ACTION_GATT_CONNECTING");
		return intentFilter;
	}

	public void registerReceiver() {
		if (gattUpdateRecevice != null) {
			context.registerReceiver(gattUpdateRecevice, bleIntentFilter());
		}
	}

	public void ungisterReceiver() {
		context.unregisterReceiver(gattUpdateRecevice);
	}

	/**
	 * Empty hook called before the delegate for each RSSI broadcast; subclasses override it to
	 * react to signal strength.
	 */
	public void onReceiverRssi(int rssi) {

	}

	/**
	 * Packs the current local time into 7 bytes: the year low byte first, then the high byte, then
	 * month counted from 1, day, hour (0–23), minute and second. For example, a year value of
	 * 0x0123 gives 0x23 then 0x01.
	 */
	protected byte[] getSystemTime() {
		byte[] cal = new byte[7];
		Calendar c = Calendar.getInstance();
		cal[0] = (byte) (c.get(Calendar.YEAR) & 0xff);
		cal[1] = (byte) ((c.get(Calendar.YEAR) >> 8) & 0xff);
		// Calendar months run 0–11, so 1 is added; + binds tighter than &, so the mask applies to
		// the sum.
		cal[2] = (byte) (c.get(Calendar.MONTH) + 1 & 0xff);
		cal[3] = (byte) (c.get(Calendar.DATE) & 0xff);
		cal[4] = (byte) (c.get(Calendar.HOUR_OF_DAY) & 0xff);
		cal[5] = (byte) (c.get(Calendar.MINUTE) & 0xff);
		cal[6] = (byte) (c.get(Calendar.SECOND) & 0xff);
		Log.d(App.TAG, "33333333   "+Tools.byte2Hex(cal));
		
		return cal;
	}

	// 数组加密,arrayLengh = 原始数组的长度
	protected void arrayCrcEncode(int arrayLengh, byte[] arrayEncode, byte[] arrayDecode) {
		// Stores the checksum of the plain bytes in arrayEncode[0] and each plain byte XORed with
		// it in the next slots, so plain {a, b} becomes {c, a^c, b^c}. arrayEncode needs
		// arrayLengh + 1 slots, and arrayLengh must stay at most 127 because the loop index is a
		// byte.
		byte crcChecksum = CRC_Checksum(arrayLengh, arrayDecode);
		arrayEncode[0] = crcChecksum;
		for (byte idx = 0; idx < arrayLengh; idx++) {
			arrayEncode[idx + 1] = (byte) (arrayDecode[idx] ^ crcChecksum);
		}
		
	}
	
	// 解密数组
	protected boolean arrayCrcDecode(int arrayLengh, byte[] arrayEncode, byte[] arrayDecode) {
		// Undoes the XOR with the stored byte at arrayEncode[0], then recomputes the checksum over
		// the recovered bytes; true means it equals that stored byte.
		for (int idx = 0; idx < arrayLengh; idx++) {
			arrayDecode[idx] = (byte) (arrayEncode[0] ^ arrayEncode[idx + 1]);
		}
		byte crcChecksum = CRC_Checksum(arrayLengh, arrayDecode);
		if(crcChecksum == arrayEncode[0]){
			return true;
		}else {
			return false;
		}
	}
	
	//这个校验码 的生成函数
	private byte CRC_Checksum(int arrayLengh,byte [] array)
	{
		final byte[] crcPassword = { 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
				0x00 };
		
		byte CRC_Checkout = 0 ;

        byte CRC_Temp = 0;
        
        // For each input byte, the 8 bits are tested from lowest to highest, and the table entry
        // at each set bit's position is XORed into the result. The arithmetic shift only fills
        // bits above the eight that are tested, so sign extension does not change which entries
        // are used.
        for(int i = 0; i< arrayLengh; i++)
        {
        	CRC_Temp = array[i];
        	for(int j=0; j<8;j++)
	        {
	        	if ((CRC_Temp & 0x01)==0x01)	
	        	{
	        		CRC_Checkout = (byte) (crcPassword[j] ^ CRC_Checkout);
	        	}
        		CRC_Temp = (byte) (CRC_Temp>>1);
	        }
        }

        return CRC_Checkout;
	}
}

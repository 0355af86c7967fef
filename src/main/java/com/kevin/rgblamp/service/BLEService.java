/*
 * Keeps at most one GATT link per lamp, keyed by the lamp's address, and turns what happens on
 * those links into com.kevin.service.* broadcasts. A client binds, calls connect for a lamp, and
 * then reads, writes, enables notifications or reads RSSI through the other methods, which look
 * the link up by the same address. Every link shares gattCallback, which first broadcasts connect
 * and disconnect, then starts service discovery and reports it, and then forwards read or notified
 * values with their characteristic UUID. Methods other than connect and getSupportedGattServices
 * expect connect to have run for that address first; otherwise the map lookup gives null and the
 * call throws.
 */
package com.kevin.rgblamp.service;

import android.annotation.SuppressLint;
import android.app.Service;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.kevin.rgblamp.app.App;

import java.util.HashMap;
import java.util.List;
import java.util.UUID;

/**
 * Keeps one GATT link per lamp and broadcasts what happens on it as the com.kevin.service.*
 * actions that BLEDevice listens for.
 */
@SuppressLint("NewApi")
public class BLEService extends Service {

	// 通知开关的描述符 (Client Characteristic Configuration)
	private static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

	/**
	 * Handed out by onBind, so a client bound in the same process can reach this service through
	 * getService.
	 */
	private final IBinder binder = new LocalBinder();
	/**
	 * Each address maps to its latest link; connect replaces the entry, and disconnect leaves it
	 * in place until the next connect closes it.
	 */
	private final HashMap<String, BluetoothGatt> gatts = new HashMap<String, BluetoothGatt>();

	public class LocalBinder extends Binder {
		public BLEService getService() {
			return BLEService.this;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	/**
	 * Same as connect, with its result dropped.
	 */
	public void initBluetoothDevice(BluetoothDevice device) {
		connect(device);
	}

	public boolean connect(BluetoothDevice device) {
		// A link that dropped is closed and a new one opened.
		BluetoothGatt gatt = gatts.remove(device.getAddress());
		if (gatt != null) {
			gatt.close();
		}
		sendBroadcast(new Intent("com.kevin.service.ACTION_GATT_CONNECTING"));
		// The broadcasts carry no address, so their receivers cannot tell which lamp they came
		// from.
		gatts.put(device.getAddress(), device.connectGatt(this, false, gattCallback));
		// Gives true whatever connectGatt returned.
		return true;
	}

	public void disconnect(BluetoothDevice device) {
		gatts.get(device.getAddress()).disconnect();
	}

	public void readValue(BluetoothDevice device, BluetoothGattCharacteristic characteristic) {
		gatts.get(device.getAddress()).readCharacteristic(characteristic);
	}

	public void writeValue(BluetoothDevice device, BluetoothGattCharacteristic characteristic) {
		gatts.get(device.getAddress()).writeCharacteristic(characteristic);
	}

	public void setCharacteristicNotification(BluetoothDevice device,
			BluetoothGattCharacteristic characteristic, boolean enable) {
		BluetoothGatt gatt = gatts.get(device.getAddress());
		// This only turns notifications on locally; the descriptor write below is what asks the
		// lamp itself to send them.
		gatt.setCharacteristicNotification(characteristic, enable);
		BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CLIENT_CONFIG);
		// A characteristic without the configuration descriptor is switched locally and nothing is
		// written.
		if (descriptor != null) {
			descriptor.setValue(enable ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
					: BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
			gatt.writeDescriptor(descriptor);
		}
	}

	public List<BluetoothGattService> getSupportedGattServices(BluetoothDevice device) {
		BluetoothGatt gatt = gatts.get(device.getAddress());
		// Null when this address was never connected.
		return gatt == null ? null : gatt.getServices();
	}

	public void readRSSIValue(BluetoothDevice device) {
		gatts.get(device.getAddress()).readRemoteRssi();
	}

	private void broadcastData(BluetoothGattCharacteristic characteristic) {
		Intent intent = new Intent("com.kevin.service.ACTION_DATA_AVAILABLE");
		// Receivers match on the UUID string, for example "0000ffbe-0000-1000-8000-00805f9b34fb",
		// and read the raw bytes from EXTRA_DATA.
		intent.putExtra("com.kevin.service.characteristic", characteristic.getUuid().toString());
		intent.putExtra("com.kevin.service.EXTRA_DATA", characteristic.getValue());
		sendBroadcast(intent);
	}

	private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
			Log.d(App.TAG, "BLEService connection state " + newState + " status " + status);
			if (newState == BluetoothProfile.STATE_CONNECTED) {
				sendBroadcast(new Intent("com.kevin.service.ACTION_GATT_CONNECTED"));
				// Discovery starts only after the connected broadcast, so listeners hear CONNECTED
				// before SERVICES_DISCOVERED.
				gatt.discoverServices();
			} else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
				// States in between, such as connecting, are only logged.
				sendBroadcast(new Intent("com.kevin.service.ACTION_GATT_DISCONNECTED"));
			}
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			// A failed discovery sends no broadcast at all.
			if (status == BluetoothGatt.GATT_SUCCESS) {
				sendBroadcast(new Intent("com.kevin.service.ACTION_GATT_SERVICES_DISCOVERED"));
			}
		}

		@Override
		public void onCharacteristicRead(BluetoothGatt gatt,
				BluetoothGattCharacteristic characteristic, int status) {
			if (status == BluetoothGatt.GATT_SUCCESS) {
				broadcastData(characteristic);
			}
		}

		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt,
				BluetoothGattCharacteristic characteristic) {
			// Notified values carry no status and are always forwarded.
			broadcastData(characteristic);
		}

		@Override
		public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
			// The status is not checked, so a failed read is broadcast too, with rssiBoo always
			// true.
			Intent intent = new Intent("com.kevin.service.RSSI");
			intent.putExtra("rssiBoo", true);
			intent.putExtra("rssi", rssi);
			sendBroadcast(intent);
		}
	};
}

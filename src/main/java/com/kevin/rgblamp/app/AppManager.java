/*
 * Wraps the device's Bluetooth LE adapter: it checks LE support at construction, asks the user to
 * turn Bluetooth on, and runs timed LE scans. Scan results are posted to the handler's thread and
 * filtered by two fixed advertisement bytes and by duplicates. Matches are stored in a list that
 * each new scan replaces and are passed to a ManageListener, which is also told when a scan starts
 * and stops. The activity that asked to enable Bluetooth is kept so that onRequestResult can
 * finish it if the user declines.
 */
package com.kevin.rgblamp.app;

import android.annotation.TargetApi;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothAdapter.LeScanCallback;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.widget.Toast;

import com.kevin.rgblamp.params.BLEDevice;

import java.util.ArrayList;

@TargetApi(18)
public class AppManager {

	public static final String TAG = "kevin";
	public static final int REQUEST_CODE = 1;
	/**
	 * In milliseconds; only the no-argument scan uses it.
	 */
	private static int SCAN_TIME = 10*1000;
	private Context context = null;
	/**
	 * Static, so the adapter set by the most recently constructed manager is shared. It stays null
	 * when LE is missing, so the scan and enable methods must not be called then.
	 */
	public static BluetoothAdapter bleAdapter = null;
	private int rssiRange = 85;
	/**
	 * Bound to the Looper of the thread that constructs the manager; timed stops and scan results
	 * run there.
	 */
	private Handler handler = null;
	private boolean isScanning = false;
	private ManageListener listener = null;
	private ArrayList<BluetoothDevice> scanBlueDeviceArray = new ArrayList<BluetoothDevice>();
	public BLEDevice bleDevice = null;
	private Activity requestActivity = null;

	@TargetApi(18)
	public AppManager(Context context) {
		handler = new Handler();
		if (!context.getPackageManager().hasSystemFeature(
				PackageManager.FEATURE_BLUETOOTH_LE)) {
			Toast.makeText(context, "不包含蓝牙4.0的标准Jar包", Toast.LENGTH_SHORT)
					.show();
		} else {
			this.context = context;
			BluetoothManager bluetoothManager = (BluetoothManager) this.context
					.getSystemService(Context.BLUETOOTH_SERVICE);
			bleAdapter = bluetoothManager.getAdapter();
			if (bleAdapter == null) {
				Toast.makeText(context, "不支持ble蓝牙4.0", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Returns true when the adapter is on. Otherwise it starts the system enable prompt, remembers
	 * the activity for onRequestResult, and returns false at once without waiting for the user's
	 * answer.
	 */
	public boolean isEdnabled(Activity activity) {
		boolean isEnabled = true;
		if (!bleAdapter.isEnabled()) {
			if (!bleAdapter.isEnabled()) {
				Intent enableBluetoothIntent = new Intent(
						BluetoothAdapter.ACTION_REQUEST_ENABLE);
				requestActivity = activity;
				activity.startActivityForResult(enableBluetoothIntent,
						REQUEST_CODE);
			}
			isEnabled = false;
		} else {
			isEnabled = true;
		}
		return isEnabled;
	}

	public ArrayList<BluetoothDevice> getScanBluetoothDevices() {
		return scanBlueDeviceArray;
	}

	public void onRequestResult(int requestCode, int resultCode, Intent data) {
		// A cancel for this manager's request code closes the remembered activity; an approved
		// request leaves it running.
		if (requestCode == REQUEST_CODE && resultCode == Activity.RESULT_CANCELED) {
			requestActivity.finish();
		}
	}
	
	public void startScanBluetoothDevice() {
		if(scanBlueDeviceArray != null){
			scanBlueDeviceArray = null;
		}
		// Each scan starts from an empty list, so a device seen in an earlier scan is reported
		// again, while a list returned earlier by getScanBluetoothDevices keeps the old results.
		scanBlueDeviceArray = new ArrayList<BluetoothDevice>();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				stopScanBluetoothDevice();
			}
		}, SCAN_TIME);
		isScanning = true;
		bleAdapter.startLeScan(bleScanCallback);
		listener.BLEManageStartScan();
	}
	
	public boolean getScanState(){
		return isScanning;
	}
	public void startScanBluetoothDevice(int time) {
		if(scanBlueDeviceArray != null){
			scanBlueDeviceArray = null;
		}
		scanBlueDeviceArray = new ArrayList<BluetoothDevice>();
		// time is in seconds, e.g. 5 posts a stop after 5000 ms; zero or less posts no stop, so
		// the scan runs until stopScanBluetoothDevice is called.
		if(time > 0){
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					stopScanBluetoothDevice();
				}
			}, time*1000);
		}
		isScanning = true;
		bleAdapter.startLeScan(bleScanCallback);
		if(listener != null){
			listener.BLEManageStartScan();
		}
	}

	public void stopScanBluetoothDevice() {
		// This guard lets a timed stop and a manual stop both run without stopping twice. A stop
		// also drops the scan's pending timed stop, so that it can't end the next scan early.
		if (isScanning) {
			isScanning = false;
			handler.removeCallbacksAndMessages(null);
			bleAdapter.stopLeScan(bleScanCallback);
			if(listener != null){
				listener.BLEManageStopScan();
			}
		}
	}

	private LeScanCallback bleScanCallback = new LeScanCallback() {
		@Override
		public void onLeScan(final BluetoothDevice device, final int rssi,
				final byte[] scanRecord) {
			// Posting makes the filter, the list update and the listener call run on the handler's
			// thread instead of the thread that delivered the result.
			handler.post(new Runnable() {
				@Override
				public void run() {
					//由广播包中的某一段去比较得到我们需要的 =0xff 0xb0 后面蓝牙的参数 
					if((scanRecord[5] &0xff) == 0xB0 && (scanRecord[6] &0xff) == 0xFF
							&& !scanBlueDeviceArray.contains(device)){
						
						// Adding before notifying makes the contains check drop later results for
						// the same device, so the listener gets only the first sighting's rssi in
						// each scan.
						scanBlueDeviceArray.add(device);
						if(listener != null){
							listener.BLEManageListener(device, rssi, scanRecord);
						}
					}
				}
			});
		}
	};

	public void setBLEManagerListener(ManageListener listener) {
		this.listener = listener;
	}

	/**
	 * Set through setBLEManagerListener; BLEManageListener receives each newly matched device with
	 * its rssi and raw advertisement bytes.
	 */
	public interface ManageListener {
		void BLEManageListener(BluetoothDevice device, int rssi,
				byte[] scanRecord);
		void BLEManageStartScan();
		void BLEManageStopScan();
	}
}

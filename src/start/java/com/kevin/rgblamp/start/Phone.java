/*
 * Robolectric's phone as this app needs it, set up before App starts: it has Bluetooth LE with
 * Bluetooth on, and binds BLEService when the app asks. The app itself runs unchanged as App.
 */
package com.kevin.rgblamp.start;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.pm.PackageManager;

import com.kevin.rgblamp.app.App;
import com.kevin.rgblamp.service.BLEService;

import org.robolectric.Robolectric;

public class Phone extends App {

	@Override
	public void onCreate() {
		shadowOf(getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		BLEService service = Robolectric.setupService(BLEService.class);
		shadowOf(this).setComponentNameAndServiceForBindService(new ComponentName(this, BLEService.class),
				service.onBind(null));
		super.onCreate();
	}
}

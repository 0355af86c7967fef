/*
 * Covers the lamp work beyond the main controls: the scan and its device popup, signal bars,
 * connecting and the setup traffic that follows it, reconnecting the saved lamp, lamp reports,
 * retries after a lost link, and LampRGBDevice's commands. Each test reads the Lamp's log of
 * reads, writes and connection events, or its stored values, to see what reached the lamp. Timings
 * are driven with idle, so the delays the app posts are checked in milliseconds.
 */
package com.kevin.rgblamp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.kevin.rgblamp.adapter.BAdapter;
import com.kevin.rgblamp.app.AppManager;
import com.kevin.rgblamp.params.BaseDevice;
import com.kevin.rgblamp.params.LampRGBDevice;
import com.kevin.rgblamp.tools.StartPrefernces;

import lamp.Lamp;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

public class LampJobsTest extends OnThePhone {

	@Test
	public void popupListsLampsFromAScanThatRunsUntilItCloses() {
		launchAndConnect(0);
		click(R.id.bluetoothBtn);
		idle(100);
		// Opening the popup drops the current link before scanning.
		assertEquals(Arrays.asList("disconnected"), lamp.log);
		assertEquals(0, devices().getAdapter().getCount());
		// The lamp is not listed 100 ms in, but it is by 1500 ms.
		idle(1400);
		assertEquals(1, devices().getAdapter().getCount());
		View row = devices().getAdapter().getView(0, null, devices());
		assertEquals(MAC, ((TextView) row.findViewById(R.id.device_address)).getText().toString());
		assertEquals("Lamp", ((TextView) row.findViewById(R.id.device_name)).getText().toString());
		assertEquals(R.drawable.gezi_2, shadowOf(row.findViewById(R.id.device_Rssi).getBackground()).getCreatedFromResId());
		idle(20000);
		assertTrue(app.manager.getScanState());
		popup().dismiss();
		// The scan keeps running while the popup is open and stops when it closes.
		assertFalse(app.manager.getScanState());
	}

	@Test
	public void scanListsOnlyLampAdvertisementsOncePerScan() {
		launch();
		click(R.id.bluetoothBtn);
		idle(1000);
		BluetoothAdapter.LeScanCallback scan = shadowOf(BluetoothAdapter.getDefaultAdapter()).getSingleLeScanCallback();
		byte[] other = { 2, 1, 6, 3, 3, (byte) 0xB0, (byte) 0xFE };
		// This record differs from the lamp's only in its last byte and is not listed.
		scan.onLeScan(BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55"), -50, other);
		byte[] lampRecord = { 2, 1, 6, 3, 3, (byte) 0xB0, (byte) 0xFF };
		BluetoothDevice first = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:66");
		scan.onLeScan(first, -50, lampRecord);
		// The same device reported twice gets one row.
		scan.onLeScan(first, -50, lampRecord);
		idle(0);
		assertEquals(1, devices().getAdapter().getCount());
		// A new scan lists it again.
		popup().dismiss();
		click(R.id.bluetoothBtn);
		idle(1000);
		shadowOf(BluetoothAdapter.getDefaultAdapter()).getSingleLeScanCallback().onLeScan(first, -50, lampRecord);
		idle(0);
		// After a new scan, a device it already listed shows up once more.
		assertEquals(1, devices().getAdapter().getCount());
	}

	@Test
	public void timedScanWithoutAListenerKeepsTheLampAndStopsOnTime() {
		lamp = new Lamp(MAC, "Lamp", -60, LAMP_COLOR, 0);
		AppManager manager = new AppManager(app);
		// Without a listener the found lamp still goes into the list, and the scan is over 2000 ms
		// later.
		manager.startScanBluetoothDevice(2);
		idle(1000);
		assertEquals(MAC, manager.getScanBluetoothDevices().get(0).getAddress());
		idle(1000);
		assertFalse(manager.getScanState());
	}

	@Test
	public void signalBarsFollowRssiBands() {
		launch();
		int[] rssi = { 0, -64, -65, -74, -75, -79, -80, -84, -85, -89, -90, 1 };
		// -64 and above give five bars, -65 to -74 four, -75 to -79 three, -80 to -84 two and -85
		// to -89 one, while -90 and the positive 1 give none.
		int[] bars = { 5, 5, 4, 4, 3, 3, 2, 2, 1, 1, 0, 0 };
		ArrayList<BaseDevice> devices = new ArrayList<BaseDevice>();
		for (int value : rssi) {
			BaseDevice device = new BaseDevice();
			device.device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(MAC);
			device.rssi = value;
			devices.add(device);
		}
		BAdapter adapter = new BAdapter(activity, devices);
		for (int i = 0; i < rssi.length; i++) {
			View row = adapter.getView(i, null, null);
			assertEquals("rssi " + rssi[i], R.drawable.gezi_0 + bars[i],
					shadowOf(row.findViewById(R.id.device_Rssi).getBackground()).getCreatedFromResId());
		}
	}

	@Test
	public void connectingALampSetsItUp() {
		lamp = new Lamp(MAC, "Lamp", -62, LAMP_COLOR, 0);
		launch();
		click(R.id.bluetoothBtn);
		idle(1500);
		devices().performItemClick(null, 0, 0);
		idle(100);
		assertEquals(1, toastsOf(R.string.connectSuccess));
		assertEquals(R.drawable.bt_item_click, backgroundOf(R.id.bluetoothBtn));
		assertEquals(MAC, new StartPrefernces(app).getAddress());
		byte[] year = { (byte) Calendar.getInstance().get(Calendar.YEAR), (byte) (Calendar.getInstance().get(Calendar.YEAR) >> 8) };
		// The year is written low byte first.
		assertTrue(lamp.value("ffb3").startsWith(String.format("%02X %02X", year[0], year[1])));
		assertTrue(lamp.log.containsAll(Arrays.asList("read ffb6", "read ffb7")));
		// fc64 receives ten bytes.
		assertEquals(10, lamp.value("fc64").split(" ").length);
		assertFalse(lamp.log.contains("read ffbd"));
		// The follow-up steps are spaced by about 200 ms: the ffbd read, then notifications on
		// ffbc, then the ffbe read.
		idle(200);
		assertTrue(lamp.log.contains("read ffbd"));
		assertFalse(lamp.isNotifying("ffbc"));
		idle(200);
		assertTrue(lamp.isNotifying("ffbc"));
		assertFalse(lamp.log.contains("read ffbe"));
		idle(200);
		assertTrue(lamp.log.contains("read ffbe"));
		boolean rssiRead = false;
		for (Intent intent : shadowOf(app).getBroadcastIntents()) {
			// The RSSI broadcast carries the -62 that the lamp advertises.
			rssiRead |= "com.kevin.service.RSSI".equals(intent.getAction()) && intent.getIntExtra("rssi", 0) == -62;
		}
		assertTrue(rssiRead);
	}

	@Test
	public void savedLampReconnectsAtLaunch() {
		new StartPrefernces(app).setAddress(MAC);
		Lamp other = new Lamp("C8:FD:19:4A:00:02", "Other", -50, LAMP_COLOR, 0);
		lamp = new Lamp(MAC, "Lamp", -62, LAMP_COLOR, 0);
		launch();
		idle(1000);
		// Only the lamp with the saved MAC gets connected, even though the other one is also
		// advertising.
		assertTrue(lamp.isConnected());
		assertFalse(other.isConnected());
		assertEquals(MAC, app.manager.bleDevice.deviceMac);
		assertEquals(R.drawable.bt_item_click, backgroundOf(R.id.bluetoothBtn));
	}

	@Test
	public void lampReportsColourTheRingAndSelectTheTimer() {
		launchAndConnect(4);
		assertEquals(LAMP_COLOR, ringColor());
		// The report carries 4 hours, which selects segment 3 in the same table as
		// timerReportSelectsItsSegment.
		assertEquals(3, selectedSegment());
		// The report itself sends nothing back.
		assertEquals(0, writes("ffbd").size());
	}

	@Test
	public void timerReportSelectsItsSegment() {
		launchAndConnect(0);
		int[] hours = { 1, 2, 4, 8, 0, 3 };
		// Hour counts that match no segment, 0 and 3 here, select segment 0.
		int[] segment = { 1, 2, 3, 4, 0, 0 };
		for (int i = 0; i < hours.length; i++) {
			Intent report = new Intent("com.kevin.service.ACTION_DATA_AVAILABLE");
			report.putExtra("com.kevin.service.characteristic", "0000ffbe-0000-1000-8000-00805f9b34fb");
			report.putExtra("com.kevin.service.EXTRA_DATA", new byte[] { 1, 0, (byte) hours[i], 1 });
			app.sendBroadcast(report);
			idle(0);
			assertEquals("hours " + hours[i], segment[i], selectedSegment());
		}
	}

	@Test
	public void lostLinkReconnectsAndWarnsAfterTenDrops() {
		launchAndConnect(0);
		lamp.setInRange(false);
		idle(0);
		assertEquals(R.drawable.bt_h, backgroundOf(R.id.bluetoothBtn));
		// The drop and nine refused reconnects: ten in a row, no warning yet.
		idle(9 * Lamp.CONNECT_TIMEOUT_MS);
		assertEquals(9, count("refused"));
		assertEquals(0, toastsOf(R.string.connectFailed));
		// The tenth failure in a row gives the first warning.
		idle(Lamp.CONNECT_TIMEOUT_MS);
		assertEquals(1, toastsOf(R.string.connectFailed));
		idle(Lamp.CONNECT_TIMEOUT_MS);
		// Each further refused attempt adds another warning.
		assertEquals(2, toastsOf(R.string.connectFailed));
		lamp.setInRange(true);
		// Once the lamp is back in range, the next attempt connects and the button shows
		// connected.
		idle(Lamp.CONNECT_TIMEOUT_MS);
		assertTrue(lamp.isConnected());
		assertEquals(R.drawable.bt_item_click, backgroundOf(R.id.bluetoothBtn));
		// A connection starts the count again.
		lamp.setInRange(false);
		idle(Lamp.CONNECT_TIMEOUT_MS);
		assertEquals(3, toastsOf(R.string.connectFailed));
	}

	@Test
	public void lampCommandsReachTheLamp() {
		launchAndConnect(0);
		LampRGBDevice device = (LampRGBDevice) app.manager.bleDevice;
		// The name is sent as ASCII, so "Desk" becomes 44 65 73 6B.
		device.sendLampName("Desk");
		assertEquals("44 65 73 6B", lamp.value("ffb7"));
		device.sendGetLampName();
		device.sendOnOffTime(new byte[] { 1, 7, 0, 22, 30 });
		assertEquals("01 07 00 16 1E", lamp.value("ffb4"));
		device.sendLampTime();
		device.sendGroupID();
		// The log holds every command in the order it was sent, with getters as reads:
		// sendGetLampName reads ffb7, sendLampTime reads ffb3 and sendGroupID reads ffb6.
		assertEquals(Arrays.asList("write ffb7 44 65 73 6B", "read ffb7", "write ffb4 01 07 00 16 1E", "read ffb3",
				"read ffb6"), lamp.log);
	}

	private int count(String entry) {
		// Counts log entries that match exactly.
		int count = 0;
		for (String seen : lamp.log) {
			count += seen.equals(entry) ? 1 : 0;
		}
		return count;
	}
}

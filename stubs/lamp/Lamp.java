/*
 * Stand-in for the RGB lamp, a Bluetooth LE device, built on Robolectric's Bluetooth shadows. It is
 * not the lamp's firmware: it advertises the service ffb0 to every running LE scan, accepts GATT
 * links (and refuses them while out of range), offers ffb3 to ffbe and fc64 readable, writable and
 * notifiable, keeps what the app writes and answers reads with its current state.
 */
package lamp;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class Lamp implements ShadowBluetoothDevice.BluetoothGattConnectionInterceptor {

	private static final String[] CHARACTERISTICS = { "ffb3", "ffb4", "ffb5", "ffb6", "ffb7", "ffb8",
			"ffb9", "ffba", "ffbb", "ffbc", "ffbd", "ffbe", "fc64" };
	private static final long ADVERTISING_INTERVAL_MS = 500;
	/** A connection that the lamp refuses fails after this long, as a phone's GATT timeout does. */
	public static final long CONNECT_TIMEOUT_MS = 30000;
	private static final int GATT_ERROR = 133;
	private static final UUID CLIENT_CONFIG = uuid("2902");

	private final BluetoothDevice device;
	/** What the lamp saw, in order: "connected", "write ffbd D0 00 00 00 00", "read ffbe"... */
	public final List<String> log = new ArrayList<String>();
	private final int rssi;
	private final byte[] scanRecord;
	private final BluetoothGattService service = new BluetoothGattService(uuid("ffb0"),
			BluetoothGattService.SERVICE_TYPE_PRIMARY);
	private final Map<String, byte[]> state = new HashMap<String, byte[]>();
	private final Set<String> notifying = new HashSet<String>();
	private final Handler radio = new Handler(Looper.getMainLooper());
	private BluetoothGatt gatt;
	private boolean inRange = true;

	/** A lamp on the air showing color (ARGB) with its sleep timer at timerHours. */
	public Lamp(String address, String name, int rssi, int color, int timerHours) {
		this.rssi = rssi;
		device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
		shadowOf(device).setName(name);
		shadowOf(device).setGattConnectionInterceptor(this);
		state.put("ffb7", name.getBytes());
		state.put("ffbd", new byte[] { (byte) 0xD0, (byte) Color.red(color), (byte) Color.green(color),
				(byte) Color.blue(color), 0 });
		state.put("ffbe", new byte[] { (byte) (timerHours > 0 ? 1 : 0), 0, (byte) timerHours, 1 });
		for (String id : CHARACTERISTICS) {
			BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(uuid(id),
					BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_WRITE
							| BluetoothGattCharacteristic.PROPERTY_NOTIFY,
					BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
			characteristic.addDescriptor(new BluetoothGattDescriptor(CLIENT_CONFIG,
					BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
			if (!state.containsKey(id)) {
				state.put(id, new byte[1]);
			}
			characteristic.setValue(state.get(id));
			service.addCharacteristic(characteristic);
		}
		// Flags, then the 16-bit service UUID ffb0 (bytes 5 and 6: B0 FF), then the name.
		byte[] head = { 2, 0x01, 0x06, 3, 0x03, (byte) 0xB0, (byte) 0xFF, (byte) (name.length() + 1), 0x09 };
		scanRecord = Arrays.copyOf(head, head.length + name.length());
		System.arraycopy(name.getBytes(), 0, scanRecord, head.length, name.length());
		radio.post(advertising);
	}

	/** The lamp's current state on a characteristic, e.g. "D0 FB A9 1F 00" for ffbd. */
	public String value(String id) {
		return hex(state.get(id));
	}

	public boolean isNotifying(String id) {
		return notifying.contains(id);
	}

	public boolean isConnected() {
		return gatt != null && shadowOf(gatt).isConnected();
	}

	/** Out of range the lamp drops its link and refuses new ones until it is back. */
	public void setInRange(boolean inRange) {
		this.inRange = inRange;
		if (!inRange && isConnected()) {
			shadowOf(gatt).notifyDisconnection(device.getAddress());
		}
	}

	private final Runnable advertising = new Runnable() {
		@Override
		public void run() {
			if (inRange) {
				for (BluetoothAdapter.LeScanCallback scan : new ArrayList<BluetoothAdapter.LeScanCallback>(
						shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks())) {
					scan.onLeScan(device, rssi, scanRecord.clone());
				}
			}
			radio.postDelayed(this, ADVERTISING_INTERVAL_MS);
		}
	};

	@Override
	public void onNewGattConnection(final BluetoothGatt newGatt) {
		final ShadowBluetoothGatt link = shadowOf(newGatt);
		link.setGattCallback(new Relay(link.getGattCallback()));
		link.addDiscoverableService(service);
		link.setRssi(rssi);
		for (BluetoothGattCharacteristic characteristic : service.getCharacteristics()) {
			link.allowCharacteristicNotification(characteristic);
		}
		gatt = newGatt;
		if (inRange) {
			radio.post(new Runnable() {
				@Override
				public void run() {
					link.notifyConnection(device.getAddress());
				}
			});
		} else {
			radio.postDelayed(new Runnable() {
				@Override
				public void run() {
					log.add("refused");
					link.getGattCallback().onConnectionStateChange(newGatt, GATT_ERROR,
							BluetoothProfile.STATE_DISCONNECTED);
				}
			}, CONNECT_TIMEOUT_MS);
		}
	}

	/** Sits between the phone's GATT and the app's callback: what passes is what the lamp gets. */
	private class Relay extends BluetoothGattCallback {
		private final BluetoothGattCallback app;

		Relay(BluetoothGattCallback app) {
			this.app = app;
		}

		/** A change of link reaches the app later, as it does from a phone's Bluetooth stack. */
		@Override
		public void onConnectionStateChange(final BluetoothGatt gatt, final int status, final int newState) {
			radio.post(new Runnable() {
				@Override
				public void run() {
					if (status == 0) {
						log.add(newState == BluetoothProfile.STATE_CONNECTED ? "connected" : "disconnected");
					}
					app.onConnectionStateChange(gatt, status, newState);
				}
			});
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			app.onServicesDiscovered(gatt, status);
		}

		@Override
		public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic,
				int status) {
			String id = id(characteristic.getUuid());
			state.put(id, characteristic.getValue().clone());
			log.add("write " + id + " " + value(id));
			app.onCharacteristicWrite(gatt, characteristic, status);
		}

		@Override
		public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic,
				byte[] value, int status) {
			String id = id(characteristic.getUuid());
			characteristic.setValue(state.get(id).clone());
			log.add("read " + id);
			app.onCharacteristicRead(gatt, characteristic, characteristic.getValue(), status);
		}

		@Override
		public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
			String id = id(descriptor.getCharacteristic().getUuid());
			if (Arrays.equals(descriptor.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)) {
				notifying.add(id);
			} else {
				notifying.remove(id);
			}
			log.add("notify " + id + (notifying.contains(id) ? " on" : " off"));
			app.onDescriptorWrite(gatt, descriptor, status);
		}

		@Override
		public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
			app.onReadRemoteRssi(gatt, rssi, status);
		}
	}

	private static UUID uuid(String id) {
		return UUID.fromString("0000" + id + "-0000-1000-8000-00805f9b34fb");
	}

	private static String id(UUID uuid) {
		return uuid.toString().substring(4, 8);
	}

	private static String hex(byte[] bytes) {
		StringBuilder hex = new StringBuilder();
		for (byte b : bytes) {
			hex.append(String.format(" %02X", b & 0xff));
		}
		return hex.toString().trim();
	}
}

/*
 * Checks the main screen as it is right after launch, and the request to turn Bluetooth on that
 * the Bluetooth button makes while the adapter is off.
 */
package com.kevin.rgblamp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.view.Menu;
import android.view.ViewGroup;

import com.kevin.rgblamp.ImageView.ImageViewLayout;
import com.kevin.rgblamp.ImageView.LampImageView;

import org.junit.Test;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity;

public class MainScreenTest extends OnThePhone {

	@Test
	public void mainScreenShowsEveryControl() {
		launch();
		assertTrue(((ViewGroup) view(R.id.relativeLayout2)).getChildAt(0) instanceof ImageViewLayout);
		LampImageView ring = (LampImageView) ((ViewGroup) view(R.id.relativeLayout22)).getChildAt(0);
		assertEquals(R.drawable.sepan, shadowOf(ring.getBackground()).getCreatedFromResId());
		assertEquals(5, segments().getChildCount());
		// At launch the first timer segment is selected, the bar is full at 255 and the button
		// shows no link.
		assertEquals(0, selectedSegment());
		assertEquals(255, bar().getMax());
		assertEquals(255, bar().getProgress());
		assertEquals(R.drawable.bt_h, backgroundOf(R.id.bluetoothBtn));
		for (int id : new int[] { R.id.onOffBtn, R.id.Btn1, R.id.Btn2, R.id.Btn3, R.id.Btn4, R.id.Btn5, R.id.Btn6 }) {
			assertTrue(view(id).isShown());
		}
		Menu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		assertEquals(app.getString(R.string.action_settings), menu.getItem(0).getTitle());
		// AppManager's scan for the saved lamp runs from the start.
		assertTrue(app.manager.getScanState());
	}

	@Test
	public void decliningBluetoothClosesTheApp() {
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
		launch();
		click(R.id.bluetoothBtn);
		ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
		// With the adapter off, the button asks the user to turn Bluetooth on.
		assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, request.intent.getAction());
		shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, null);
		// Accepting keeps the app open.
		assertFalse(activity.isFinishing());
		// The manager tells whether Bluetooth is on, and asks only while it is off.
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		assertTrue(app.manager.isEdnabled(activity));
		assertNull(shadowOf(activity).getNextStartedActivityForResult());
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
		click(R.id.bluetoothBtn);
		request = shadowOf(activity).getNextStartedActivityForResult();
		shadowOf(activity).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
		// Declining finishes the activity.
		assertTrue(activity.isFinishing());
	}
}

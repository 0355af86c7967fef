/*
 * Base for Robolectric tests that drive MainActivity and check both the screen and what the Lamp
 * received. launchAndConnect creates the Lamp before launching, so its advertising already reaches
 * the app's scan. It then taps the Bluetooth button, lets time pass on the main looper, picks the
 * first device row and closes the popup. The other helpers read UI state through Robolectric
 * shadows and must be called after launch has set activity.
 */
package com.kevin.rgblamp;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.Toast;

import com.kevin.rgblamp.ImageView.LampImageView;
import com.kevin.rgblamp.ImageView.SegmentViewController;
import com.kevin.rgblamp.app.App;

import lamp.Lamp;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The app on Robolectric's phone (Phone, see robolectric.properties) with a lamp stand-in on the air. */
@RunWith(RobolectricTestRunner.class)
public abstract class OnThePhone {

	static final String MAC = "C8:FD:19:4A:00:01";
	static final int LAMP_COLOR = Color.rgb(255, 160, 40);

	App app = (App) RuntimeEnvironment.getApplication();
	Lamp lamp;
	MainActivity activity;

	/** Opens the app as the launcher does. */
	void launch() {
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		activity = (MainActivity) Robolectric.buildActivity(MainActivity.class, intent).setup().get();
	}

	/** Opens the app with a lamp on the air and connects it through the device popup. */
	void launchAndConnect(int timerHours) {
		lamp = new Lamp(MAC, "Lamp", -80, LAMP_COLOR, timerHours);
		launch();
		click(R.id.bluetoothBtn);
		// 1500 ms spans several of the lamp's 500 ms advertising rounds, so the list has row 0
		// before it is clicked.
		idle(1500);
		devices().performItemClick(null, 0, 0);
		idle(1000);
		popup().dismiss();
		// Clearing the log means writes() and later checks see only what the test does after
		// connecting.
		lamp.log.clear();
	}

	static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	void click(int id) {
		activity.findViewById(id).performClick();
		// idle(0) runs the tasks that are already due, so the click's effects are in place when
		// this returns.
		idle(0);
	}

	PopupWindow popup() {
		return shadowOf(app).getLatestPopupWindow();
	}

	ListView devices() {
		return (ListView) popup().getContentView().findViewById(R.id.list);
	}

	/** The values the lamp received on one characteristic, in order. */
	List<String> writes(String id) {
		List<String> values = new ArrayList<String>();
		for (String entry : lamp.log) {
			if (entry.startsWith("write " + id + " ")) {
				// 11 is the length of "write " plus a four-character id and a space, so "write
				// ffbd D0 00 00 00 00" gives "D0 00 00 00 00".
				values.add(entry.substring(11));
			}
		}
		return values;
	}

	int backgroundOf(int id) {
		return shadowOf(activity.findViewById(id).getBackground()).getCreatedFromResId();
	}

	int ringColor() {
		return ((LampImageView) ((ViewGroup) activity.findViewById(R.id.relativeLayout22)).getChildAt(0)).getColor();
	}

	SeekBar bar() {
		return (SeekBar) activity.findViewById(R.id.brightnessSeekBar);
	}

	SegmentViewController segments() {
		return (SegmentViewController) ((ViewGroup) activity.findViewById(R.id.segmentLayout)).getChildAt(0);
	}

	/** The segment the timer bar shows as selected: the disabled one. */
	int selectedSegment() {
		int selected = -1;
		int[] items = { R.id.first_item, R.id.second_item, R.id.third_item, R.id.forth_item, R.id.fifth_item };
		for (int i = 0; i < items.length; i++) {
			if (!activity.findViewById(items[i]).isEnabled()) {
				// Returns -1 if no item is disabled and -2 if more than one is; with items 1 and 3
				// disabled, selected becomes 1 and then -2.
				selected = selected == -1 ? i : -2;
			}
		}
		return selected;
	}

	int toastsOf(int stringId) {
		int count = 0;
		for (Toast toast : shadowOf(app).getShownToasts()) {
			// The shown text is read from the toast shadow's "text" field.
			if (app.getString(stringId).equals(ReflectionHelpers.getField(shadowOf(toast), "text"))) {
				count++;
			}
		}
		return count;
	}

	View view(int id) {
		return activity.findViewById(id);
	}
}

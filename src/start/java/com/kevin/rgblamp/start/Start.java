/*
 * The start: opens the app on Robolectric's phone (Phone) as the launcher does, the application and
 * then the activity that the manifest names, with one lamp stand-in on the air. It prints the main
 * screen, then follows the commands read from standard input (see README) as a user would, printing
 * the toasts and what the lamp receives. It runs through JUnit for Robolectric's sake; it is no test.
 */
package com.kevin.rgblamp.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.kevin.rgblamp.ImageView.LampImageView;
import com.kevin.rgblamp.R;
import com.kevin.rgblamp.app.App;

import lamp.Lamp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class Start {

	/**
	 * A path relative to the working directory; it carries the app's shared preferences over from
	 * one run to the next.
	 */
	private static final File KEPT_PREFS = new File("target/phone/shared_prefs");

	private Application app;
	private Activity activity;
	private Lamp lamp;
	private int toastsSeen;
	private int lampLogSeen;

	@Test
	public void start() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// One lamp that advertises with an RSSI of -62 and the colour (255, 160, 40), which the
		// screen prints as #FFA028.
		lamp = new Lamp("C8:FD:19:4A:00:01", "RGB lamp", -62, Color.rgb(255, 160, 40), 0);
		File prefs = new File(app.getDataDir(), "shared_prefs");
		// Copied in before the launch so that the app starts with the settings that were saved
		// last time.
		copy(KEPT_PREFS, prefs);
		// The launcher intent names the activity that the manifest marks as the start screen.
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		activity = Robolectric.buildActivity(
				Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
		// The options menu is built and filled by hand so that its first title can be printed.
		Menu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		System.out.println("Options menu: " + menu.getItem(0).getTitle());
		screen();
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		// Stops at the end of input, or once a command has made the activity finish.
		for (String line; !activity.isFinishing() && (line = in.readLine()) != null;) {
			System.out.println("> " + line);
			// An empty line splits to a single "" and falls through to the default branch.
			String[] word = line.trim().split("\\s+");
			try {
				command(word);
			} catch (RuntimeException e) {
				System.out.println("  ! " + e);
			}
			// Runs whatever the command posted to the main thread, so news sees its toasts and
			// lamp traffic.
			shadowOf(Looper.getMainLooper()).idle();
			news();
		}
		if (activity.isFinishing()) {
			System.out.println("The app closed.");
		}
		// Saves the settings back, including a lamp MAC that this run stored.
		copy(prefs, KEPT_PREFS);
	}

	private void command(String[] word) throws Exception {
		switch (word[0]) {
		case "click":
			// word[1] is a resource id name such as Btn1; getIdentifier gives 0 for an unknown
			// name, and findViewById then returns null.
			activity.findViewById(app.getResources().getIdentifier(word[1], "id", app.getPackageName()))
					.performClick();
			break;
		case "pick":
			int row = Integer.parseInt(word[1]);
			// The row is passed as both the position and the id.
			deviceList().performItemClick(null, row, row);
			break;
		case "close":
			popup().dismiss();
			break;
		case "touch":
			View wheel = ((ViewGroup) activity.findViewById(R.id.relativeLayout2)).getChildAt(0);
			float x = Float.parseFloat(word[1]);
			float y = Float.parseFloat(word[2]);
			long now = SystemClock.uptimeMillis();
			// A down and an up at the same point and time count as a tap on the colour wheel.
			wheel.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
			wheel.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
			break;
		case "bright":
			SeekBar bar = (SeekBar) activity.findViewById(R.id.brightnessSeekBar);
			// Wrapping setProgress in start and stop tracking calls makes the app treat the change
			// as a user drag.
			SeekBar.OnSeekBarChangeListener user = shadowOf(bar).getOnSeekBarChangeListener();
			user.onStartTrackingTouch(bar);
			bar.setProgress(Integer.parseInt(word[1]));
			user.onStopTrackingTouch(bar);
			break;
		case "wait":
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Long.parseLong(word[1])));
			break;
		case "bluetooth":
			shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(word[1].equals("on"));
			break;
		case "answer":
			// With no pending request this is null, and the NullPointerException that follows is
			// printed by the loop.
			ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
			boolean yes = word[1].equals("yes");
			if (yes) {
				// Bluetooth goes on before the result arrives, so the app finds the adapter
				// enabled when it handles RESULT_OK.
				shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
			}
			shadowOf(activity).receiveResult(request.intent, yes ? Activity.RESULT_OK : Activity.RESULT_CANCELED, null);
			break;
		case "lamp":
			lamp.setInRange(word[1].equals("in"));
			break;
		case "call":
			call(word);
			break;
		case "screen":
			screen();
			break;
		default:
			System.out.println("  ? click, pick, close, touch, bright, wait, bluetooth, answer, lamp, call, screen");
		}
	}

	/** One of LampRGBDevice's public calls on the app's lamp, with text or hex bytes. */
	private void call(String[] word) throws Exception {
		Object device = ((App) app).manager.bleDevice;
		for (Method method : device.getClass().getMethods()) {
			// Takes no parameter when only the name is given and one otherwise, so "call
			// sendLampName Desk" passes "Desk", and any words after it are ignored.
			if (method.getName().equals(word[1]) && method.getParameterCount() == Math.min(word.length - 2, 1)) {
				if (method.getParameterCount() == 0) {
					method.invoke(device);
				} else if (method.getParameterTypes()[0] == String.class) {
					method.invoke(device, word[2]);
				} else {
					byte[] bytes = new byte[word.length - 2];
					for (int i = 0; i < bytes.length; i++) {
						// Each word is read as hex, so "call sendOnOffTime 01 07 00 16 1E" passes
						// {1, 7, 0, 22, 30}.
						bytes[i] = (byte) Integer.parseInt(word[i + 2], 16);
					}
					method.invoke(device, (Object) bytes);
				}
				return;
			}
		}
		System.out.println("  ? no such call");
	}

	private PopupWindow popup() {
		// The newest popup the app has shown, or null if there has been none.
		return shadowOf(app).getLatestPopupWindow();
	}

	private ListView deviceList() {
		return (ListView) popup().getContentView().findViewById(R.id.list);
	}

	private void news() {
		List<Toast> toasts = shadowOf(app).getShownToasts();
		// The counters keep their place between calls, so each toast and each lamp log entry is
		// printed once.
		for (; toastsSeen < toasts.size(); toastsSeen++) {
			System.out.println("  toast: " + ReflectionHelpers.getField(shadowOf(toasts.get(toastsSeen)), "text"));
		}
		for (; lampLogSeen < lamp.log.size(); lampLogSeen++) {
			System.out.println("  lamp: " + lamp.log.get(lampLogSeen));
		}
	}

	/** The phone keeps the app's saved settings (the lamp's MAC) from one start to the next. */
	private static void copy(File from, File to) throws IOException {
		to.mkdirs();
		// A missing source directory makes listFiles return null, and then nothing is copied.
		for (File file : from.listFiles() == null ? new File[0] : from.listFiles()) {
			Files.copy(file.toPath(), new File(to, file.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
	}

	private void screen() {
		print(activity.getWindow().getDecorView().findViewById(android.R.id.content), "");
		if (popup() != null && popup().isShowing()) {
			System.out.println("Device popup:");
			ListView list = deviceList();
			for (int i = 0; i < list.getAdapter().getCount(); i++) {
				print(list.getAdapter().getView(i, null, list), "  " + i + " ");
			}
		}
	}

	private void print(View view, String indent) {
		StringBuilder line = new StringBuilder(indent).append(view.getClass().getSimpleName());
		// Views without an id have NO_ID, which is -1.
		if (view.getId() > 0) {
			line.append(" #").append(app.getResources().getResourceEntryName(view.getId()));
		}
		if (view instanceof TextView) {
			line.append(" \"").append(((TextView) view).getText()).append('"');
		}
		if (view instanceof ProgressBar) {
			line.append(' ').append(((ProgressBar) view).getProgress()).append(" of ")
					.append(((ProgressBar) view).getMax());
		}
		// Only backgrounds loaded from a resource have an id, which is printed as its name.
		if (view.getBackground() != null && shadowOf(view.getBackground()).getCreatedFromResId() > 0) {
			line.append(" [").append(app.getResources().getResourceEntryName(
					shadowOf(view.getBackground()).getCreatedFromResId())).append(']');
		}
		if (view instanceof LampImageView) {
			try {
				// The mask drops alpha, so Color.rgb(255, 160, 40) prints as #FFA028; a
				// NullPointerException from getColor is printed as not coloured yet.
				line.append(String.format(" colour #%06X", ((LampImageView) view).getColor() & 0xffffff));
			} catch (NullPointerException notColouredYet) {
				line.append(" not coloured yet");
			}
		}
		if (!view.isEnabled()) {
			line.append(" (disabled)");
		}
		if (view.getVisibility() != View.VISIBLE) {
			line.append(" (hidden)");
		}
		System.out.println(line);
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				// Each level of children is indented two more spaces.
				print(((ViewGroup) view).getChildAt(i), indent + "  ");
			}
		}
	}
}

/*
 * Drives the main screen's colour wheel, presets, brightness bar, on/off button and timer segments
 * with the lamp connected. It checks the bytes that reach the lamp on characteristics ffbd and
 * ffbe, together with the ring colour, the bar and the selected segment. Two further tests
 * exercise SegmentViewController on its own and the RGB and HSL conversions of ColorTools. Every
 * action ends with idle so that posted work has run before anything is checked.
 */
package com.kevin.rgblamp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.kevin.rgblamp.ImageView.LampImageView;
import com.kevin.rgblamp.ImageView.SegmentViewController;
import com.kevin.rgblamp.tools.ColorTools;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ControlTest extends OnThePhone {

	private ViewGroup wheel() {
		// The wheel is the first child of relativeLayout2; its child 1 is the marker that a touch
		// shows.
		return (ViewGroup) ((ViewGroup) view(R.id.relativeLayout2)).getChildAt(0);
	}

	private void touch(int x, int y) {
		long now = SystemClock.uptimeMillis();
		wheel().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		wheel().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
		// Lets the work posted by the touch run before the test looks at the result.
		idle(0);
	}

	private boolean markerShown() {
		return wheel().getChildAt(1).getVisibility() == View.VISIBLE;
	}

	/** Moves the brightness bar as a user does, and lets go. */
	private void drag(int progress) {
		shadowOf(bar()).getOnSeekBarChangeListener().onStartTrackingTouch(bar());
		bar().setProgress(progress);
		shadowOf(bar()).getOnSeekBarChangeListener().onStopTrackingTouch(bar());
		idle(0);
	}

	@Test
	public void wheelTouchInsideTheCircleSetsTheColour() {
		launchAndConnect(0);
		// The wheel image is 160 px: a touch on the circle's edge is outside.
		touch(0, 80);
		// A rejected touch neither shows the marker nor writes a colour.
		assertFalse(markerShown());
		assertEquals(0, writes("ffbd").size());
		touch(1, 80);
		assertTrue(markerShown());
		assertEquals(Color.rgb(255, 128, 0), ringColor());
		// The marker's centre dot takes the colour.
		ViewGroup marker = (ViewGroup) ((ViewGroup) wheel().getChildAt(1)).getChildAt(0);
		assertEquals(Color.rgb(255, 128, 0), ((LampImageView) marker.getChildAt(1)).getColor());
		assertEquals(127, bar().getMax());
		assertEquals(127, bar().getProgress());
		// One touch results in two equal writes.
		assertEquals(Arrays.asList("D0 FF 80 00 00", "D0 FF 80 00 00"), writes("ffbd"));
	}

	@Test
	public void presetsSendTheirColours() {
		launchAndConnect(0);
		for (int id : new int[] { R.id.Btn1, R.id.Btn2, R.id.Btn3, R.id.Btn4, R.id.Btn6 }) {
			click(id);
		}
		// After D0 come the preset's red, green and blue, so Btn6's CE 18 17 is (206, 24, 23), the
		// same as the ring.
		assertEquals(Arrays.asList("D0 FB A9 1F 00", "D0 39 6B DA 00", "D0 F4 8F E6 00", "D0 F3 7A 7C 00",
				"D0 CE 18 17 00"), writes("ffbd"));
		assertEquals(Color.rgb(206, 24, 23), ringColor());
		lamp.log.clear();
		click(R.id.Btn5);
		assertEquals(Arrays.asList("D0 00 00 00 00"), writes("ffbd"));
		idle(200);
		// White first writes all zeros, and 200 ms later it sends brightness CC (204), which also
		// becomes the bar's maximum and position.
		assertEquals(Arrays.asList("D0 00 00 00 00", "D0 00 00 00 CC"), writes("ffbd"));
		assertEquals(204, bar().getMax());
		assertEquals(204, bar().getProgress());
		assertEquals(Color.WHITE, ringColor());
	}

	@Test
	public void brightnessKeepsTheHueAndSetsTheLightness() {
		launchAndConnect(0);
		touch(80, 80);
		lamp.log.clear();
		drag(100);
		// Dragging to 100 turns the touched colour into C8 62 00, which is (200, 98, 0), and hides
		// the marker.
		assertEquals(Arrays.asList("D0 C8 62 00 00"), writes("ffbd"));
		assertEquals(Color.rgb(200, 98, 0), ringColor());
		assertFalse(markerShown());
		// In white mode only the brightness byte changes.
		click(R.id.Btn5);
		idle(200);
		lamp.log.clear();
		drag(150);
		// 0x96 is 150, the bar's new position.
		assertEquals(Arrays.asList("D0 00 00 00 96"), writes("ffbd"));
	}

	@Test
	public void onOffTurnsTheLampOffAndRestoresIt() {
		launchAndConnect(0);
		click(R.id.Btn2);
		click(R.id.third_item);
		lamp.log.clear();
		click(R.id.onOffBtn);
		assertEquals(Arrays.asList("D0 00 00 00 00"), writes("ffbd"));
		assertEquals(0, bar().getProgress());
		assertEquals(Color.BLACK, ringColor());
		// Turning off writes zeros, empties the bar, blacks out the ring and resets the timer
		// segment to 0.
		assertEquals(0, selectedSegment());
		click(R.id.third_item);
		click(R.id.onOffBtn);
		assertEquals(Arrays.asList("D0 00 00 00 00", "D0 39 6B DA 00"), writes("ffbd"));
		assertEquals(137, bar().getProgress());
		assertEquals(Color.rgb(57, 107, 218), ringColor());
		// Turning on again restores Btn2's colour 39 6B DA (57, 107, 218), while the segment
		// chosen while off does not stay selected.
		assertEquals(0, selectedSegment());
		// White comes back as white and its brightness.
		click(R.id.Btn5);
		idle(200);
		click(R.id.onOffBtn);
		lamp.log.clear();
		click(R.id.onOffBtn);
		idle(20);
		// After 20 ms, white comes back as zeros followed by brightness CC.
		assertEquals(Arrays.asList("D0 00 00 00 00", "D0 00 00 00 CC"), writes("ffbd"));
		assertEquals(Color.WHITE, ringColor());
	}

	@Test
	public void timerSegmentsSendTheSleepTimer() {
		launchAndConnect(0);
		click(R.id.Btn1);
		for (int id : new int[] { R.id.second_item, R.id.third_item, R.id.forth_item, R.id.fifth_item, R.id.first_item }) {
			click(id);
		}
		assertEquals(Arrays.asList("01 00 01 01", "01 00 02 01", "01 00 04 01", "01 00 08 01", "00 00 00 01"),
				writes("ffbe"));
		click(R.id.onOffBtn);
		click(R.id.third_item);
		// While the lamp is off, the second byte of the timer write is 01.
		assertEquals("01 01 02 01", lamp.value("ffbe"));
	}

	@Test
	public void segmentSelectionDisablesOnlyTheSelectedItem() {
		launch();
		final List<Integer> clicked = new ArrayList<Integer>();
		SegmentViewController bar = new SegmentViewController(activity);
		bar.setOnClick(new SegmentViewController.SegmentViewControllerClickListener() {
			@Override
			public void SegmentControllerClick(int position) {
				clicked.add(position);
			}
		});
		bar.findViewById(R.id.forth_item).performClick();
		assertEquals(Arrays.asList(3), clicked);
		assertEquals(3, bar.getSelected());
		int[] items = { R.id.first_item, R.id.second_item, R.id.third_item, R.id.forth_item, R.id.fifth_item };
		int[] texts = { R.id.first_txt, R.id.second_txt, R.id.third_txt, R.id.forth_txt, R.id.fifth_txt };
		for (int i = 0; i < items.length; i++) {
			assertEquals(i != 3, bar.findViewById(items[i]).isEnabled());
			assertEquals(i != 3, bar.findViewById(texts[i]).isEnabled());
		}
		// 7 lies outside the five items: nothing is disabled, and the listener is not called.
		bar.setSelect(7);
		assertEquals(7, bar.getSelected());
		for (int item : items) {
			assertTrue(bar.findViewById(item).isEnabled());
		}
		assertEquals(1, clicked.size());
	}

	@Test
	public void colorToolsConvertsBetweenRgbAndHsl() {
		int[][] rgb = { { 128, 128, 128 }, { 0, 0, 0 }, { 255, 255, 255 }, { 255, 0, 128 } };
		int[][] hsl = { { 0, 0, 128 }, { 0, 0, 0 }, { 0, 0, 255 }, { 233, 255, 127 } };
		// Greys have hue and saturation 0 and come back exactly, while (255, 0, 128) returns as
		// (254, 0, 131) after rounding through HSL.
		int[][] back = { { 128, 128, 128 }, { 0, 0, 0 }, { 255, 255, 255 }, { 254, 0, 131 } };
		for (int i = 0; i < rgb.length; i++) {
			int[] result = new int[3];
			ColorTools.RGB2HSL(rgb[i][0], rgb[i][1], rgb[i][2], result);
			assertArrayEquals(hsl[i], result);
			ColorTools.HSL2RGB(result[0], result[1], result[2], result);
			assertArrayEquals(back[i], result);
		}
	}
}

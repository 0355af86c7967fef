package com.kevin.rgblamp.view;

import android.content.Context;
import android.widget.Toast;

/**
 * Shows a toast at once: callers only make it.
 */
public class ToastUntil {

	public static void makeText(Context context, int resId, int duration) {
		Toast.makeText(context, resId, duration).show();
	}

	public static void makeText(Context context, String text, int duration) {
		Toast.makeText(context, text, duration).show();
	}
}

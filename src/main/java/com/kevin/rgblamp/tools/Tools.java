package com.kevin.rgblamp.tools;

import android.content.Context;
import android.util.DisplayMetrics;

public class Tools {

	/**
	 * Hex bytes for the logs, e.g. D0 FB A9 1F 00. A value not read yet is null and gives "null".
	 */
	public static String byte2Hex(byte[] bytes) {
		if (bytes == null) {
			return "null";
		}
		StringBuilder hex = new StringBuilder();
		for (byte b : bytes) {
			hex.append(String.format("%02X ", b & 0xff));
		}
		return hex.toString().trim();
	}

	public static DisplayMetrics getDisplayMetrics(Context context) {
		return context.getResources().getDisplayMetrics();
	}
}

package com.kevin.rgblamp.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;

import java.io.IOException;
import java.io.InputStream;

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

	/**
	 * Decodes a resource image at its pixel size, and closes its stream.
	 */
	public static Bitmap decodeRawResource(Context context, int image) {
		InputStream inputStream = context.getResources().openRawResource(image);
		Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
		try {
			inputStream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	public static DisplayMetrics getDisplayMetrics(Context context) {
		return context.getResources().getDisplayMetrics();
	}
}

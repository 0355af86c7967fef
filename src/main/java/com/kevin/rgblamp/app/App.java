/*
 * Creates one AppManager from the application context at process start and exposes it through the
 * public manager field.
 */
package com.kevin.rgblamp.app;

import android.app.Application;

public class App extends Application{
	
	public static final String TAG = "zll";
	public static final String RFSTAR_DEVICE = "rfstar_device";
	public AppManager manager = null;

	@Override
	public void onCreate() {
		super.onCreate();
		manager = new AppManager(getApplicationContext());
	}
}

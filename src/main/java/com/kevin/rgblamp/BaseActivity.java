package com.kevin.rgblamp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.kevin.rgblamp.app.App;

/**
 * Gives each screen the App, and hands the answer to AppManager's Bluetooth request back to it.
 */
public class BaseActivity extends Activity {

	protected App app = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = (App) getApplication();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		app.manager.onRequestResult(requestCode, resultCode, data);
	}
}

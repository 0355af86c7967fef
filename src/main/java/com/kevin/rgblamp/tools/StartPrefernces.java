/*
 * Persists one string in a private SharedPreferences file that the constructor opens. getAddress
 * returns an empty string until a value has been saved.
 */
package com.kevin.rgblamp.tools;

import android.content.Context;
import android.content.SharedPreferences;

public class StartPrefernces {

	private static final String XMLARRAY = "_antilost_array";
	private static final String MAC_ADDRESS = "_m_acAddress";
	private Context context;
	private static final String DefaultData = "";
	private SharedPreferences sp = null;

	public StartPrefernces(Context context) {
		this.context = context;
		sp = this.context.getSharedPreferences(XMLARRAY, Context.MODE_PRIVATE);
	}

	/**
	 * clear() removes every other key in the file before the write, and commit() saves
	 * synchronously and returns whether it succeeded.
	 */
	public boolean setAddress(String macAddress) {
		SharedPreferences.Editor edi = sp.edit();
		edi.clear();
		edi.putString(MAC_ADDRESS, macAddress);
		return edi.commit();
	}

	public String getAddress() {
			return sp.getString(MAC_ADDRESS, DefaultData);
	}
}

/*
 * Launcher activity that runs the process globals once, asks for location and notification
 * permission, starts trackingservice and shows a single button whose click calls
 * trackingservice._starttracking.
 */
package com.mirelix.bustrack.driver;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;

public class main extends Activity {
	public static boolean processGlobalsRun = false;

public static Class<?> getObject() {
		return main.class;
	}
	public static void initializeProcessGlobals() {
		// The static flag stops a re-created activity from resetting globals such as
		// apimodule._serverurl; tests clear it so the globals run again.
		if (!processGlobalsRun) {
			processGlobalsRun = true;
			try {
				trackingservice._process_globals();
				apimodule._process_globals();
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initializeProcessGlobals();
		requestPermissions(new String[] {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.POST_NOTIFICATIONS}, 1);
		// The service is started without waiting for the permission answer, which
		// requestPermissions delivers later.
		startService(new Intent(this, trackingservice.class));
		Button _btnstart = new Button(this);
		_btnstart.setText("Start tracking");
		_btnstart.setOnClickListener(v -> _btnstart_click());
		setContentView(_btnstart);
	}
public static String  _btnstart_click() {
		try {
			trackingservice._starttracking();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		return "";
	}
}

/*
 * Manual end-to-end run under Robolectric. It grants GPS permission, takes the token and battery
 * level from system properties, starts the app as Android would and clicks the button. It then
 * feeds each fix from the "fixes" property to the GPS while tracking stays on.
 */
package com.mirelix.bustrack.driver;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.location.*;
import android.view.ViewGroup;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowLog;

/** Runs the driver app as Android would, against the server at apimodule's URL (see README). */
@RunWith(RobolectricTestRunner.class)
public class DriverRun {
	@Test
	public void run() throws Exception {
		ShadowLog.stream = System.out;
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		app.getSharedPreferences("settings", 0).edit().putString("token", System.getProperty("token", "")).commit();
		app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", Integer.getInteger("battery", 100)).putExtra("scale", 100));
		main activity = Robolectric.buildActivity(main.class).setup().get();
		Intent start = shadowOf(app).getNextStartedService();
		// The starter is created before trackingservice, because the service waits until a starter
		// exists.
		Robolectric.buildService(starter.class).create();
		Robolectric.buildService(trackingservice.class, start).create().startCommand(0, 1);
		((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0).performClick();
		LocationManager gps = app.getSystemService(LocationManager.class);
		// fixes holds space-separated lat,lon pairs, so "1.5,2.5 1.6,2.5" gives two fixes; an
		// unset property splits into one empty entry, which ends the loop at once.
		for (String fix : System.getProperty("fixes", "").trim().split("\\s+")) {
			if (!trackingservice._istracking || fix.isEmpty()) break;
			String[] latLon = fix.split(",");
			Location l = new Location(LocationManager.GPS_PROVIDER);
			l.setLatitude(Double.parseDouble(latLon[0]));
			l.setLongitude(Double.parseDouble(latLon[1]));
			shadowOf(gps).simulateLocation(l);
			// Advances real time and looper time together, so HTTP threads finish and their posted
			// results and timer ticks run; the loop leaves early once tracking stops.
			for (int i = 0; i < 50 && trackingservice._istracking; i++) { // 5 s to the next fix
				Thread.sleep(100);
				shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
			}
		}
	}
}

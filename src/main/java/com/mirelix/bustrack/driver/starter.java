/*
 * Bare service that builds a BA for its own package and class and reports its creation to
 * ServiceHelper.StarterHelper with fromStarter set to true; onBind returns null, so nothing can
 * bind to it.
 */
package com.mirelix.bustrack.driver;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.objects.ServiceHelper;

public class starter extends Service {
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	@Override
	public void onCreate() {
		super.onCreate();
		// The starter runs before any other service; its creation lets the waiting ones go on.
		ServiceHelper.StarterHelper.startFromServiceCreate(new BA(this, null, null, "com.mirelix.bustrack.driver", "com.mirelix.bustrack.driver.starter"), true);
	}
}

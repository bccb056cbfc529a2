// Stand-in for the B4A runtime's GPS: listens to the GPS provider and raises <event>_locationchanged.
package anywheresoftware.b4a.gps;

import android.content.Context;
import android.location.*;
import android.os.Looper;
import anywheresoftware.b4a.*;

public class GPS implements LocationListener {
	private BA ba;
	private String event;

	public void Initialize(String event) { this.event = event + "_locationchanged"; }
	private static LocationManager manager() { return (LocationManager) BA.applicationContext.getSystemService(Context.LOCATION_SERVICE); }
	public boolean getGPSEnabled() { return manager().isProviderEnabled(LocationManager.GPS_PROVIDER); }
	public void Start(BA ba, long minTime, float minDistance) {
		this.ba = ba;
		manager().requestLocationUpdates(LocationManager.GPS_PROVIDER, minTime, minDistance, this, Looper.getMainLooper());
	}
	public void Stop() { manager().removeUpdates(this); }
	/**
	 * Only locationchanged is raised here; B4A's GPS also raises UserEnabled when the provider is
	 * toggled.
	 */
	public void onLocationChanged(Location location) {
		ba.raiseEvent(this, event, AbsObjectWrapper.ConvertToWrapper(new LocationWrapper(), location));
	}
}

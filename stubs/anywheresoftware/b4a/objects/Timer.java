// Stand-in for the B4A runtime's Timer: raises <event>_tick every interval on the main looper.
package anywheresoftware.b4a.objects;

import android.os.*;
import anywheresoftware.b4a.BA;

public class Timer implements Runnable {
	private final Handler handler = new Handler(Looper.getMainLooper());
	private BA ba;
	private String event;
	private long interval;

	public void Initialize(BA ba, String event, long interval) {
		this.ba = ba;
		this.event = event + "_tick";
		this.interval = interval;
	}
	public void setEnabled(boolean enabled) {
		handler.removeCallbacks(this);
		if (enabled) handler.postDelayed(this, interval);
	}
	public void run() {
		handler.postDelayed(this, interval);
		ba.raiseEvent(this, event);
	}
}

// Stand-in for the B4A runtime's Phone: its wake locks.
package anywheresoftware.b4a.phone;

import android.content.Context;
import android.os.PowerManager;
import anywheresoftware.b4a.BA;

public class Phone {
	public static class PhoneWakeState {
		private static PowerManager.WakeLock partial;

		public static void PartialLock(BA ba) {
			ReleasePartialLock();
			partial = ((PowerManager) ba.context.getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "b4a:partial");
			partial.acquire();
		}
		public static void ReleasePartialLock() {
			if (partial != null && partial.isHeld()) partial.release();
		}
		// This app never calls KeepAlive, so no keep-alive lock is ever held here to release.
		public static void ReleaseKeepAlive() {}
	}
}

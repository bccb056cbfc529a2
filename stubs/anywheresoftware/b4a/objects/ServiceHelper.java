// Stand-in for the B4A runtime's ServiceHelper: the foreground, and the starter service that runs first.
package anywheresoftware.b4a.objects;

import android.app.*;
import android.content.*;
import anywheresoftware.b4a.*;
import java.util.ArrayList;

public class ServiceHelper {
	private final Service service;

	public ServiceHelper(Service service) { this.service = service; }
	public static void init() {}
	public void StartForeground(int id, Notification notification) { service.startForeground(id, notification); }

	public static class StarterHelper {
		public static boolean starterCreated;
		private static final ArrayList<Runnable> waiting = new ArrayList<>();

		public static boolean startFromServiceCreate(BA ba, boolean fromStarter) {
			if (fromStarter) {
				starterCreated = true;
				for (Runnable r : new ArrayList<>(waiting)) r.run();
			} else if (!starterCreated)
				ba.context.startService(new Intent().setClassName(ba.context, ba.context.getPackageName() + ".starter"));
			return starterCreated;
		}
		public static boolean onStartCommand(BA ba, Runnable handleStart) {
			if (starterCreated) handleStart.run();
			return starterCreated;
		}
		public static void addWaitForLayout(Runnable r) { waiting.add(r); }
		public static void removeWaitForLayout() { waiting.remove(0); }
		public static IntentWrapper handleStartIntent(Intent intent, ServiceHelper service, BA ba) {
			Intent sent = intent == null ? null : intent.getParcelableExtra("b4a_internal_intent");
			return AbsObjectWrapper.ConvertToWrapper(new IntentWrapper(), sent == null ? intent : sent);
		}
		public static void startServiceFromReceiver(Context context, Intent intent, boolean foreground, Class<?> ba) {
			// Ignores the foreground flag and always calls startService, whereas B4A calls
			// startForegroundService for foreground starts on Android 8 and later.
			context.startService(intent);
		}
	}
}

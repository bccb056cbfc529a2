// Stand-in for the B4A runtime's BA: a module's subs and its events, written from this app's calls.
package anywheresoftware.b4a;

import android.app.Service;
import android.content.Context;
import android.util.Log;
import java.lang.reflect.*;
import java.util.HashMap;

public class BA {
	public static Context applicationContext;
	public final Context context;
	public Service service;
	public final HashMap<String, Method> htSubs = new HashMap<>();
	boolean paused = true;
	public Exception lastException;

	public BA(Context context, Object layout, BA sharedProcessBA, String packageName, String className) {
		this.context = context;
		applicationContext = context.getApplicationContext();
	}
	public static boolean isShellModeRuntimeCheck(BA ba) { return false; }
	public void loadHtSubs(Class<?> module) {
		for (Method m : module.getDeclaredMethods())
			if (m.getName().startsWith("_")) htSubs.put(m.getName().substring(1), m);
	}
	public void setActivityPaused(boolean paused) { this.paused = paused; }
	public void setLastException(Exception e) { lastException = e; }
	public static void LogInfo(String message) { Log.i("B4A", message); }
	public Object raiseEvent(Object sender, String event, Object... params) {
		return raiseEvent2(sender, false, event, false, params);
	}
	/**
	 * sender is ignored in this stub, unlike B4A's BA, which keeps it for the Sender keyword.
	 */
	public Object raiseEvent2(Object sender, boolean allowDuringPause, String event, boolean throwErrorIfMissing, Object... params) {
		Method sub = htSubs.get(event.toLowerCase());
		if (sub == null && throwErrorIfMissing) throw new RuntimeException("Sub " + event + " was not found.");
		if (sub == null || paused && !allowDuringPause) return null;
		try {
			return sub.invoke(null, params);
		} catch (Exception e) {
			throw new RuntimeException(e instanceof InvocationTargetException ? e.getCause() : e);
		}
	}
	public Object runHook(String name, Object target, Object[] args) { return raiseEvent2(target, true, name, false, args); }
	public static CharSequence ObjectToCharSequence(Object o) { return o instanceof CharSequence ? (CharSequence) o : String.valueOf(o); }
	public static double ObjectToNumber(Object o) { return o instanceof Number ? ((Number) o).doubleValue() : Double.parseDouble(String.valueOf(o)); }
	public static String ObjectToString(Object o) { return String.valueOf(o); }
	public static String NumberToString(double d) { return d == (long) d ? String.valueOf((long) d) : String.valueOf(d); }
}

// Stand-in for the B4A runtime's keywords.Common: the keywords this app calls.
package anywheresoftware.b4a.keywords;

import android.content.res.Resources;
import android.widget.Toast;
import anywheresoftware.b4a.BA;

public class Common {
	public static final Object Null = null;
	public static final float Density = Resources.getSystem().getDisplayMetrics().density;

	public static boolean Not(boolean value) { return !value; }
	/**
	 * Keeps only the message, ignoring the line and color arguments, which B4A's LogImpl uses for
	 * its log output.
	 */
	public static void LogImpl(String line, String message, int color) { BA.LogInfo(message); }
	public static Exception LastException(BA ba) { return ba.lastException; }
	public static void ToastMessageShow(CharSequence message, boolean longDuration) {
		Toast.makeText(BA.applicationContext, message, longDuration ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
	}
}

// Stand-in for the B4A runtime's NotificationWrapper.
package anywheresoftware.b4a.objects;

import android.app.*;
import android.content.*;
import anywheresoftware.b4a.*;

public class NotificationWrapper extends AbsObjectWrapper<Notification> {
	private String channel;
	private int icon;

	public void Initialize2(int importance) {
		channel = "channel_" + importance;
		BA.applicationContext.getSystemService(NotificationManager.class)
				.createNotificationChannel(new NotificationChannel(channel, "Notifications", importance));
	}
	public void setIcon(String name) {
		Context c = BA.applicationContext;
		icon = c.getResources().getIdentifier(name, "drawable", c.getPackageName());
	}
	public void SetInfoNew(BA ba, CharSequence title, CharSequence text, Object activity) {
		Context c = ba.context;
		object = new Notification.Builder(c, channel).setSmallIcon(icon).setContentTitle(title).setContentText(text)
				.setContentIntent(PendingIntent.getActivity(c, 0, new Intent(c, (Class<?>) activity), PendingIntent.FLAG_IMMUTABLE))
				.build();
	}
}

/*
 * Robolectric tests of trackingservice against a local HttpServer, which records each request and
 * answers with the current code and answer. setUp clears the static flags, so every test creates
 * the starter and the service anew. start() creates the starter first, points apimodule at the
 * server and starts tracking. The tests detect finished HTTP jobs through the log lines the
 * service writes.
 */
package com.mirelix.bustrack.driver;

import static android.location.LocationManager.GPS_PROVIDER;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.*;
import android.content.Intent;
import android.location.*;
import android.os.SystemClock;
import android.view.ViewGroup;
import android.widget.Button;
import anywheresoftware.b4a.objects.ServiceHelper;
import com.sun.net.httpserver.HttpServer;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.*;
import org.json.JSONObject;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class TrackingServiceTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final LocationManager gps = app.getSystemService(LocationManager.class);
	/**
	 * One entry per request: the Authorization header, a space, then the body, e.g. "Bearer abc
	 * {...}".
	 */
	private final List<String> posts = new ArrayList<>();
	private HttpServer server;
	/**
	 * serverAnswerDecidesTracking changes this status and the answer below for each case.
	 */
	private int code = 200;
	private String answer = "{\"tracking_status\":\"active\"}";

	@Before
	public void setUp() throws Exception {
		trackingservice.processBA = null;
		main.processGlobalsRun = false;
		ServiceHelper.StarterHelper.starterCreated = false;
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		app.getSharedPreferences("settings", 0).edit().putString("token", "abc").commit();
		// Port 0 lets the system choose a free port, which start() reads back.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", x -> {
			posts.add(x.getRequestHeaders().getFirst("Authorization") + " " + new String(x.getRequestBody().readAllBytes()));
			// A length of 0 selects chunked transfer, so an answer of any length can be written,
			// the empty one included.
			x.sendResponseHeaders(code, 0);
			x.getResponseBody().write(answer.getBytes());
			x.close();
		});
		server.start();
	}

	@After
	public void tearDown() { server.stop(0); }

	private ServiceController<trackingservice> start() throws Exception {
		Robolectric.buildService(starter.class).create();
		ServiceController<trackingservice> c = Robolectric.buildService(trackingservice.class).create().startCommand(0, 1);
		// Must come after anything that runs apimodule._process_globals, which would put the
		// default URL back.
		apimodule._serverurl = "http://127.0.0.1:" + server.getAddress().getPort();
		trackingservice._starttracking();
		return c;
	}

	/**
	 * Longitude is always 2.5; idle() delivers the location on the main looper before fix returns.
	 */
	private void fix(double lat) {
		Location l = new Location(GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(2.5);
		shadowOf(gps).simulateLocation(l);
		shadowOf(getMainLooper()).idle();
	}

	/**
	 * Counts messages from any tag that start with the prefix; they build up over the test until
	 * ShadowLog.clear.
	 */
	private long logged(String start) {
		return ShadowLog.getLogs().stream().filter(l -> l.msg.startsWith(start)).count();
	}

	/**
	 * Polls up to 500 × 10 ms, about 5 s, until the given number of jobs have logged success or
	 * failure. Sleeping lets the HTTP thread finish, and idle() runs the result it posted. A
	 * timeout returns quietly and leaves the failure to the asserts that follow.
	 */
	private void awaitJobs(int done) throws Exception {
		for (int i = 0; i < 500 && logged("Server received") + logged("Update failed") < done; i++) {
			Thread.sleep(10);
			shadowOf(getMainLooper()).idle();
		}
	}

	@Test
	public void serviceWaitsForStarterThenRunsInForeground() {
		// With no starter yet, the service only asks to start the starter and stays out of the
		// foreground; creating the starter lets it go on and show the notification that opens
		// main.
		trackingservice s = Robolectric.buildService(trackingservice.class).create().startCommand(0, 1).get();
		assertEquals(starter.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		assertNull(shadowOf(s).getLastForegroundNotification());
		Robolectric.buildService(starter.class).create();
		Notification n = shadowOf(s).getLastForegroundNotification();
		assertEquals("Bus Tracking Active", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("Updating location in real-time...", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals(app.getResources().getIdentifier("icon", "drawable", app.getPackageName()), n.getSmallIcon().getResId());
		assertEquals(main.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
	}

	@Test
	public void broadcastStartsService() {
		Robolectric.buildService(starter.class).create();
		// The receiver wraps the broadcast in the b4a_internal_intent extra, and a service started
		// with that intent must still reach the foreground.
		new trackingservice.trackingservice_BR().onReceive(app, new Intent("wake"));
		Intent in = shadowOf(app).getNextStartedService();
		assertEquals("wake", in.<Intent>getParcelableExtra("b4a_internal_intent").getAction());
		trackingservice s = Robolectric.buildService(trackingservice.class, in).create().startCommand(0, 1).get();
		assertNotNull(shadowOf(s).getLastForegroundNotification());
	}

	@Test
	public void destroyStopsTracking() throws Exception {
		ServiceController<trackingservice> c = start();
		// A timeout callback alone must leave tracking on.
		c.get().onTimeout(1);
		assertTrue(trackingservice._istracking);
		// Destroying the service must drop the GPS request, leave nothing scheduled on the main
		// looper (next task time zero) and release the wake lock.
		c.destroy();
		assertFalse(trackingservice._istracking);
		assertTrue(shadowOf(gps).getLocationRequests(GPS_PROVIDER).isEmpty());
		assertEquals(Duration.ZERO, shadowOf(getMainLooper()).getNextScheduledTaskTime());
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
	}

	@Test
	public void startTrackingNeedsGps() throws Exception {
		shadowOf(gps).setProviderEnabled(GPS_PROVIDER, false);
		// With GPS off, start only shows a toast. Once GPS is enabled, a second start takes a wake
		// lock, registers for GPS and schedules the first tick 15000 ms ahead.
		start();
		assertEquals("Please enable GPS on your device", ShadowToast.getTextOfLatestToast());
		assertFalse(trackingservice._istracking);
		shadowOf(gps).setProviderEnabled(GPS_PROVIDER, true);
		trackingservice._starttracking();
		assertTrue(trackingservice._istracking);
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
		assertFalse(shadowOf(gps).getLocationRequests(GPS_PROVIDER).isEmpty());
		assertEquals(15000, shadowOf(getMainLooper()).getNextScheduledTaskTime().toMillis() - SystemClock.uptimeMillis());
	}

	@Test
	public void fixIsSentWithBatteryAndThrottled() throws Exception {
		start();
		assertEquals(100, trackingservice._getbatterylevel());
		// A level of 45 on a scale of 50 is 90 %, the battery_level expected below.
		app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 45).putExtra("scale", 50));
		// While tracking is off, the fix is still stored in _lastlat, but it must not be sent.
		trackingservice._istracking = false;
		fix(3.5);
		assertEquals(3.5, trackingservice._lastlat, 0);
		trackingservice._istracking = true;
		fix(1.5);
		// This fix arrives right after 1.5, so it is throttled and only one update is logged.
		fix(1.6);
		assertEquals(1, logged("Sending update"));
		awaitJobs(1);
		// Compared as text, so the keys must come in this order; Android's JSONObject keeps
		// insertion order.
		assertEquals("Bearer abc " + new JSONObject("{latitude:1.5,longitude:2.5,battery_level:90}"), posts.get(0));
	}

	@Test
	public void heartbeatResendsLastFix() throws Exception {
		start();
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(15));
		assertEquals(1, logged("Tracking heartbeat check"));
		assertEquals(0, logged("Sending update"));
		fix(1.5);
		// Making the last update look old lets the next tick resend the fix, so the same update
		// line appears twice.
		trackingservice._lastupdatetimestamp = 0;
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(15));
		assertEquals(2, logged("Sending update: 1.5, 2.5"));
		awaitJobs(2);
		assertEquals(2, posts.size());
	}

	@Test
	public void serverAnswerDecidesTracking() throws Exception {
		start();
		Object[][] cases = {{200, "{\"tracking_status\":\"active\"}", "Server received"}, {200, "{}", "Server received"},
				{200, "oops", "Error parsing server response"}, {500, "", "Update failed: 500"},
				{200, "{\"tracking_status\":\"stop\"}", "Remote stop command received"}};
		for (Object[] c : cases) {
			ShadowLog.clear();
			code = (Integer) c[0];
			answer = (String) c[1];
			// Resets the throttle so that each case's fix is sent.
			trackingservice._lastupdatetimestamp = 0;
			fix(1.5);
			awaitJobs(1);
			assertEquals(1, logged((String) c[2]));
			// Reference comparison: only the last case, the stop command, expects tracking off;
			// empty, unparsable and failed answers keep it on.
			assertEquals(c != cases[4], trackingservice._istracking);
		}
	}

	@Test
	public void mainButtonStartsTracking() throws Exception {
		Button b = (Button) ((ViewGroup) Robolectric.buildActivity(main.class).setup().get().findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(trackingservice.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		start();
		// After a stop the button still reads "Start tracking", and clicking it starts tracking
		// again.
		trackingservice._stoptracking();
		assertEquals("Start tracking", b.getText().toString());
		b.performClick();
		assertTrue(trackingservice._istracking);
	}
}

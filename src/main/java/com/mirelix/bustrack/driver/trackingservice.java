/*
 * Runs an Android foreground service that records the device's GPS position and posts it, with the
 * battery level, to the server's status endpoint. The Android lifecycle callbacks build a shared
 * static BA context and raise named events (service_create, service_start, service_destroy) that
 * are looked up by name in processBA.htSubs. GPS fixes and a 15-second timer both lead into
 * _sendlocation, which allows at most one update per _minupdateinterval and sends an HTTP job
 * whose reply comes back to _jobdone. All state is held in static fields, which _process_globals
 * must create before service_create initializes the GPS and timer. _starttracking sets
 * _istracking, which gates both sending paths, and a "stop" status in a server reply calls
 * _stoptracking.
 */
package com.mirelix.bustrack.driver;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.gps.GPS;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4a.keywords.DateTime;
import anywheresoftware.b4a.objects.IntentWrapper;
import anywheresoftware.b4a.objects.NotificationWrapper;
import anywheresoftware.b4a.objects.ServiceHelper;
import anywheresoftware.b4a.objects.Timer;
import anywheresoftware.b4a.phone.Phone;

public class trackingservice extends Service {
    /**
     * Set in onCreate and cleared in onDestroy, so _sendlocation and _service_start can only use
     * it while the service instance is alive.
     */
    static trackingservice mostCurrent;
	public anywheresoftware.b4a.keywords.Common __c = null;
	public static GPS _gps1 = null;
	public static anywheresoftware.b4a.objects.Timer _trackingtimer = null;
	public static boolean _istracking = false;
	/**
	 * Millisecond timestamp of the last update that passed the throttle in _sendlocation; it
	 * starts at 0, so the first update is never held back.
	 */
	public static long _lastupdatetimestamp = 0L;
	public static long _minupdateinterval = 0L;
	/**
	 * Last reported fix, kept for the heartbeat; a value of 0 in both fields is read by
	 * _trackingtimer_tick as "no fix yet".
	 */
	public static double _lastlat = 0;
	public static double _lastlon = 0;
	public static anywheresoftware.b4a.phone.Phone.PhoneWakeState _pw = null;
	public com.mirelix.bustrack.driver.main _main = null;
	public com.mirelix.bustrack.driver.starter _starter = null;
	public com.mirelix.bustrack.driver.apimodule _apimodule = null;
	public com.mirelix.bustrack.driver.routeselectionfunctions _routeselectionfunctions = null;
	public com.mirelix.bustrack.driver.httputils2service _httputils2service = null;

public static Class<?> getObject() {
		return trackingservice.class;
	}
	private anywheresoftware.b4a.objects.ServiceHelper _service;
/**
 * Static, so it outlives any single service instance; onCreate builds it only while it is still
 * null, which means once per process.
 */
public static BA processBA;

    @Override
    public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public void onCreate() {
        super.onCreate();
        mostCurrent = this;
        // This block runs only for the first service creation in the process; later instances
        // reuse the subs and globals that are already loaded.
        if (processBA == null) {
            processBA = new BA(this, null, null, "com.mirelix.bustrack.driver", "com.mirelix.bustrack.driver.trackingservice");
            if (BA.isShellModeRuntimeCheck(processBA)) {
                processBA.raiseEvent2(null, true, "SHELL", false);
            }
            try {
                // Calls main.initializeProcessGlobals by reflection so the static globals exist
                // before any event sub runs; any failure here aborts service creation.
                Class.forName(BA.applicationContext.getPackageName() + ".main").getMethod("initializeProcessGlobals").invoke(null);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            processBA.loadHtSubs(this.getClass());
            ServiceHelper.init();
        }
        _service = new anywheresoftware.b4a.objects.ServiceHelper(this);
        processBA.service = this;
        if (BA.isShellModeRuntimeCheck(processBA)) {
            processBA.raiseEvent2(null, true, "CREATE", true, "com.mirelix.bustrack.driver.trackingservice", processBA, _service, Common.Density);
        }
        // When the starter helper says the create event can't run yet, it is raised later from the
        // runnable queued in onStartCommand.
        if (ServiceHelper.StarterHelper.startFromServiceCreate(processBA, false)) {
            processBA.setActivityPaused(false);
            BA.LogInfo("*** Service (trackingservice) Create ***");
            processBA.raiseEvent(null, "service_create");
        }
        processBA.runHook("oncreate", this, null);
		
	}
	@Override
	public void onStart(android.content.Intent intent, int startId) {		
		onStartCommand(intent, 0, 0);
	}
    @Override 
	public int onStartCommand(final android.content.Intent intent, int flags, int startId) {
		// If the start can't be handled now, a runnable is queued that raises service_create and
		// then service_start, so the create event always comes before the start event.
		if (!ServiceHelper.StarterHelper.onStartCommand(processBA, new Runnable() {
			public void run() {
                handleStart(intent);
            }})) {
            ServiceHelper.StarterHelper.addWaitForLayout (new Runnable() {
				public void run() {
					processBA.setActivityPaused(false);
                    BA.LogInfo("** Service (trackingservice) Create **");
                    processBA.raiseEvent(null, "service_create");
                    handleStart(intent);
					ServiceHelper.StarterHelper.removeWaitForLayout();
				}
			});
        }
		processBA.runHook("onstartcommand", this, new Object[] {intent, flags, startId});
		// The system won't recreate this service on its own after killing it; it only restarts
		// when a new start request arrives.
		return Service.START_NOT_STICKY;
    }
	
	 @Override
	public void onTaskRemoved(android.content.Intent rootIntent) {
		 super.onTaskRemoved(rootIntent);
	 }
    private void handleStart(Intent intent) {
    	BA.LogInfo("** Service (trackingservice) Start **");
    	// The start sub is optional, and when it declares a parameter the Android intent is
    	// wrapped and passed in; if no sub is found, nothing is raised.
    	java.lang.reflect.Method startEvent = processBA.htSubs.get("service_start");
    	if (startEvent != null) {
    		if (startEvent.getParameterTypes().length > 0) {
    			anywheresoftware.b4a.objects.IntentWrapper iw = ServiceHelper.StarterHelper.handleStartIntent(intent, _service, processBA);
    			processBA.raiseEvent(null, "service_start", iw);
    		}
    		else {
    			processBA.raiseEvent(null, "service_start");
    		}
    	}
    }
	
	@Override
	public void onTimeout(int startId) {
		BA.LogInfo("** Service (trackingservice) Timeout **");
		anywheresoftware.b4a.objects.collections.Map map = new anywheresoftware.b4a.objects.collections.Map();
		map.Initialize();
		// The start id is handed to the timeout event inside a Map under the key "StartId".
		map.Put("StartId", startId);
		processBA.raiseEvent(null, "service_timeout" , map);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		BA.LogInfo("** Service (trackingservice) Destroy **");
        // The destroy event is raised before processBA.service and mostCurrent are cleared, so
        // _service_destroy and _stoptracking still run with them set.
        processBA.raiseEvent(null, "service_destroy");
        processBA.service = null;
		mostCurrent = null;
		processBA.setActivityPaused(true);
        processBA.runHook("ondestroy", this, null);
	}

/**
 * Turns a broadcast into a service start, passing the received intent along as the extra
 * "b4a_internal_intent" for handleStartIntent to unwrap.
 */
public static class trackingservice_BR extends android.content.BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			BA.LogInfo("** Receiver (trackingservice) OnReceive **");
			android.content.Intent in = new android.content.Intent(context, trackingservice.class);
			if (intent != null)
				in.putExtra("b4a_internal_intent", intent);
			ServiceHelper.StarterHelper.startServiceFromReceiver (context, in, false, BA.class);
		}

}
    
    /**
     * Builds the notification that _service_start passes to StartForeground, using default
     * importance, the "icon" resource and main as its target.
     */
    public static NotificationWrapper _createnotification(String _title,String _text) throws Exception{
anywheresoftware.b4a.objects.NotificationWrapper _n = null;
        _n = new anywheresoftware.b4a.objects.NotificationWrapper();
 
        _n.Initialize2(android.app.NotificationManager.IMPORTANCE_DEFAULT);

        _n.setIcon("icon");
        _n.SetInfoNew(processBA,BA.ObjectToCharSequence(_title),BA.ObjectToCharSequence(_text),main.getObject());

        return _n;
    }
/**
 * Computes a battery percentage from the sticky ACTION_BATTERY_CHANGED intent; if any step throws,
 * it logs the error and reports 100.
 */
public static int  _getbatterylevel() throws Exception{
int _levelnum = 0;
 
        try {

            int level,scale;
            anywheresoftware.b4j.object.JavaObject _context = new anywheresoftware.b4j.object.JavaObject() ;

            anywheresoftware.b4a.objects.IntentWrapper _intent=null;
            anywheresoftware.b4j.object.JavaObject _ifilter =  new anywheresoftware.b4j.object.JavaObject() ;
 
            _context.InitializeContext(processBA);

            _ifilter.InitializeNewInstance("android.content.IntentFilter", new Object[]{"android.intent.action.BATTERY_CHANGED"});

            // A null receiver returns the sticky battery intent
            _intent = AbsObjectWrapper.ConvertToWrapper(new IntentWrapper(), _context.RunMethod("registerReceiver", new Object[] {Common.Null, _ifilter.getObject()}));

            level = (int)(BA.ObjectToNumber(_intent.GetExtra("level")));

            scale = (int)(BA.ObjectToNumber(_intent.GetExtra("scale")));

            // The division is done in double so it does not truncate: with level 45 and scale 50,
            // int division would give 0, while 45/50.0*100 gives 90.
            _levelnum = (int)(level / (double)scale * 100);


        } catch (Exception ex) {
			processBA.setLastException(ex);

            Common.LogImpl("42752523","Error getting battery level: "+BA.ObjectToString(Common.LastException(processBA)),0);

            _levelnum = 100;

        }
return _levelnum;
    }
/**
 * The fix is stored even when tracking is off, so the heartbeat always has the most recent
 * position once tracking starts.
 */
public static String  _gps_locationchanged(anywheresoftware.b4a.gps.LocationWrapper _location) throws Exception{
 
       _lastlat = _location.getLatitude();

        _lastlon = _location.getLongitude();
 
       if (_istracking) {

           _sendlocation(_lastlat, _lastlon);

       }
return "";
    }
public static String  _jobdone(com.mirelix.bustrack.driver.httpjob _job) throws Exception{
anywheresoftware.b4a.objects.collections.JSONParser _parser = null;
anywheresoftware.b4a.objects.collections.Map _data = null;
 
       // On success, the body is read as a JSON object; if tracking_status is absent it defaults
       // to "active", and only the exact value "stop" ends tracking.
       if (_job._success) {

           Common.LogImpl("42686978","Server received update successfully",0);

           try {

               _parser = new anywheresoftware.b4a.objects.collections.JSONParser();
_parser.Initialize(_job._getstring());
 
               _data = _parser.NextObject();
 
               //Check if we got a "stop" command

               String _trackstatus = BA.ObjectToString(_data.GetDefault("tracking_status","active"));
 
               if (_trackstatus.equals("stop")) {

                   Common.LogImpl("42686986","Remote stop command received",0);

                   _stoptracking();

               }

           } catch (Exception e) {
			processBA.setLastException(e);

               Common.LogImpl("42686990","Error parsing server response: "+BA.ObjectToString(Common.LastException(processBA)),0);

           }

       } else {

           Common.LogImpl("42686993","Update failed: "+_job._errormessage,0);

       }

       // Reached on success, on failure and after a parse error, because the parse error is caught
       // above; this way every job gets released.
       _job._release();

       return "";
    }
public static String  _process_globals() throws Exception{
 
       _gps1 = new GPS();

        _trackingtimer = new Timer();

        _istracking = false;

        _lastupdatetimestamp = 0;

        // A throttle interval of 10 seconds in milliseconds; it is shorter than the 15-second
        // timer period.
        _minupdateinterval = 10000;

       _lastlat = 0;

        _lastlon = 0;

        _pw = new Phone.PhoneWakeState();
 
       return "";
    }
public static String  _sendlocation(double _lat,double _lon) throws Exception{
long _now = 0L;
anywheresoftware.b4a.objects.collections.Map _data = null;
anywheresoftware.b4a.objects.collections.JSONParser.JSONGenerator _json = null;
int _currbatt = 0;
com.mirelix.bustrack.driver.httpjob _job = null;
 
       //Verify interval

       _now = DateTime.getNow();

       // Example: with the last update at 100000 and now at 105000, 105000 < 110000, so the update
       // is dropped; at 110000 it goes through. The timestamp is updated before sending, so a
       // failed post still counts toward the interval.
       if (_now < _lastupdatetimestamp + _minupdateinterval) return "";

       _lastupdatetimestamp = _now;

      //Get batterylevel

       _currbatt = _getbatterylevel();

       //Add  battery detail in the  below log

       Common.LogImpl("42621450","Sending update: "+BA.NumberToString(_lat)+", "+BA.NumberToString(_lon)+" (Batt: "+BA.NumberToString(_currbatt)+"%)",0);

      //Package data

       _data = new anywheresoftware.b4a.objects.collections.Map();
 
       _data.Initialize();
 
       _data.Put("latitude",_lat);

        _data.Put("longitude",_lon);
 
       _data.Put("battery_level",_getbatterylevel());

       _json = new anywheresoftware.b4a.objects.collections.JSONParser.JSONGenerator();

        _json.Initialize(_data);

           _job = new com.mirelix.bustrack.driver.httpjob();

           // The job is named "status" and targets this module, so the server's reply is handled
           // by _jobdone here.
           _job._initialize(processBA,"status",getObject());

           // Posts the JSON-encoded latitude, longitude and battery_level to the server's
           // /status.php path, with the bearer header taken from apimodule's stored token.
           _job._poststring(mostCurrent._apimodule._serverurl+"/status.php",_json.ToString());

           mostCurrent._apimodule._setauthheader(processBA,_job,mostCurrent._apimodule._gettoken(processBA));
 
           //Setting timeout to 30 secs

           try {
               // Sets a 30-second timeout on the underlying request by calling setTimeout through
               // reflection; if that fails, it is only logged and the job goes ahead.
               anywheresoftware.b4j.object.JavaObject _job_jo = AbsObjectWrapper.ConvertToWrapper(new anywheresoftware.b4j.object.JavaObject(), _job._getrequest());

               _job_jo.RunMethod("setTimeout",new Object[]{30000});

           } catch (Exception ex) {
			processBA.setLastException(ex);

               Common.LogImpl("42621472","Error setting timeout: "+BA.ObjectToString(Common.LastException(processBA)),0);

           }

       return "";
    }
public static String  _service_create() throws Exception{
 
       //GPS initialization

       _gps1.Initialize("GPS");

       //Set interval to 15 seconds

       _trackingtimer.Initialize(processBA,"TrackingTimer",15000L);
 
       return "";
    }
public static String  _service_destroy() throws Exception{
 
       _stoptracking();

       return "";
    }
public static String  _service_start(anywheresoftware.b4a.objects.IntentWrapper _startingintent) throws Exception{
 
       //Service start command

       mostCurrent._service.StartForeground(1,_createnotification("Bus Tracking Active","Updating location in real-time...").getObject());
 
       return "";
    }
public static String  _starttracking() throws Exception{
 
       try {

           //Check if GPS is enabled

           if (anywheresoftware.b4a.keywords.Common.Not(_gps1.getGPSEnabled())) {

               anywheresoftware.b4a.keywords.Common.ToastMessageShow(BA.ObjectToCharSequence("Please enable GPS on your device"),true);

               return "";

           }
 
           //Use partial wake lock

           Phone.PhoneWakeState.PartialLock(processBA);

           //Start listening for GPS changes immediately with 0 interval

           //We control the timing ourselves in _sendlocation

           _gps1.Start(processBA,0L,0.0F);
 
           //Start the heartbeat timer

           _trackingtimer.setEnabled(true);
 
           // Set only after the GPS and the timer have both started; if anything throws, the catch
           // block resets it to false.
           _istracking = true;

           Common.LogImpl("42359309","Tracking started successfully",0);

       } catch (Exception ex) {
			processBA.setLastException(ex);

           Common.LogImpl("42359311","Error in StartTracking: "+BA.ObjectToString(Common.LastException(processBA)),0);

           anywheresoftware.b4a.keywords.Common.ToastMessageShow(BA.ObjectToCharSequence("Error starting GPS"),true);

           _istracking = false;

       }

       return "";
    }
public static String  _stoptracking() throws Exception{
 
       //Stop GPS

       _gps1.Stop();
 
       //Stop Heartbeat Timer

       _trackingtimer.setEnabled(false);

       _istracking = false;
 
       //Release all locks

       Phone.PhoneWakeState.ReleaseKeepAlive();

       // Both the keep-alive lock and the partial lock are released, whichever of them was taken.
       Phone.PhoneWakeState.ReleasePartialLock();

       Common.LogImpl("42424837","Tracking stopped",0);
 
       return "";
    }
public static String  _trackingtimer_tick() throws Exception{
 
       if (anywheresoftware.b4a.keywords.Common.Not(_istracking)) return "";
 
       //Heartbeat: Send last known location to confirm we are still active

       Common.LogImpl("42555908","Tracking heartbeat check...",0);

       // Skips the heartbeat until a first fix has replaced the 0,0 start value.
       if (_lastlat != 0 && _lastlon != 0) {

           _sendlocation(_lastlat,_lastlon);

       }
 
       return "";
    }
}

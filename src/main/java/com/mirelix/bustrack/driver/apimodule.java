/*
 * Keeps the server base URL, set by _process_globals, and reads the token saved under "token" in
 * the private "settings" preferences; _setauthheader puts a token on a job's request as a Bearer
 * Authorization header.
 */
package com.mirelix.bustrack.driver;

import anywheresoftware.b4a.BA;

public class apimodule {
	public static String _serverurl = "";

public static String  _process_globals() throws Exception{
		_serverurl = "http://localhost:8080";
		return "";
	}
public static String  _gettoken(BA _ba) throws Exception{
		return _ba.context.getSharedPreferences("settings", android.content.Context.MODE_PRIVATE).getString("token", "");
	}
public static String  _setauthheader(BA _ba,httpjob _job,String _token) throws Exception{
		_job._getrequest().SetHeader("Authorization", "Bearer " + _token);
		return "";
	}
}

/*
 * Holds one POST request and its outcome. _poststring builds the request and defers its submission
 * to the main looper. httputils2service later sets _success, fills _response or _errormessage, and
 * raises jobdone with the job on the BA kept by _initialize.
 */
package com.mirelix.bustrack.driver;

import android.os.*;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4h.okhttp.OkHttpClientWrapper.OkHttpRequest;

public class httpjob {
	public BA _ba = null;
	public boolean _success = false;
	public String _errormessage = "";
	public OkHttpRequest _req = null;
	public String _response = null;

public String  _initialize(BA _ba,String _name,Object _target) throws Exception{
		this._ba = _ba;
		return "";
	}
public String  _poststring(String _link,String _text) throws Exception{
		_req = new OkHttpRequest();
		// The body is the UTF-8 bytes of _text; a null _text throws here, before anything is
		// posted.
		_req.InitializePost2(_link, _text.getBytes("UTF8"));
		// Submitted on a later turn of the main looper, so headers and timeout set now go out with it.
		new Handler(Looper.getMainLooper()).post(() -> httputils2service._submitjob(this));
		return "";
	}
public OkHttpRequest  _getrequest() throws Exception{
		return _req;
	}
public String  _getstring() throws Exception{
		return _response;
	}
public String  _release() throws Exception{
		_response = null;
		return "";
	}
}

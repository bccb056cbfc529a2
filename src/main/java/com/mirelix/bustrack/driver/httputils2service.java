/*
 * Sends a job's POST on a new thread through HttpURLConnection, using the request's URL, headers,
 * body and one timeout for both connect and read. It then posts the outcome to the main looper,
 * where the job's fields are set and jobdone is raised. A non-2xx status gives "code message" as
 * the error message; an exception gives its toString.
 */
package com.mirelix.bustrack.driver;

import android.os.*;

import anywheresoftware.b4h.okhttp.OkHttpClientWrapper.OkHttpRequest;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.util.Map;

public class httputils2service {

public static void  _submitjob(httpjob _job) {
		OkHttpRequest _req = _job._req;
		new Thread(() -> {
			boolean _ok = false;
			String _text;
			try {
				HttpURLConnection _c = (HttpURLConnection) new URL(_req.url).openConnection();
				_c.setConnectTimeout(_req.timeout);
				_c.setReadTimeout(_req.timeout);
				_c.setDoOutput(true);
				for (Map.Entry<String, String> _h : _req.headers.entrySet()) _c.setRequestProperty(_h.getKey(), _h.getValue());
				_c.getOutputStream().write(_req.body);
				int _code = _c.getResponseCode();
				// Integer division keeps only the hundreds digit: 204 / 100 = 2 succeeds, but 302
				// / 100 = 3 fails.
				_ok = _code / 100 == 2;
				_text = _ok ? new String(_c.getInputStream().readAllBytes(), StandardCharsets.UTF_8) : _code + " " + _c.getResponseMessage();
			} catch (Exception e) {
				_text = e.toString();
			}
			final boolean _success = _ok;
			final String _result = _text;
			new Handler(Looper.getMainLooper()).post(() -> {
				_job._success = _success;
				if (_success) _job._response = _result; else _job._errormessage = _result;
				_job._ba.raiseEvent(_job, "jobdone", _job);
			});
		}).start();
	}
}

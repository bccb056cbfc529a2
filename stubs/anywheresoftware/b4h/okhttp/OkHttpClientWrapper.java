// Stand-in for the B4A runtime's OkHttpClientWrapper: the request that an httpjob holds.
package anywheresoftware.b4h.okhttp;

import java.util.HashMap;

public class OkHttpClientWrapper {
	public static class OkHttpRequest {
		public String url;
		public byte[] body;
		public final HashMap<String, String> headers = new HashMap<>();
		/**
		 * Starts at 0 here, which HttpURLConnection treats as no limit; B4A's default is 30000 ms.
		 */
		public int timeout;

		public void InitializePost2(String url, byte[] body) {
			this.url = url;
			this.body = body;
		}
		public void SetHeader(String name, String value) { headers.put(name, value); }
		public void setTimeout(int timeout) { this.timeout = timeout; }
	}
}

// Stand-in for the B4A runtime's JSONParser and JSONGenerator, handing on to Android's org.json.
package anywheresoftware.b4a.objects.collections;

import java.util.Iterator;
import org.json.*;

public class JSONParser {
	private String text;

	public void Initialize(String text) { this.text = text; }
	/**
	 * Nested values stay org.json objects here; B4A's parser returns Maps and Lists.
	 */
	public Map NextObject() throws JSONException {
		JSONObject o = new JSONObject(text);
		Map m = new Map();
		m.Initialize();
		for (Iterator<String> keys = o.keys(); keys.hasNext(); ) {
			String k = keys.next();
			m.Put(k, o.get(k));
		}
		return m;
	}

	public static class JSONGenerator {
		private Map map;

		public void Initialize(Map map) { this.map = map; }
		public String ToString() { return new JSONObject(map.map).toString(); }
	}
}

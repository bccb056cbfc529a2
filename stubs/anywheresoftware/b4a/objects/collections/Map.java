// Stand-in for the B4A runtime's Map.
package anywheresoftware.b4a.objects.collections;

import java.util.LinkedHashMap;

public class Map {
	LinkedHashMap<Object, Object> map;

	public void Initialize() { map = new LinkedHashMap<>(); }
	public void Put(Object key, Object value) { map.put(key, value); }
	public Object GetDefault(Object key, Object defaultValue) { return map.containsKey(key) ? map.get(key) : defaultValue; }
}

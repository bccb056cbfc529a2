// Stand-in for the B4A runtime's JavaObject: constructors and methods called by reflection.
package anywheresoftware.b4j.object;

import anywheresoftware.b4a.*;
import java.lang.reflect.*;

public class JavaObject extends AbsObjectWrapper<Object> {
	public void InitializeContext(BA ba) { object = ba.context; }
	public void InitializeNewInstance(String className, Object[] args) throws Exception {
		for (Constructor<?> c : Class.forName(className).getConstructors())
			if (fits(c.getParameterTypes(), args)) {
				object = c.newInstance(args);
				return;
			}
		throw new NoSuchMethodException(className);
	}
	public Object RunMethod(String name, Object[] args) throws Exception {
		for (Method m : object.getClass().getMethods())
			if (m.getName().equals(name) && fits(m.getParameterTypes(), args)) return m.invoke(object, args);
		throw new NoSuchMethodException(name);
	}
	/**
	 * Here a Boolean never fits a primitive parameter, unlike B4A's JavaObject, which passes it to
	 * boolean parameters.
	 */
	private static boolean fits(Class<?>[] types, Object[] args) {
		if (types.length != args.length) return false;
		for (int i = 0; i < args.length; i++)
			if (args[i] != null && !(types[i].isPrimitive() ? args[i] instanceof Number : types[i].isInstance(args[i]))) return false;
		return true;
	}
}

// Stand-in for the B4A runtime's AbsObjectWrapper: holds the wrapped object.
package anywheresoftware.b4a;

public class AbsObjectWrapper<T> {
	protected Object object;

	@SuppressWarnings("unchecked")
	public T getObject() { return (T) object; }
	public static <W extends AbsObjectWrapper<?>> W ConvertToWrapper(W wrapper, Object o) {
		wrapper.object = o;
		return wrapper;
	}
}

/*
 * STAND-IN (not part of the product): the base of the stand-in server's Java pages. GameServer turns a
 * file PAGES_DIR/NAME.java, the body of a method, into a subclass whose build(request) is that body.
 */
package stub;

import java.lang.reflect.Field;

import unnamed.Action;
import unnamed.Streamable;

public abstract class JavaPage {
	/** The page's body: builds the object to send; request is the client's Action that asked, or null. */
	public abstract Streamable build(Action request) throws Exception;

	/**
	 * Sets fields that the project keeps to itself, by reflection: with(object, "field", value, ...).
	 * Returns the object.
	 */
	public static Object with(Object object, Object... fieldsAndValues) throws Exception {
		for (int i = 0; i < fieldsAndValues.length; i += 2) {
			field(object.getClass(), (String) fieldsAndValues[i]).set(object, fieldsAndValues[i + 1]);
		}
		return object;
	}

	private static Field field(Class type, String name) throws NoSuchFieldException {
		for (Class c = type; c != null; c = c.getSuperclass()) {
			try {
				Field field = c.getDeclaredField(name);
				field.setAccessible(true);
				return field;
			} catch (NoSuchFieldException e) {
			}
		}
		throw new NoSuchFieldException(type.getName() + "." + name);
	}
}

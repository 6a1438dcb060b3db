/*
 * Builds a "[SimpleClassName.method]" prefix followed by the object's text. For example, class
 * a.b.Foo, method "run" and object "x" give "[Foo.run]x"; the two-argument form passes "".
 */
package es.qualefen.opengate.logging;

@Deprecated
public class LogMessageFormatter {
	@Deprecated
	public static String getMessage(Class _class, String _methodName) {
		return getMessage(_class, _methodName, "");
	}

	@Deprecated
	public static String getMessage(Class _class, String _methodName, Object _object) {
		String className = _class.getName();
		int beginIndex = className.lastIndexOf('.')+1;
		int endIndex = className.length();
		className = className.substring(beginIndex, endIndex);
		
		String message = _object.toString();
		message = "["+className+"."+_methodName+"]"+ message;
		
		return message;
	}
}

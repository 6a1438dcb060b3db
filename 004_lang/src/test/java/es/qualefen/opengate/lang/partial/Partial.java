package es.qualefen.opengate.lang.partial;

/**
 * Hands in a partial implementation from outside the proxy's package, as a user's code does.
 */
public class Partial {
	public static Object greeter() {
		return new Object() {
			public String greet(String name) { return "hey " + name; }
		};
	}
}

package es.qualefen.opengate.lang;

/** A bean interface for the tests: ClassHelper finds only top-level classes. */
public interface Endpoint {
	String getURL();
	void setURL(String url);
	Boolean isSecure();
	void setSecure(Boolean secure);
}

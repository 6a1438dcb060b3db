package es.qualefen.opengate.config;

/**
 * Useful constants for the system
 */
public class CommonSystemConstants {

	/**
	 * Also used as the suffix of the global key "global.node.id" and as a system property name.
	 */
	public static final String NODE_ID = "node.id";
	
	public static final String PROCESS_NAME = "process.name";

}

/*
 * Loads global settings once, when the class is first used. initialize works out a common config
 * folder from the parent of the working directory, publishes it as a system property, and reads
 * global-conf/global.properties into a shared static Properties. The node id from that file is
 * then exported as a system property. Lookups read the shared Properties and follow "${key}" style
 * references recursively.
 */
package es.qualefen.opengate.config;

import java.io.File;
import java.io.FileInputStream;
import java.util.Properties;
import java.util.StringTokenizer;

/**
 * Application configuration holder
 */
public class CommonConfig {

	public static final String GLOBAL_FOLDER_NAME = "global-conf";
	public static final String GLOBAL_FILE_NAME = "global.properties";
	public static final String COMMON_CONFIG_FOLDER = "common-conf";
	public static final String USER_DIR_PROPERTY = "user.dir";
	public static final String COMMON_CONFIG_PROPERTY = "common.config.dir";

	// global properties loaded from global.properties
	private static Properties globalProp;

	static {
		// Running initialize at class load means globalProp is filled before any getProperty call;
		// a later initialize call replaces it.
		initialize();
	}

	public static void initialize() {
		File userDirFolder = new File(System.getProperty(USER_DIR_PROPERTY));
		// For example, a user.dir of /opt/app/bin gives a common.config.dir of
		// /opt/app/common-conf.
		System.setProperty(COMMON_CONFIG_PROPERTY, userDirFolder.getParent() + File.separator + COMMON_CONFIG_FOLDER);

		globalProp = getGlobalProperties();
		// With the "global." prefix this looks up the key "global.node.id".
		String nodeId = getProperty(CommonProperty.NODE);

		if (nodeId != null) {
			// export system property to bean
			System.setProperty(CommonSystemConstants.NODE_ID, nodeId);
		}
	}

	/**
	 * @return global properties file
	 */
	public static Properties getGlobalProperties() {
		Properties properties = new Properties();
		String globalPropPath = File.separator + GLOBAL_FOLDER_NAME + File.separator + GLOBAL_FILE_NAME;
		File configFolder = null;

		try {
			// The working-directory copy wins, and the common folder is tried only when that file
			// is absent or not a regular file. If neither exists, an empty Properties is returned.
			// Load errors are printed and whatever was read so far is returned.
			if ((configFolder = new File(System.getProperty(USER_DIR_PROPERTY) + globalPropPath)) != null && configFolder.exists() && configFolder.isFile()) {
				try (FileInputStream in = new FileInputStream(configFolder)) {
					properties.load(in);
				}
			} else {
				if ((configFolder = new File(System.getProperty(COMMON_CONFIG_PROPERTY) + globalPropPath)) != null && configFolder.exists() && configFolder.isFile()) {
					try (FileInputStream in = new FileInputStream(configFolder)) {
						properties.load(in);
					}
                }
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return properties;
	}

	/**
	 * @param _property
	 * @return value for the given global property key
	 */
	public static String getProperty(String _property) {
		String s = globalProp.getProperty(_property);

		// A value such as "${global.node.id}" is split on '$', '{', ',' and '}', which gives the
		// token "global.node.id" to look up in turn. Only the first token is used, so any
		// surrounding text is dropped.
		if (s != null && s.contains("$"))
			s = getProperty(new StringTokenizer(s, "${,}").nextToken());

		return s;
	}

	/**
	 * @param _commonProperty
	 * @return value for the given global property key
	 */
	public static String getProperty(CommonProperty _commonProperty) {
		String s = globalProp.getProperty(_commonProperty.getProperty());

		if (s != null && s.contains("$"))
			s = getProperty(new StringTokenizer(s, "${,}").nextToken());

		return s;
	}

}

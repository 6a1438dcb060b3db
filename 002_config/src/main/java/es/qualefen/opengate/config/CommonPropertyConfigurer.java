package es.qualefen.opengate.config;

import java.io.File;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.config.PropertyPlaceholderConfigurer;
import org.springframework.core.io.Resource;
import org.springframework.core.io.UrlResource;

/**
 * Wrapper of PropertyPlaceholderConfigurer.<br />
 *
 * It searches property configuration files in <b>user.dir</b> and <b>common.config.dir</b>
 * folders, and load them into spring context
 */
public class CommonPropertyConfigurer extends PropertyPlaceholderConfigurer {

	List<Resource> resources;

	String commonDir;

	String userDir;

	public CommonPropertyConfigurer() {
		super();
		// Sets common.config.dir before the next lines read it.
		CommonConfig.initialize();
		resources = new ArrayList<Resource>();
		commonDir = System.getProperty(CommonConfig.COMMON_CONFIG_PROPERTY);
		userDir = System.getProperty(CommonConfig.USER_DIR_PROPERTY);
	}

	/**
	 * Checks if given <b>_location</b> file is in <b>user.dir</b> or <b>common.config.dir</b> and adds
	 * it to <b>resources</b>
	 *
	 * @param _location property file to be loaded to context
	 */
	private void addResource(String _location) {
		String localPath = userDir + File.separator + _location;
		String commonPath = commonDir + File.separator + _location;
		File configFolder = null;
		// For each location the working-directory file takes precedence and the common folder is
		// only a fallback. A file missing from both aborts context setup with a RuntimeException.
		if ((configFolder = new File(localPath)) != null && configFolder.exists() && configFolder.isFile()) {
			try {
				resources.add( new UrlResource("file:" + configFolder.getPath()) );
			} catch (MalformedURLException e) {
				e.printStackTrace();
			}

		} else {
			if ((configFolder = new File(commonPath)) != null && configFolder.exists() && configFolder.isFile()) {
				try {
					resources.add( new UrlResource("file:" + configFolder.getPath()) );
				} catch (MalformedURLException e) {
					e.printStackTrace();
				}
			} else {
				throw new RuntimeException("No config file could be found on : " + localPath + " nor " + commonPath);
			}
		}
	}

	/**
	 * Sets property files that will be loaded to spring context (see <b>resources</b>)
	 *
	 * @param _configFiles
	 */
	public void setConfigFiles(List<ConfigFile> _configFiles) {
		// Clears the list so a repeated call replaces the earlier files instead of adding to them.
		resources.clear();
		List<String> registeredLocations = new ArrayList<String>();
		for (ConfigFile configFile : _configFiles) {
			List<String> configLocations = configFile.getLocations();
			for (String location : configLocations) {
				// A location shared by several ConfigFile groups is registered once, at its first
				// position. That order matters because later files override earlier ones in the
				// placeholder configurer.
				if (!registeredLocations.contains(location)) {
					registeredLocations.add(location);
					addResource(location);
				}
			}
		}
		Resource[] locations = resources.toArray(new Resource[resources.size()]);
		super.setLocations( locations );
	}

}

/*
 * Holds a list of property file paths, converting '/' to the platform separator when they are set.
 * toString prints them in brackets, with a comma after each one.
 */
package es.qualefen.opengate.config;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.springframework.util.StringUtils;

/**
 * Groups all property files for an interface
 */
public class ConfigFile {

	private List<String> locations;

	@Override
	public String toString() {
		StringBuffer stringBuffer = new StringBuffer();
		stringBuffer.append("[");
		for (String location : locations) {
			stringBuffer.append(location + ",");
		}
		stringBuffer.append("]");
		return stringBuffer.toString();
	}

	public List<String> getLocations() {
		return locations;
	}

	/**
	 * Builds a new list, so later changes to the caller's list are not seen. For example, on
	 * Windows "conf/a.properties" becomes "conf\a.properties".
	 */
	public void setLocations(List<String> _locations) {
		locations = new ArrayList<String>();
		for (String location : _locations) {
			locations.add(StringUtils.replace(location, "/", File.separator));
		}
	}

}

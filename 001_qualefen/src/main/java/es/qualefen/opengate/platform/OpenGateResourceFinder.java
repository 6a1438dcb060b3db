/*
 * Finds a resource file by name: it builds an ordered list of candidate folders from a root, its
 * parent and their config-like entries, returns the absolute path of the first match, and the
 * other variants turn that path into a File, URI, URL or string.
 */
package es.qualefen.opengate.platform;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FilenameFilter;
import java.io.IOException;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class OpenGateResourceFinder {
	
	public static String findResource(String _resource) throws IOException {
		
		// The no-root variants search from the process working directory.
		String rootDir = System.getProperty("user.dir");
		return findResource(_resource, rootDir);
	}
	
	public static String findResource(String _resource, String _rootDir) throws IOException {
		
		String systemProperty = System.getProperty("opengate.confdir");
		String path = null;
		// An entry matches if its name contains "conf" or the value of the opengate.confdir
		// property; an unset property is null, which StringUtils.contains never matches.
		ConfigFileFilter filterConf = new ConfigFileFilter(new String[]{"conf",systemProperty});
		File fileOne = new File(_rootDir+File.separator);
		// listFiles returns null when the path is not a readable directory, hence the null checks
		// below.
		File[] listDirectoriesRootFilter = fileOne.listFiles(filterConf);
		
		File fileTwo = new File(_rootDir+File.separator+".."+File.separator);
		File[] listDirectoriesParentFilter = fileTwo.listFiles(filterConf);
		
		// Search order is root, parent, then matching entries of the root, then of the parent; the
		// first existing match wins, so a file in the root hides one in conf.
		List<File> listDirectories = new ArrayList<File>();
		listDirectories.add(fileOne);
		listDirectories.add(fileTwo);
		
		if(listDirectoriesRootFilter != null) {
			listDirectories.addAll(Arrays.asList(listDirectoriesRootFilter));
		}
		
		if(listDirectoriesParentFilter != null) {
			listDirectories.addAll(Arrays.asList(listDirectoriesParentFilter));
		}
	
		for(File directory: listDirectories) {
			// Example: root /app and resource "a.properties" try /app/a.properties, then
			// /app/../a.properties, then /app/conf/a.properties; a matching entry that is a file
			// yields no match.
			File fileNew = new File(directory+File.separator+_resource);			
			if(fileNew.exists()) {
				path = fileNew.getAbsolutePath();
				break;
			}
		}
		if(path == null) {
			String foldersString = listDirectories.isEmpty() ? 
					"\n" + fileOne.getCanonicalPath() + "\n" + fileTwo.getCanonicalPath() :
					StringUtils.join(listDirectories.iterator(), '\n');
			// The message lists every folder that was searched, one per line.
			throw new FileNotFoundException("Can't find\n "
					+ _resource + " in any of these folders:"
					+ foldersString );
		}
		
		return path;
	}

	public static File findResourceAsFile(String _resource) throws IOException {
		
		// Uses the working directory as root.
		String path = findResource(_resource);
		File file = new File(path);
		
		return file;
	}
	
	public static URL findResourceAsUrl(String _resource) throws IOException {
		return findResourceAsUri(_resource).toURL();
	}
	
	public static String findResourceAsUrlString(String _resource) throws IOException {
		return findResourceAsUrl(_resource).toString();
	}
	
	private static URI findResourceAsUri(String _resource) throws IOException {
		return findResourceAsFile(_resource).toURI();
	}
	
	public static String findResourceAsUriString(String _resource) throws IOException {
		return findResourceAsUri(_resource).toString();
	}
	
	public static class ConfigFileFilter implements FilenameFilter { 
		
		private String m_filter = null;
		private String[] m_filters = null;
		
		public ConfigFileFilter(String _filter) {
			m_filter = _filter;
		}
		
		public ConfigFileFilter(String[] _filters) {
			m_filters = _filters;
		}
		
        /**
         * A single filter takes precedence; otherwise a name is accepted if any array entry is a
         * substring of it.
         */
        public boolean accept(File _dir, String _name) { 
        	if(m_filter != null) {
	            return StringUtils.contains(_name, m_filter);
        	}
	        for(String filter: m_filters) {
	        	if(StringUtils.contains(_name, filter))
	        		return true;
	        }
	        return false;
	    } 
	}
}

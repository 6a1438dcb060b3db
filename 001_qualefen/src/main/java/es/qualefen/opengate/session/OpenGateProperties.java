/*
 * Loads connection settings from a properties file or stream and exposes typed getters for each
 * key constant; the numeric getters parse on every call, so a bad value fails when read, not when
 * loaded.
 */
package es.qualefen.opengate.session;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * 
 *  OpenGate Properties
 *
 */
public class OpenGateProperties extends Properties {
        
    /**
     * Relative, so FileInputStream resolves it against the process working directory.
     */
    public static final String DEFAULT_OPENGATE_PROPERTIES_FILE_PATH = "resources/opengate.properties";
    
    public static final String HOST_KEY = "opengate.host";
    public static final String PORT_KEY = "opengate.port";
    public static final String WEB_PORT_KEY = "opengate.webport";
    public static final String ROLE_KEY = "opengate.role";
    public static final String LOGIN_KEY = "opengate.login";
    public static final String PASSWORD_KEY = "opengate.password";
    public static final String CHANNEL_KEY = "opengate.channel";
    public static final String ORGANIZATION_KEY = "opengate.organization";
    public static final String DEFAULT_KEY = "opengate.default";
    public static final String TIMEOUT_KEY = "opengate.timeout";
    public static final String OG_FTP_PORT_KEY = "opengate.ogftpport";
    
    public OpenGateProperties() throws IOException {
    	this(DEFAULT_OPENGATE_PROPERTIES_FILE_PATH);
    }

    public OpenGateProperties(final String propertiesFilePath) throws IOException {
    	// A missing file throws FileNotFoundException here, before anything is loaded.
    	this(new FileInputStream(propertiesFilePath));
    }
    
    /**
     * Closes the stream after the load, also when it fails, so the caller must not reuse it.
     */
    public OpenGateProperties(final InputStream _stream) throws IOException {        
        try {
            // Properties.load reads the stream as ISO-8859-1 and trims leading but not trailing
            // whitespace from values.
            this.load(_stream);        
        } finally {
            _stream.close();
        }
    }

    public String getHost() {
        // The string getters return null when the key is absent.
        return this.getProperty(HOST_KEY);
    }
    
    public int getOgFtpPort() {
    	// Throws NumberFormatException if the key is missing or the value is not a plain integer,
    	// for example "2121 " with a trailing space.
    	return Integer.parseInt(this.getProperty(OG_FTP_PORT_KEY));
    }

    public int getPort() {
        return Integer.parseInt(this.getProperty(PORT_KEY));
    }
    
    public String getRole() {
        return this.getProperty(ROLE_KEY);
    }
    
    public String getLogin() {
        return this.getProperty(LOGIN_KEY);
    }
    
    public String getPassword() {
        return this.getProperty(PASSWORD_KEY);
    }
    
    public String getChannel() {
        return this.getProperty(CHANNEL_KEY);
    }
    
    public String getOrganization() {
        return this.getProperty(ORGANIZATION_KEY);
    }
    
    public String getDefaultDestination() {
        return this.getProperty(DEFAULT_KEY);
    }
    
    public long getTimeout() {
        // The value is parsed as given; no unit conversion happens here.
        return Long.parseLong(this.getProperty(TIMEOUT_KEY));
    }

    public int getWebPort() {
		return Integer.parseInt(this.getProperty(WEB_PORT_KEY));
	}
}

/*
 * Finds a log4j configuration file among candidate paths and applies the first one that exists;
 * when none is found, it sets the root logger to ALL. getLog4jPaths turns each relative name into
 * an absolute path under the working directory and adds a second path under the directory in the
 * system property common.config.dir, when that property is set. loadConfiguration tries these
 * paths in order.
 */
package es.qualefen.opengate.logging;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.log4j.Level;
import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;
import org.apache.log4j.xml.DOMConfigurator;

/**
 * Permite cargar y obtener las configuraciones de log.
 */
public class LogConfigFileUtils {

    private static final List<String> DEFAULT_LOG_FILES = Arrays.asList("logging-conf/log4j.xml", "logging-conf/log4j.properties");

    public static Logger loadConfiguration() {
        return loadConfiguration(DEFAULT_LOG_FILES);
    }

    public static Logger loadConfiguration(String _path) {
        return loadConfiguration(Arrays.asList(_path));
    }

    /**
     * Only the first existing regular file is applied, and the repository is reset before that, so
     * levels and appenders from an earlier configuration do not carry over.
     */
    public static Logger loadConfiguration(List<String> _paths) {
        List<String> log4paths = getLog4jPaths(_paths);
        boolean configured = false;
        for(String log4jPath : log4paths) {
            File file;
            if((file = new File(log4jPath).getAbsoluteFile())!=null && file.exists() && file.isFile()) {
                String path = file.getPath();
                System.out.println("LoggingInitializer: using configuration "+path);
                // resetea la configuracion del framework
                LogManager.getLoggerRepository().resetConfiguration();
                // ahora esta seguro que puede recargar la configuracion
                if(path.endsWith(".xml")) {
                    // The extension alone chooses the parser: ".xml" goes to DOMConfigurator and
                    // ".properties" to PropertyConfigurator.
                    DOMConfigurator.configure(path);
                } else if(path.endsWith(".properties")) {
                    PropertyConfigurator.configure(path);
                }
                configured = true;
                break;
            }
        }

        // Fallback: no file is read and no appender is added here; only the root level is raised
        // to ALL.
        if(!configured) {
            System.out.println("Neither of files: "+log4paths+" was found. Using default logging configuration");
            Logger.getRootLogger().setLevel(Level.ALL);
        }

        return Logger.getRootLogger();
    }

    public static List<String> getLog4jPaths() {
        return getLog4jPaths(DEFAULT_LOG_FILES);
    }

    /**
     * Each name yields its local path and then its common-directory path. With the working
     * directory /app and common.config.dir=/etc/og, the defaults give /app/logging-conf/log4j.xml,
     * /etc/og/logging-conf/log4j.xml, /app/logging-conf/log4j.properties and
     * /etc/og/logging-conf/log4j.properties, so an XML file in either place wins over a properties
     * file.
     */
    public static List<String> getLog4jPaths(List<String> _partialPath) {
        List<String> log4paths = new ArrayList<String>();
        String commonDir = System.getProperty("common.config.dir");
        for(String log4jFilePath : _partialPath) {
            log4paths.add(absolutePath(log4jFilePath));
            if(commonDir!=null) {
                log4paths.add(absolutePath(commonDir + File.separator + log4jFilePath));
            }
        }
        return log4paths;
    }

    private static String absolutePath(String _relative) {
        return new File(_relative).getAbsoluteFile().getPath();
    }

}

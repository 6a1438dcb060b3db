package es.qualefen.opengate.logging;

import org.apache.log4j.Hierarchy;
import org.apache.log4j.Level;
import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.DefaultRepositorySelector;
import org.apache.log4j.spi.LoggerFactory;
import org.apache.log4j.spi.RootLogger;
import org.apache.log4j.varia.NullAppender;

/**
 * Clase de inicializacion del framework de log.
 * Debe ser la primera clase en inicializarse, puesto que si hay que reconfigurar el proceso de logging se debe hacer
 * antes que cualquier log4j.LogManager llame a su metodo de inicilizacion
 * 
 */
public class LoggingInitializer {

	// OGLog4jLoggerFactory que proporciona la instancia de la implementacion del logger:
	private static final OGLog4jLoggerFactory ogLog4jLoggerFactory;
	private static final CustomHierarchy customHierarchy;
	private static Logger rootLogger;
	static {
		// commons-logging delega el logging en log4j 1
		System.setProperty("org.apache.commons.logging.log", "org.apache.commons.logging.impl.Log4JLogger");
		// Stops log4j from configuring itself from default files, so reloadConfiguration is the
		// only source of configuration.
		System.setProperty("log4j.defaultInitOverride", "true");
		ogLog4jLoggerFactory = new OGLog4jLoggerFactory();
		customHierarchy = new CustomHierarchy();
		// Root of the default repository, taken before the selector is replaced;
		// reloadConfiguration overwrites it.
		rootLogger = LogManager.getRootLogger();
		// From here on, LogManager serves customHierarchy. The null guard leaves the selector
		// replaceable.
		LogManager.setRepositorySelector(new DefaultRepositorySelector(customHierarchy), null);
		reloadConfiguration();
	}

	private static class StubLogger extends Logger {
		public StubLogger() {
			super("stub-root-logger");
			repository = new Hierarchy(new RootLogger(Level.DEBUG));
			level = Level.DEBUG;
			this.addAppender(new NullAppender());
		}
	}
	
	/**
	 * While frozen, the root logger is a DEBUG stub with a NullAppender, so logging through
	 * LogManager's root is discarded. resetConfiguration is ignored, and new loggers use the
	 * caller's factory, or the default one. It is unfrozen only inside reloadConfiguration.
	 */
	private static class CustomHierarchy extends Hierarchy {
		private final StubLogger stubLogger = new StubLogger();
		private boolean frozen;

		public CustomHierarchy() {
			super(new RootLogger(Level.DEBUG));
		}
		
		public void freeze() {
			this.frozen = true;
		}		
		
		public Logger getRootLogger() {
			return this.frozen?this.stubLogger:super.getRootLogger();
		}
		
		public void resetConfiguration() {
			if(!this.frozen) {
				super.resetConfiguration();
			}
		}
		
		public void defrost() {
			this.frozen = false;
		}
		
		public Logger getLogger(String name) {
			// While unfrozen, new loggers come from ogLog4jLoggerFactory.
			return this.frozen?super.getLogger(name):super.getLogger(name, ogLog4jLoggerFactory);
		}

		public Logger getLogger(String name, LoggerFactory factory) {
			// Also the form PropertyConfigurator calls, with log4j's default factory.
			return super.getLogger(name, this.frozen?factory:ogLog4jLoggerFactory);
		}
	}
	
	/**
	 * Fuerza la inicializacion estatica de esta clase.
	 * @return LoggingInitializer.class
	 */
	public static Class initialize() { return LoggingInitializer.class; }
	/**
	 * Constructor privado, para no ser instanciado
	 */
	private LoggingInitializer() {}
	
	/**
	 * Se recarga la configuracion
	 */
	public static void reloadConfiguration() {
		// Defrosts first so loadConfiguration can reset and reach the real root logger. Freezing
		// afterwards keeps that root in rootLogger while other callers get the stub.
		customHierarchy.defrost();
		rootLogger = LogConfigFileUtils.loadConfiguration(); 
		customHierarchy.freeze();
	}	
	
	/*package*/ static Logger getRootLogger() {
		return rootLogger;
	}
	
	/*package*/ static CustomHierarchy getCustomHierarchy() {
		return customHierarchy;
	}
	
	
}

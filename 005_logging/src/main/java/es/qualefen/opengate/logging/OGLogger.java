package es.qualefen.opengate.logging;

import es.qualefen.opengate.exception.RootExceptionInterface;

import java.lang.management.ManagementFactory;
import java.lang.management.RuntimeMXBean;

import org.apache.log4j.Logger;
import org.apache.log4j.MDC;

/**
 * Logger principal de la plataforma. Contiene una serie de metodos para llevar
 * un trace de la ejecucion del aplicativo. 
 * </p>
 * Usar: 
 * <pre>
 * {@code protected static final OGLogger logger = OGLogger.getLogger(MyClass.class);}
 * </pre>
 */
public class OGLogger extends AbstractOGLogger {
	/**
	 * Width of the process part of processId. Shorter names are right-padded with spaces; longer
	 * ones keep their last four characters.
	 */
	private final static String NAME_MASK = "    ";

	private static final OGLog4jLoggerFactory ogLog4jLoggerFactory = new OGLog4jLoggerFactory();
	
	/**
	 * Obtiene la instancia del objeto logger por el nombre
	 * 
	 * @param name
	 * @return OGLogger
	 */
	public static OGLogger getLogger(String name) {
		// Returns a new wrapper on every call; the log4j logger behind it is shared per name by
		// the repository.
		return new OGLogger(Logger.getLogger(name, ogLog4jLoggerFactory), name);
	}
	
	/**
	 * Obtiene la instancia del objeto logger por la clase
	 * 
	 * @param clazz
	 * @return OGLogger
	 */
	public static OGLogger getLogger(Class clazz) {
		String name = clazz.getName();
		return new OGLogger(Logger.getLogger(name, ogLog4jLoggerFactory), name);
	}
	
	/**
	 * Crea el logger y registra el identificador del proceso en el MDC.
	 */	
	protected OGLogger(Logger logger, String category) {
		super(logger, category);
		// The MDC is per thread, so processId is set only for the thread constructing this logger,
		// and each construction overwrites it.
		registerProcess();
	}
	
	public void debug(Object msg, RootExceptionInterface throwable) {
		super.debug(msg, throwable);
	}
	public void debug(Object msg, Throwable throwable) {
		super.debug(msg, throwable);
	}
	public void debug(Object msg) {
		super.debug(msg);
	}
	public void error(Object msg, Throwable throwable) {
		super.error(msg, throwable);
	}
	public void error(Object msg) {
		super.error(msg);
	}
	public void error(RootExceptionInterface e) {
		super.error(e);
	}
	public void error(Throwable e) {
		super.error(e);
	}
	public void info(Object msg, RootExceptionInterface throwable) {
		super.info(msg, throwable);
	}
	public void info(Object msg, Throwable throwable) {
		super.info(msg, throwable);
	}
	public void info(Object msg) {
		super.info(msg);
	}
	public boolean isDebugEnabled() {
		return super.isDebugEnabled();
	}
	public boolean isInfoEnabled() {
		return super.isInfoEnabled();
	}
	public boolean isTraceEnabled() {
		return super.isTraceEnabled();
	}
	public void trace(Object msg) {
		super.trace(msg);
	}
	public void warn(Object msg, RootExceptionInterface throwable) {
		super.warn(msg, throwable);
	}
	public void warn(Object msg, Throwable throwable) {
		super.warn(msg, throwable);
	}
	public void warn(Object msg) {
		super.warn(msg);
	}
	public void warn(Throwable throwable) {
		super.warn(throwable);
	}

	// El nombre proviene de la propiedad node.id y del process.name
	protected void registerProcess() {
		// se registra el proceso
		String nodeId = System.getProperty("node.id");
		String processName = System.getProperty("process.name");
		
		String processNameFormated  = formatProcessName(processName);
		
		RuntimeMXBean rt = ManagementFactory.getRuntimeMXBean(); 

		// Needs both properties, else the JVM runtime name is used. node.id=3 with
		// process.name=gateway gives "N3-eway"; process.name=ab gives "N3-ab  ".
		String id = nodeId!=null && processName!=null? "N"+nodeId+"-"+processNameFormated : rt.getName();
				
		MDC.put("processId", id);
	}
	
	private String formatProcessName(String processName) {
		if(processName == null) {
			return null;
		}
		
		String processNameFormated = null;
		if(processName.length() < NAME_MASK.length()) {
			processNameFormated = processName + NAME_MASK.substring(processName.length());		
		}
		else {
			processNameFormated = processName.substring(processName.length() - NAME_MASK.length());		
		}
		return processNameFormated;
	}	

}

package org.apache.log4j;

/**
 * Logger made by OGLog4jLoggerFactory. It logs with the fully qualified class name it is given,
 * so that the location in a layout (%C %M %L) names the class that called that one.
 */
public class OGLog4jLogger extends Logger {
	private final String fqcn;

	public OGLog4jLogger(String name, String fqcn) {
		super(name);
		this.fqcn = fqcn;
	}

	public void debug(Object message) {
		log(Level.DEBUG, message);
	}

	public void info(Object message) {
		log(Level.INFO, message);
	}

	public void warn(Object message) {
		log(Level.WARN, message);
	}

	public void error(Object message) {
		log(Level.ERROR, message);
	}

	public void log(Priority priority, Object message) {
		// Same checks as Category: the repository threshold, then the effective level.
		if (repository.isDisabled(priority.toInt())) {
			return;
		}
		if (priority.isGreaterOrEqual(getEffectiveLevel())) {
			forcedLog(fqcn, priority, message, null);
		}
	}
}

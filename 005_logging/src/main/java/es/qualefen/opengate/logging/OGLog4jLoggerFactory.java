package es.qualefen.opengate.logging;

import org.apache.log4j.Logger;
import org.apache.log4j.OGLog4jLogger;
import org.apache.log4j.spi.LoggerFactory;

public class OGLog4jLoggerFactory implements LoggerFactory {
	/**
	 * Devuelve la instancia de la implementacion del Logger a utilizar (org.apache.log4j.OGLog4jLogger) para la creacion
	 * de la instancia del ogLogger.
	 * @param name Categoria o nombre del logger a crear. Es necesario para generar la nueva instancia
	 * @return Nueva instancia del Logger indicado, para la categoria o nombre indicado en el parametro
	 */
	public Logger makeNewLoggerInstance(String name) {
		// The hierarchy calls this once per new name and caches the result, so each category gets
		// one instance.
		return new OGLog4jLogger(name, "es.qualefen.opengate.logging.OGLogger");
	}
}

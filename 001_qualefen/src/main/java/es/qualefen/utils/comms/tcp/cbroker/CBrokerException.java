package es.qualefen.utils.comms.tcp.cbroker;

import es.qualefen.opengate.lang.SerialVersionuidGenerator;
import es.qualefen.utils.errors.CErrorConstants;

/**
 * Excepción de la clase CBroker con la codificación del problema.
 * Esta clase es de utilidad para el programados vs peticiones fallidas
 * de comandos en la capa de broker.
 *
 */

public class CBrokerException extends Exception {

	/**
	 * Uses the same keyword-derived UID scheme as ASBufferException.
	 */
	static private final long serialVersionUID = SerialVersionuidGenerator.fromCVSVersion("$Revision: 1.1 $", "$Date: 2010/02/10 15:13:22 $");

	/**
	 * Defaults to 100, but the only constructor overwrites it, so getErrorCode returns the code
	 * passed in.
	 */
	private int errCode = CErrorConstants.NO_ERROR;

	/**
	 * Devuelve el código del error para la excepción
	 * @return int el código del error.
	 */
	public int getErrorCode() {

		return errCode;
	}

	/**
	 * Constructor de la excepción.
	 *
	 * @param excp el mensaje de error
	 * @param errC el código del error.
	 */
	public CBrokerException(String excp, int errC) {

		super(excp);

		errCode = errC;

	}

}

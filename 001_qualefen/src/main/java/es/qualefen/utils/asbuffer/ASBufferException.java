package es.qualefen.utils.asbuffer;

import es.qualefen.opengate.lang.SerialVersionuidGenerator;

/**
 * Excepción propia de la clase ASBuffer para el tratamiento de errores en general 
 **/
public class ASBufferException extends Exception {

	/**
	 * The serial version UID is derived from the revision and date keyword strings rather than
	 * written as a literal.
	 */
	static private final long serialVersionUID = SerialVersionuidGenerator.fromCVSVersion("$Revision: 1.1 $", "$Date: 2010/02/10 15:13:22 $");


	/**
	 * Exception para ASBuffer
	 *
	 * @param excp mensaje identificativo
	 *
	 **/
	public ASBufferException(String excp) {

		super(excp);
	}

}

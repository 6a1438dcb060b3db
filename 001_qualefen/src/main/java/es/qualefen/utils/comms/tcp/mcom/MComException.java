package es.qualefen.utils.comms.tcp.mcom;

import es.qualefen.opengate.lang.SerialVersionuidGenerator;
import es.qualefen.utils.errors.CErrorConstants;

/**
 * Clase que define una excepcion del protocolo MCOM
 */
public class MComException extends Exception {

    private static final long serialVersionUID = SerialVersionuidGenerator.fromCVSVersion("$Revision: 1.1 $","$Date: 2010/02/10 15:13:23 $");

    /**
     * Codigo de error, por defecto = error general del protocolo
     */
    private int errorCode = CErrorConstants.NO_ERROR;

    /**
     * @return Codigo de error de la excepcion
     */
    public int getErrorCode() {
		return errorCode;
	}
    
    
    /**
     * @param _exceptionMessage el mensajelogico de la excepcion
     * @param _errorCode error que debe corresponder a alguna de las constantes definidas para errores
     */
    public MComException(String _exceptionMessage, int _errorCode) {
        super(_exceptionMessage);
        errorCode=_errorCode;
    }

    /**
     * Constructor a partir de la causa original (Throwable)
     * @param  _thowable la causa original
     * @param  _errorCode error que debe corresponer a alguna de las constantes definidas para errores
     */
    public MComException(Throwable _thowable, int _errorCode) {
        super(_thowable);
        errorCode=_errorCode;
    }
    
    /**
     * Constructor a partir de la causa original con un mensajeLog que completa a la
     * descripcion obtenida de la causa original 
     * @param _message mensajeLog
     * @param _thowable causa original
     * @param _errorCode error que debe corresponer a alguna de las constantes definidas para errores
     */
    public MComException(String _message, Throwable _thowable, int _errorCode){
        super(_message,_thowable);
        errorCode=_errorCode;
    }
    
    /**
     * @param _message mensajeLog
     */
	public MComException(String _message) {
		super (_message);
	}

	/**
	 * @param _message mensajeLog
	 * @param _cause causa
	 */
	public MComException(String _message, Throwable _cause) {
		super (_message,_cause);
	}

	/**
	 * @param _cause causa
	 */
	public MComException(Throwable _cause) {
		super (_cause);
	}

	/**
	 * Creates an exception with no message, no cause and error code 100.
	 */
	public MComException() {
		super ();
	}
}

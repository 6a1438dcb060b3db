package es.qualefen.opengate.session.mapped;

import es.qualefen.opengate.session.OpenGateSession;

/**
 * 
 * 
 * Encapsula información encargada de gestionar las respuestas a peticiones
 * realizadas en OpenGate.
 * 
 * 
 */
public class ResponseInfo {

	/** Identificador del comando */
	private long m_commandId;

	/** Código de error de la petición. */
	private String m_errorCode;

	/**
	 * Sesión mapeada de OpenGate de la que proviene la respuesta.
	 */
	private OGMappedSession m_mappedSession;

	/**
	 * Sesión de OpenGate (de bajo nivel) de la que proviene la respuesta.
	 */
	private OpenGateSession m_openGateSession;

	/** Código de estado. */
	private int m_status;

	/**
	 * Constructor de la clase.
	 * 
	 * @param _commandId
	 *            Identificador del comando
	 * @param _status
	 *            Código de estado
	 * @param _errorCode
	 *            Código de error
	 * @param _openGateSession
	 *            Sesión de OpenGate (de bajo nivel) de la que proviene la
	 *            respuesta
	 * @param _mappedSession
	 *            Sesión de OpenGate mapeada de la que proviene la respuesta
	 */
	public ResponseInfo(long _commandId, int _status, String _errorCode,
			OpenGateSession _openGateSession, OGMappedSession _mappedSession) {
		// OGMappedSession.handleResponse builds one of these for each response. The command id,
		// status and error code come straight from the low-level callback. The two sessions give
		// the response handler a way to send follow-up messages.
		super();
		m_commandId = _commandId;
		m_status = _status;
		m_errorCode = _errorCode;
		m_openGateSession = _openGateSession;
		m_mappedSession = _mappedSession;
	}

	/**
	 * Obtiene el identificador del comando
	 * 
	 * @return Identificador del comando
	 */
	public long getCommandId() {
		return m_commandId;
	}

	/**
	 * Establece el identificador del comando
	 * 
	 * @param _commandId
	 *            Identificador del comando
	 */
	public void setCommandId(long _commandId) {
		// All fields are mutable. Changing them affects only this instance and is not reported
		// back to either session.
		m_commandId = _commandId;
	}

	/**
	 * Obtiene el código de error
	 * 
	 * @return Código de error
	 */
	public String getErrorCode() {
		// The value is passed through unchanged from the session callback. This class neither
		// parses nor checks it.
		return m_errorCode;
	}

	/**
	 * Establece el código de error
	 * 
	 * @param _errorCode
	 *            Código de error
	 */
	public void setErrorCode(String _errorCode) {
		m_errorCode = _errorCode;
	}

	/**
	 * Obtiene el código de estado
	 * 
	 * @return Código de estado
	 */
	public int getStatus() {
		// 100 is the only status for which OGMappedSession deserializes a payload. Any other
		// status reaches the handler with a null output object.
		return m_status;
	}

	/**
	 * Establece el código de estado
	 * 
	 * @param _status
	 *            Código de estado de la respuesta
	 */
	public void setStatus(int _status) {
		m_status = _status;
	}

	/**
	 * Obtiene la sesión de OpenGate mapeada de la que proviene la respuesta
	 * 
	 * @return Sesión de OpenGate mapeada de la que proviene la respuesta
	 */
	public OGMappedSession getMappedSession() {
		return m_mappedSession;
	}

	/**
	 * Establece la sesión de OpenGate mapeada de la que proviene la respuesta
	 * 
	 * @param _mappedSession
	 *            Sesión de OpenGate mapeada de la que proviene la respuesta
	 */
	public void setMappedSession(OGMappedSession _mappedSession) {
		m_mappedSession = _mappedSession;
	}

	/**
	 * Obtiene la sesión de OpenGate (de bajo nivel) de la que proviene la
	 * respuesta
	 * 
	 * @return Sesión de OpenGate (de bajo nivel) de la que proviene la
	 *         respuesta
	 */
	public OpenGateSession getOpenGateSession() {
		return m_openGateSession;
	}

	/**
	 * Establece la sesión de OpenGate (de bajo nivel) de la que proviene la
	 * respuesta
	 * 
	 * @param _openGateSession
	 *            Sesión de OpenGate (de bajo nivel) de la que proviene la
	 *            respuesta
	 */
	public void setOpenGateSession(OpenGateSession _openGateSession) {
		m_openGateSession = _openGateSession;
	}

}

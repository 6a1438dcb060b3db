package es.qualefen.opengate.session.mapped;

import es.qualefen.opengate.common.ogmessage.OGMessage;
import es.qualefen.opengate.session.OpenGateRemoteException;
import es.qualefen.opengate.session.OpenGateSession;
import es.qualefen.opengate.session.OpenGateSessionException;
import es.qualefen.opengate.session.OpenGateSessionListener;
import es.qualefen.opengate.session.mapped.serializable.OGSerializable;
import es.qualefen.utils.errors.CErrorConstants;

import java.lang.reflect.Method;

import org.apache.log4j.Logger;

/**
 * OGMappedSession.
 * 
 * Encapsula la sesión con OpenGate de bajo nivel utilizando clases abstractas
 * asociadas a operaciones. Esta sesión es transparente.
 * 
 *
 */
public class OGMappedSession implements OpenGateSessionListener {

	/** Logger */
	private Logger m_logger = Logger.getLogger(OGMappedSession.class);

	/**
	 * Almacén de información de las operaciones que tendrá accesibles la
	 * sesión.
	 */
	private OGMessageMap m_messageMap = null;

	/** Sesión de bajo nivel con OpenGate. */
	private OpenGateSession m_openGateSession = null;

	/** Default constructor. */
	public OGMappedSession() {
		// This constructor leaves the session and the map null and does not call init(). No
		// operation listener is registered until both setters have run and init() is called.
		super();
	}

	/**
	 * Constructor.
	 * 
	 * @param _openGateSession
	 *            Sesión de bajo nivel en OpenGate
	 * @param _messageMap
	 *            Registro de mensajes OpenGate asociados
	 */
	public OGMappedSession(OpenGateSession _openGateSession,
			OGMessageMap _messageMap) {
		super();
		m_openGateSession = _openGateSession;
		m_messageMap = _messageMap;
		// init() needs both fields assigned, because it registers this object on the session for
		// every operation in the map.
		init();
	}

	/**
	 * Inicializar sesión. Para cada operación disponible registra la sesión
	 * como listener.
	 */
	public void init() {
		m_logger.debug("Registering operation names in session...");
		// With no map, nothing is registered. A map that lists any operation names requires a
		// non-null session.
		if (m_messageMap != null) {
			String[] operationNames = m_messageMap.getOperationNames();
			for (int i = 0; i < operationNames.length; i++) {
				if(m_logger.isDebugEnabled()){
					m_logger.debug(operationNames[i]);
				}
				// From here on, commands, events and responses for this operation name are
				// delivered to this object.
				this.m_openGateSession.setOperationListener(operationNames[i],
						this);
			}
		}
		if(m_logger.isDebugEnabled()){
			m_logger.debug("...done");
		}
	}

	/**
	 * Añade un handler para los mensajes soportados.
	 * 
	 * @param _mappedHandler
	 *            Handler que trata estos mensajes.
	 */
	public void addMappedHandler(OGMappedHandler _mappedHandler) {
		// Each operation name the handler lists must already be in the map, because every returned
		// entry is dereferenced. A later handler for the same operation replaces the earlier one.
		OGMapInfo[] mapInfos = this.m_messageMap
				.getMappedHandlerInfos(_mappedHandler);
		for (int i = 0; i < mapInfos.length; i++) {
			mapInfos[i].setMappedHandler(_mappedHandler);
		}
	}

	/**
	 * Obtiene el registro con las operaciones soportadas por la sesión
	 * 
	 * @return Registro de operaciones asociadas a la sesión.
	 */
	public OGMessageMap getMessageMap() {
		return m_messageMap;
	}

	/**
	 * Obtiene la sesión de bajo nivel con OpenGate.
	 * 
	 * @return Sesión de bajo nivel con OpenGate.
	 */
	public OpenGateSession getOpenGateSession() {
		return m_openGateSession;
	}

	/**
	 * Método invocado cuando se ha recibido un mensaje de comando.
	 * 
	 * @param _commandId
	 *            Identificador del comando.
	 * @param _openGateSession
	 *            Sesión OpenGate sobre la que se ha recibido el mensaje
	 * @param _message
	 *            Mensaje recibido. Debe ser de tipo comando, esto es, no
	 *            debería ser ni evento ni respuesta.
	 * @return Mensaje respuesta asociado al comando.
	 */
	public OGMessage handleCommand(long _commandId,
			OpenGateSession _openGateSession, OGMessage _message) {
		String str = null;
		if(m_logger.isDebugEnabled()){
			m_logger.debug("Handling command with operation name='"
					+ _message.getOperationName() + "'");
		}
		OGMapInfo mapInfo = m_messageMap.getMapInfo(_message);
		OGSerializable response = null;
		try {
			// getMethod finds only public methods whose parameter types match exactly. The handler
			// method must take exactly the in type, not a supertype of it.
			Class[] clazzes = new Class[] { mapInfo.getInTypeClass() };
			OGMappedHandler handler = mapInfo.getMappedHandler();
			if (handler != null) {

				if(m_logger.isDebugEnabled()){
					m_logger.debug("Handler got " + handler.getClass().getName());
				}
				Method method = handler.getClass().getMethod(
						mapInfo.getMethodName(), clazzes);
				if(m_logger.isDebugEnabled()){
					m_logger.debug("Try to execute method " + method.getName());
				}
				OGSerializable request = mapInfo
						.getInTypeSerializable(_message);
				Object[] params = new Object[] { request };
				// The handler's return value is cast to OGSerializable. A null return produces a
				// null reply message.
				response = (OGSerializable) method.invoke(handler, params);
			} else {
				String operationName = _message.getOperationName();
				m_logger.warn("Can't find handler for operation name "
						+ operationName + " in message " + _message);
				// With no handler, the command goes to the low-level session's listener, whose
				// reply message is returned as it is.
				OpenGateSessionListener openGateSessionListener = this.m_openGateSession
						.getListener();
				if (openGateSessionListener != null) {
					return openGateSessionListener.handleCommand(_commandId,
							_openGateSession, _message);
				}
			}
		} catch (Exception e) {
			// Any failure in class lookup, reflection, deserialization or the handler itself is
			// logged here. The caller gets a null reply and no exception. Exceptions thrown by the
			// handler arrive wrapped in InvocationTargetException.
			this.m_logger.error("Error executing comand", e);
		}
		OGMessage message = null;
		if (response != null) {
			message = new OGMessage();
			message = response.toOGMessage();
		}
		return message;
	}

	/**
	 * Método invocado cuando se ha recibido un mensaje de comando. Esta es una
	 * versión en la que no es necesario conocer la sesión OpenGate de bajo
	 * nivel, pues se utiliza la sesión OpenGate definida en el módulo.
	 * 
	 * @param _message
	 *            Mensaje recibido. Debe ser de tipo comando, esto es, no
	 *            debería ser ni evento ni respuesta.
	 * @return Mensaje respuesta asociado al comando.
	 */
	public OGMessage handleCommand(OGMessage _message) {
		// Passes -1 as the command id and this object's own low-level session.
		return handleCommand(-1, this.m_openGateSession, _message);
	}

	/*
	 * (sin Javadoc)
	 * 
	 * @see
	 * es.qualefen.opengate.session.OpenGateSessionListener#handleControlEvent(es
	 * .amplia.opengate.session.OpenGateSession,
	 * es.qualefen.opengate.common.ogmessage.OGMessage)
	 */
	public void handleControlEvent(OpenGateSession _openGateSession,
			OGMessage _ogMessage) {
		// Control events and connection changes are never mapped. They are only forwarded to the
		// listener of this object's session, not of the session passed in.
		OpenGateSessionListener openGateSessionListener = this.m_openGateSession
				.getListener();
		if (openGateSessionListener != null) {
			openGateSessionListener.handleControlEvent(_openGateSession, _ogMessage);
		}
	}

	/*
	 * (sin Javadoc)
	 * 
	 * @see
	 * es.qualefen.opengate.session.OpenGateSessionListener#handleDownConnection
	 * (es.qualefen.opengate.session.OpenGateSession)
	 */
	public void handleDownConnection(OpenGateSession _openGateSession) {
		OpenGateSessionListener openGateSessionListener = this.m_openGateSession
				.getListener();
		if (openGateSessionListener != null) {
			openGateSessionListener.handleDownConnection(_openGateSession);
		}
	}

	/*
	 * (sin Javadoc)
	 * 
	 * @see
	 * es.qualefen.opengate.session.OpenGateSessionListener#handleEvent(es.qualefen
	 * .opengate .session.OpenGateSession,
	 * es.qualefen.opengate.common.ogmessage.OGMessage)
	 */
	public void handleEvent(OpenGateSession _openGateSession, OGMessage _message) {
		String str = null;
		if(m_logger.isDebugEnabled()){
			m_logger.debug("Handling command with operation name='"
					+ _message.getOperationName() + "'");
		}
		OGMapInfo mapInfo = m_messageMap.getMapInfo(_message);
		try {
			Class[] clazzes = new Class[] { mapInfo.getInTypeClass() };
			OGMappedHandler handler = mapInfo.getMappedHandler();
			if (handler != null) {

				if(m_logger.isDebugEnabled()){
					m_logger.debug("Handler got " + handler.getClass().getName());
				}
				Method method = handler.getClass().getMethod(
						mapInfo.getMethodName(), clazzes);
				if(m_logger.isDebugEnabled()){
					m_logger.debug("Try to execute method " + method.getName());
				}
				OGSerializable request = mapInfo
						.getInTypeSerializable(_message);
				Object[] params = new Object[] { request };
				// Events expect no reply, so whatever the handler method returns is ignored.
				method.invoke(handler, params);
			} else {
				String operationName = _message.getOperationName();
				m_logger.warn("Can't find handler for operation name "
						+ operationName + " in message " + _message);
				OpenGateSessionListener openGateSessionListener = this.m_openGateSession
						.getListener();
				if (openGateSessionListener != null) {
					openGateSessionListener.handleEvent(_openGateSession, _message);
				}
			}
		} catch (Exception e) {
			this.m_logger.error("Error executing event", e);
		}
	}

	/**
	 * Método que trata el mensaje de entrada como un evento de entrada
	 * 
	 * @param _message
	 *            Mensaje de entrada
	 */
	public void handleEvent(OGMessage _message) {
		handleEvent(this.m_openGateSession, _message);
	}

	/*
	 * (sin Javadoc)
	 * 
	 * @see
	 * es.qualefen.opengate.session.OpenGateSessionListener#handleResponse(long,
	 * int, java.lang.String, es.qualefen.opengate.session.OpenGateSession,
	 * es.qualefen.opengate.common.ogmessage.OGMessage)
	 */
	public void handleResponse(long _commandId, int _status,
			String _errorCodeString, OpenGateSession _opengateApi,
			OGMessage _message) {
		String str = null;
		if(m_logger.isDebugEnabled()){
			m_logger.debug("Handling response with operation name='"
					+ _message.getOperationName() + "'");
		}
		OGMapInfo mapInfo = m_messageMap.getMapInfo(_message);
		try {
			OGMappedHandler handler = mapInfo.getMappedHandler();
			if (handler != null) {
				if(m_logger.isDebugEnabled()){
					m_logger.debug("Handler got " + handler.getClass().getName());
				}
				// The response method is the configured name plus "Response", taking
				// (ResponseInfo, out type). The second parameter must be exactly the out type for
				// getMethod to find it.
				Class[] clazzes = new Class[] { ResponseInfo.class,
						mapInfo.getOutTypeClass() };
				Method method = handler.getClass().getMethod(
						mapInfo.getMethodName() + "Response", clazzes);
				if(m_logger.isDebugEnabled()){
					m_logger.debug("Try to execute method " + method.getName());
				}
				// ResponseInfo carries this object's low-level session, not the _opengateApi
				// argument.
				ResponseInfo responseInfo = new ResponseInfo(_commandId,
						_status, _errorCodeString, this.m_openGateSession, this);
				OGSerializable response = null;
				// Solo se deserializa la salida con estado 100
				if (_status == CErrorConstants.NO_ERROR) {
					response = mapInfo.getOutTypeSerializable(_message);
				}
				// For any status other than 100, the second argument is null. The handler must
				// check ResponseInfo.getStatus() before using it.
				Object[] params = new Object[] { responseInfo, response };
				method.invoke(handler, params);
			} else {
				String operationName = _message.getOperationName();
				m_logger.warn("Can't find handler for operation name "
						+ operationName + " in message " + _message);

				OpenGateSessionListener openGateSessionListener = this.m_openGateSession
						.getListener();
				if (openGateSessionListener != null) {
					openGateSessionListener.handleResponse(_commandId, _status,
							_errorCodeString, _opengateApi, _message);
				}
			}
		} catch (Exception e) {
			// Errors are logged and not rethrown, so the session never sees a failure in a
			// response handler.
			this.m_logger.error("Error executing response", e);
		}
	}

	/**
	 * Las excepciones no se tratan en la sesión mapeada.
	 */
	public void handleException(long _commandId, int _status,
			String _errorCodeString, OpenGateSession _opengateApi,
			OGMessage _ogMessage) {

	}

	/*
	 * (sin Javadoc)
	 * 
	 * @see
	 * es.qualefen.opengate.session.OpenGateSessionListener#handleUpConnection
	 * (es.qualefen.opengate.session.OpenGateSession)
	 */
	public void handleUpConnection(OpenGateSession _openGateSession) {
		OpenGateSessionListener openGateSessionListener = this.m_openGateSession
				.getListener();
		if (openGateSessionListener != null) {
			openGateSessionListener.handleUpConnection(_openGateSession);
		}
	}

	/**
	 * Envia un mensaje asíncrono, serializando un objeto
	 * <code>OGSerializable</code>.
	 * 
	 * @param _serializable
	 *            Objeto <code>OGSerializable</code> a enviar a OpenGate
	 * @param _operationName
	 *            Nombre de la operación que incorpora el mensaje en OpenGate
	 * @return Identificador de la petición.
	 * @throws OpenGateSessionException
	 * 
	 */
	public long sendAsyncCommand(OGSerializable _serializable,
			String _operationName) throws OpenGateSessionException {
		return sendAsyncCommand(_serializable, _operationName, null);
	}

	/**
	 * Envía un mensaje asíncrono, serializando un objeto
	 * <code>OGSerializable</code>.
	 * 
	 * @param _serializable
	 *            <code>OGSerializable</code> a enviar a OpenGate
	 * @param _operationName
	 *            Nombre de la operación que incorpora el mensaje en OpenGate
	 * @param _destination
	 *            Destino asociado al mensaje, en caso de existir. Será null en
	 *            otro caso.
	 * @return Identificador de la petición.
	 * @throws OpenGateSessionException
	 * 
	 */
	public long sendAsyncCommand(OGSerializable _serializable,
			String _operationName, String _destination)
			throws OpenGateSessionException {
		// The destination goes into the message and is also passed separately to the low-level
		// send.
		OGMessage message = _serializable.toOGMessage(_operationName,
				_destination);
		return this.m_openGateSession.sendAsyncCommand(message, _destination);
	}

	/**
	 * Envía un mensaje en el que se espera recibir una respuesta, serializando
	 * un objeto <code>OGSerializable</code>.
	 * 
	 * @param _serializable
	 *            <code>OGSerializable</code> a enviar a OpenGate
	 * @param _operationName
	 *            Nombre de la operación que incorpora el mensaje en OpenGate
	 * @return Respuesta procedente de OpenGate.
	 * @throws OpenGateSessionException
	 * @throws OpenGateRemoteException
	 * 
	 */
	public OGSerializable sendCommand(OGSerializable _serializable,
			String _operationName) throws OpenGateSessionException,
			OpenGateRemoteException {
		return sendCommand(_serializable, _operationName, null);
	}

	/**
	 * Envía un mensaje en el que se espera recibir una respuesta. Serializa un
	 * objeto <code>OGSerializable</code> como parámetro de entrada y obtiene
	 * otro de vuelta.
	 * 
	 * @param _serializable
	 *            <code>OGSerializable</code> a enviar a OpenGate
	 * @param _operationName
	 *            Nombre de la operación que incorpora el mensaje en OpenGate
	 * @param _destination
	 *            Destino asociado al mensaje, en caso de existir. Será null en
	 *            otro caso.
	 * @return Respuesta procedente de OpenGate.
	 * @throws OpenGateSessionException
	 * @throws OpenGateRemoteException
	 * 
	 */
	public OGSerializable sendCommand(OGSerializable _serializable,
			String _operationName, String _destination)
			throws OpenGateSessionException, OpenGateRemoteException {

		OGMessage request = _serializable.toOGMessage(_operationName,
				_destination);
		// The map is looked up by the request's operation name before sending. The reply is
		// therefore deserialized with that operation's out type, whatever name the reply carries.
		OGMapInfo mapInfo = m_messageMap.getMapInfo(request);

		OGMessage response = this.m_openGateSession.sendCommand(request);
		try {
			return mapInfo.getOutTypeSerializable(response);
		} catch (Exception e) {
			// Only deserialization failures are wrapped here. Errors from the send itself
			// propagate as the low-level session throws them.
			throw new OpenGateSessionException("Error deserializing message", e);
		}
	}

	/**
	 * Envía un evento a OpenGate.
	 * 
	 * @param _serializable
	 *            <code>OGSerializable</code> a enviar como evento.
	 * @param _operationName
	 *            Nombre de la operación a enviar.
	 * @throws OpenGateSessionException
	 * 
	 */
	public void sendEvent(OGSerializable _serializable, String _operationName)
			throws OpenGateSessionException {
		sendEvent(_serializable, _operationName, null);
	}

	/**
	 * Envía un evento a OpenGate.
	 * 
	 * @param _serializable
	 *            <code>OGSerializable</code> a enviar como evento.
	 * @param _operationName
	 *            Nombre de la operación a enviar.
	 * @param _destination
	 *            Destino al que va dirigido el evento en caso de existir (será
	 *            null en otro caso).
	 * @throws OpenGateSessionException
	 * 
	 */
	public void sendEvent(OGSerializable _serializable,
			String _operationName, String _destination)
			throws OpenGateSessionException {
		OGMessage message = _serializable.toOGMessage(_operationName,
				_destination);
		this.m_openGateSession.sendEvent(message);
	}

	/**
	 * Establece el registro con las operaciones soportadas por la sesión
	 * 
	 * @param _serializableFactory
	 *            Registro con la información de las operaciones gestionadas por
	 *            la sesión
	 */
	public void setMessageMap(OGMessageMap _serializableFactory) {
		// Listeners are registered only by init(). Operation names in a map set later are not
		// delivered here until init() runs again.
		m_messageMap = _serializableFactory;
	}

	/**
	 * Establece la sesión de bajo nivel.
	 * 
	 * @param _openGateSession
	 *            Sesión de bajo nivel de OpenGate
	 */
	public void setOpenGateSession(OpenGateSession _openGateSession) {
		m_openGateSession = _openGateSession;
	}

	/* (sin Javadoc)
	 * @see es.qualefen.opengate.session.OpenGateSessionListener#handleNotification(byte, long, es.qualefen.opengate.session.OpenGateSession, int, java.lang.String)
	 */
	@Override
	public void handleNotification(byte _notificationType, long _transactionId,
			OpenGateSession _openGateSession, int _errorCode,
			String _identifier) {
		System.out.println("ENTRA EN HANDLE NOTIFICATION!!!");
	}
}

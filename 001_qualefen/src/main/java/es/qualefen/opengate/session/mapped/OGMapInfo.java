package es.qualefen.opengate.session.mapped;

import es.qualefen.opengate.common.ogmessage.OGMessage;
import es.qualefen.opengate.session.mapped.serializable.OGSerializable;

/**
 * OGMapInfo.
 * 
 * Información sobre el mapeado de operaciones a objetos accesible desde la
 * sesión.
 * 
 * 
 */
public class OGMapInfo {

	  /**
     * Clase de entrada.
     */
    private String m_inType = null;

    /**
     * Handler del objeto mapeado.
     */
    private OGMappedHandler m_mappedHandler = null;

    /**
     * Nombre de la clase handler.
     */
    private String m_messageHandlerClassName = null;

    /**
     * Nombre del método del handler.
     */
    private String m_methodName = null;

    /**
     * Nombre de la operación.
     */
    private String m_operationName = null;

    /**
     * Clase de salida.
     */
    private String m_outType = null;

    /** Default constructor. */
    public OGMapInfo() {
        super();
    }

    /**
     * Obtiene el nombre del tipo de entrada.
     * 
     * @return Nombre clase de entrada.
     */
    public String getInType() {
        return m_inType;
    }

    /**
     * Obtiene la clase de entrada.
     * 
     * @return Clase de entrada.
     * @throws ClassNotFoundException
     * 
     */
    @SuppressWarnings("unchecked")
	public Class getInTypeClass() throws ClassNotFoundException {
        // The in type is a fully qualified class name resolved on every call. A null name throws
        // NullPointerException and an unknown one throws ClassNotFoundException.
        return Class.forName(m_inType);
    }

    /**
     * Obtiene la clase de salida.
     * 
     * @return Clase de salida.
     * @throws ClassNotFoundException
     * 
     */
    @SuppressWarnings("unchecked")
	public Class getOutTypeClass() throws ClassNotFoundException {
        return Class.forName(m_outType);
    }

    /**
     * Obtiene el objeto serializable con la entrada del mensaje recibido.
     * 
     * @param _message
     *            Mensaje de entrada
     * @return <code>OGSerializable</code> con la información del mensaje de
     *         entrada.
     * @throws InstantiationException
     * @throws IllegalAccessException
     * @throws ClassNotFoundException
     */
    public OGSerializable getInTypeSerializable(OGMessage _message)
            throws ClassNotFoundException, InstantiationException,
            IllegalAccessException {
        OGSerializable serializable = null;

        @SuppressWarnings("unchecked")
		Class clazz = getInTypeClass();
        // The class needs an accessible no-argument constructor and must implement OGSerializable.
        // Otherwise newInstance fails or the cast throws ClassCastException.
        serializable = (OGSerializable) clazz.newInstance();
        // A new instance is built for every message, so no state is shared between deserialized
        // requests.
        serializable.fromOGMessage(_message);

        return serializable;
    }

    /**
     * Obtiene el handler del objeto mapeado.
     * 
     * @return Handler del objeto mapeado.
     */
    public OGMappedHandler getMappedHandler() {
        return m_mappedHandler;
    }

    /**
     * Obtiene el nombre de la clase del handler de mensajes.
     * 
     * @return Nombre de la clase del handler.
     */
    public String getMessageHandlerClassName() {
        return m_messageHandlerClassName;
    }

    /**
     * Obtiene el método asociado al mensaje.
     * 
     * @return Nombre método asociado al mensaje.
     */
    public String getMethodName() {
        return m_methodName;
    }

    /**
     * Obtiene la operación asociada.
     * 
     * @return Nombre de la operación.
     */
    public String getOperationName() {
        return m_operationName;
    }

    /**
     * Obtiene el tipo de salida del mensaje de respuesta.
     * 
     * @return Tipo de salida del mensaje de respuesta.
     */
    public String getOutType() {
        return m_outType;
    }

    /**
     * Obtiene la información del mensaje de salida.
     * 
     * @param _message
     *            Mensaje de salida
     * @return <code>OGSerializable</code> con la información del mensaje de
     *         salida.
     * @throws InstantiationException
     * @throws IllegalAccessException
     * @throws ClassNotFoundException
     */
    public OGSerializable getOutTypeSerializable(OGMessage _message)
            throws ClassNotFoundException, InstantiationException,
            IllegalAccessException {
        OGSerializable serializable = null;

        @SuppressWarnings("unchecked")
		Class clazz = getOutTypeClass();
        // The same rules as for the in type apply: a no-argument constructor, and the class must
        // implement OGSerializable. Here the class is used to deserialize replies.
        serializable = (OGSerializable) clazz.newInstance();
        serializable.fromOGMessage(_message);

        return serializable;
    }

    /**
     * Establece el nombre de la clase de entrada.
     * 
     * @param _inType
     *            Nombre de la clase de entrada
     */
    public void setInType(String _inType) {
        m_inType = _inType;
    }

    /**
     * Establece el handler del objeto mapeado.
     * 
     * @param _messageHandler
     *            Handler del objeto mapeado
     */
    public void setMappedHandler(OGMappedHandler _messageHandler) {
        // OGMappedSession.addMappedHandler sets this. While it is null, the session passes
        // messages for this operation to the low-level session's listener instead.
        m_mappedHandler = _messageHandler;
    }

    /**
     * Establece el nombre de la clase del handler de mensajes.
     * 
     * @param _messageHandlerClassName
     *            Nombre de la clase del handler
     */
    public void setMessageHandlerClassName(String _messageHandlerClassName) {
        m_messageHandlerClassName = _messageHandlerClassName;
    }

    /**
     * Establece el método del handler.
     * 
     * @param _methodName
     *            Nombre del método del handler
     */
    public void setMethodName(String _methodName) {
        // Commands and events call this method on the handler with the in type as its only
        // parameter. Responses call this name plus "Response" with (ResponseInfo, out type). For
        // example, "read" is matched by read(InType) and readResponse(ResponseInfo, OutType).
        m_methodName = _methodName;
    }

    /**
     * Establece el nombre de la operación.
     * 
     * @param _operationName
     *            Nombre de la operación
     */
    public void setOperationName(String _operationName) {
        // This name is the key under which OGDefaultMessageMap stores the info, so it must be set
        // before the info is added.
        m_operationName = _operationName;
    }

    /**
     * Establece la clase de salida.
     * 
     * @param _outType
     *            Clase de salida
     */
    public void setOutType(String _outType) {
        m_outType = _outType;
    }

}

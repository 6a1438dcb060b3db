package es.qualefen.opengate.session;

import es.qualefen.opengate.common.ogmessage.OGMessage;

/**
 * Listener of openGate driver operations.
 * <p>
 * The user must implements this interface for handling the OpenGate generated operations.
 * The OpenGate driver will call this interface when a new OpenGate operation was raised.
 */
public interface OpenGateSessionListener
{
    /**
     * This method will be called (by the OpenGate driver) to notify a response of a command generated.
     * The calle must know the type of the object received and how to decode it.
     * 
     * @param _commandId the command id.
     * @param _error the error code.
     * @param _identifier the identifier.
     * @param _session the session.
     * @param _data the data received.
     */
    public void handleResponse(long _commandId, int _error, String _identifier, OpenGateSession _session, OGMessage _data);

    /**
     * This method will be called (by the OpenGate driver) to notify an exception to command generated.
     * The calle must know the type of the object received and how to decode it.
     * 
     * @param _commandId the command id.
     * @param _error the error code.
     * @param _identifier the identifier.
     * @param _session the session.
     * @param _data the data received.
     */
    public void handleException(long _commandId, int _error, String _identifier, OpenGateSession _session, OGMessage _data);

    /**
     * This method will be called (by the OpenGate driver) to notify a command received.
     * The calle must know the type of the object received and how to decode it.
     * 
     * @param _commandId the command id.
     * @param _session the session.
     * @param _data the data.
     * @return a portion of data that will be returned as a reponse.
     * @throws OpenGateRemoteException in case of receiving a controlled exception.
     */
    public OGMessage handleCommand(long _commandId, OpenGateSession _session, OGMessage _data) throws OpenGateRemoteException;
    
    /**
     * This method will be called (by the OpenGate driver) to notify an event received.
     * The calle must know the type of the object received and how to decode it.
     * You can use your connection as a response to this notification.
     * 
     * @param _session the session.
     * @param _data the data.
     */
    public void handleEvent(OpenGateSession _session, OGMessage _data);

    /**
     * This method will be called (by the OpenGate driver) to notify a control event received.
     * The calle must know the type of the object received and how to decode it.
     * 
     * @param _session the session.
     * @param _data the data.
     */
    public void handleControlEvent(OpenGateSession _session, OGMessage _data);
    
    /**
     * This method will be called (by the OpenGate driver) to notify a down connection.
     * 
     * @param _session the session.
     */
    public void handleDownConnection(OpenGateSession _session);
    
    /**
     * This method will be called (by the OpenGate driver) to notify a up connection.
     * 
     * @param _session the session.
     */
    public void handleUpConnection(OpenGateSession _session);
   
    /**
     * This method will be called (by the OpenGate driver) to notify a notification event.
     * 
     * @param _level the level of the notification.
     * @param _commandId the commandId of the handleNotification event.
     * @param _session the session.
     * @param _error the error status.
     * @param _identifier the message identifier (maybe null).
     */
    public void handleNotification(byte _level, long _commandId, OpenGateSession _session, int _error, String _identifier);
}

/*
 * Each callback defaults to a warning through the session's logger and nothing else; handleCommand
 * is the only one with a result and defaults to null.
 */
package es.qualefen.opengate.session;

import es.qualefen.opengate.common.ogmessage.OGMessage;

/**
 *  SessionAdapter to be placed between the Session and the user,
 * this way the user must implement only the needed operations
 */
public class OpenGateSessionAdapter implements OpenGateSessionListener {

    @Override
    public OGMessage handleCommand(long _commandId, OpenGateSession _session, OGMessage _message) throws OpenGateRemoteException {
        // The message is concatenated through its toString; a null message prints as "null".
        _session.getLogger().warn("Handle command not implemented:"+_message);
        // Subclasses that handle commands must override this to return a reply message.
        return null;
    }

    @Override
    public void handleControlEvent(OpenGateSession _session, OGMessage _message) {
        _session.getLogger().warn("Handle control event not implemented:"+_message);
    }

    @Override
    public void handleDownConnection(OpenGateSession _session) {
        _session.getLogger().warn("Handle down connection not implemented:");
    }

    @Override
    public void handleEvent(OpenGateSession _session, OGMessage _message) {
        _session.getLogger().warn("Handle event not implemented:"+_message);
    }

    @Override
    public void handleException(long _transactionId, int _exceptionID, String _message, OpenGateSession _session, OGMessage _messageParam) {
        // Only the message parameter is logged; the transaction id, exception id and text are
        // dropped.
        _session.getLogger().warn("Handle exception not implemented:"+_messageParam);
    }

    @Override
    public void handleNotification(byte _notificationType, long _transactionId, OpenGateSession _session, int _errorCode, String _destinationId) {
        // Logs all four values, for example "[Transaction ID:7][Notification type:1],
        // [Identifier:dev1], [Error code:0]".
        _session.getLogger().warn("Handle notification not implemented:"
                +"[Transaction ID:"+_transactionId+"]"
                +"[Notification type:"+_notificationType+"], "
                +"[Identifier:"+_destinationId+"], "
                +"[Error code:"+_errorCode+"]"
                );
    }

    @Override
    public void handleResponse(long _transactionId, int _exceptionID, String _message, OpenGateSession _session, OGMessage _messageParam) {
        // As in handleException, only the message parameter reaches the log.
        _session.getLogger().warn("Handle response not implemented:"+_messageParam);
    }

    @Override
    public void handleUpConnection(OpenGateSession _session) {
        _session.getLogger().warn("Handle up connection not implemented:");
    }

}

package es.qualefen.opengate.session;

/**
 * Listener of openGateSession connections.
 */
public interface OpenGateSessionConnListener
{
    /**
     * This method will be called (by the OpenGate driver) to notify a new connection arrived to a local port.
     * 
     * @param _session - the connection parameters related to this connection.
     */
    public void newConnection(OpenGateSession _session);
}

package es.qualefen.utils.comms.tcp.cbroker;

/**
 * Callbacks for a session coming up, including through a retro connection, and for it going down.
 */
public interface CBrokerListener {

    /**
     * Evento producido cuando se ha conectado una session al broker
     * tanto por retro como que se haya levantado la propia comunicación
     */
    public void handleUp(CBrokerSession _session);

    /**
     * Evento producido cuando se ha desconectado del broker
     */
    public void handleDown(CBrokerSession _session);

}

package es.qualefen.utils.comms.tcp.framework;

/**
 * Session states accepted by TcpSession.setStatus; any other value is rejected with code 101.
 */
public class TcpFrameworkConstants {

    /**
     * Constantes
     * Estado de la sesión al crearse.
     */
    public static final int STATUS_CREATED = 0;

    /**
     * Constantes
     * Estado de la sesión una vez establecida la conexión.
     */
    public static final int STATUS_UP = 1;

    /**
     * Constantes
     * Estado de la sesión una vez desconectada la conexión.
     */
    public static final int STATUS_DOWN = 2;

}

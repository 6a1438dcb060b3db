package es.qualefen.utils.comms.tcp.framework;

import es.qualefen.utils.comms.tcp.jreactor.EventHandler;
import es.qualefen.utils.comms.tcp.jreactor.JRInputStream;
import es.qualefen.utils.errors.CErrorConstants;

import java.io.IOException;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.GregorianCalendar;

/**
 * Sesion de conexion TCP/IP
 *
 */
public abstract class TcpSession implements EventHandler {


    /**
     *  Identificador de session
     */
    private long m_sid;

    /** Momento en que se estableció la conexión */
    private GregorianCalendar m_upTime = null;

    /**
     * Estado de la conexion
     */
    private int m_status;

    /**
     * Socket de conexion
     */
    private Socket m_socketConexion;

    /**
     * Broker TCP
     */
    protected TcpBroker m_tcpBroker;

    /**
     * Constructora
     *
     * @param _tcpBroker broker
     * @param _sesionId id sesion
     */
    public TcpSession(TcpBroker _tcpBroker,long _sesionId) {
        // A new session has no socket until setConnectionData, so until then the remote IP reads
        // null and the port reads -1.
        m_tcpBroker = _tcpBroker;
        m_sid = _sesionId;
        m_socketConexion = null;
        m_status = TcpFrameworkConstants.STATUS_CREATED;
    }

    /**
     * Metodo de envio de datos por la conexion
     *
     * @param _bytes array de bytes a escribir
     * @param _offset desplazamiento
     * @param _length cantidad de bytes a enviar
     * @throws TcpFrameworkException Excepcion con codigo de error en caso de producirse
     */
    public void send(byte[] _bytes, int _offset, int _length) throws TcpFrameworkException {
        // Writes on a DOWN session are dropped silently, including after close(), which sets DOWN.
        if(getStatus() == TcpFrameworkConstants.STATUS_DOWN) {
            return;
        }
        // Read once: close() may clear it meanwhile, and a session may have none stored yet.
        Socket socket = m_socketConexion;
        if (socket == null) {
            throw new TcpFrameworkException("Session without socket", CErrorConstants.ERR_COMMS_ERROR);
        }
        try {
            socket.getOutputStream().write(_bytes,_offset, _length);
        } catch (IOException e) {
            // The I/O cause is logged but not chained: callers get only its text and code 103.
            TcpFrameworkException ex = new TcpFrameworkException(e.toString(), CErrorConstants.ERR_COMMS_ERROR);
            m_tcpBroker.getLogger().error("I/O Error",e);
            throw ex;
        }
    }

    /**
     * Asigna el socket de la conexion, si aun no tiene uno, y el momento de establecimiento.
     *
     * @param socket socket
     * @param _timeOut tiempo maximo de espera por datos en milisegundos
     * @param t momento de establecimiento de conex.
     */
    synchronized void setConnectionData(Socket socket, int _timeOut, GregorianCalendar t) {
        // The time is refreshed on every call, but only the first socket is taken; later sockets
        // are ignored.
        m_upTime = t;
        // The connection have already a socket
       if(m_socketConexion != null) {
            return;
        }

        try {
            // If the timeout can't be set, the socket is not stored and the session stays without
            // one.
            socket.setSoTimeout(_timeOut);
            m_socketConexion = socket;
        } catch (IOException e) {
            m_tcpBroker.getLogger().error("setSocket",e);
        }
    }

    /**
     * @return devuelve el padre
     */
    public final TcpBroker getParent() {
        return m_tcpBroker;
    }

    /**
     * @return devuelve el puerto de la @ remota
     */
    public final int getRemotePort() {
        return m_socketConexion != null ? m_socketConexion.getPort() : -1;
    }

    /**
     * @return devuelve la @ remota
     */
    public final String getRemoteIp() {
        return m_socketConexion != null ? m_socketConexion.getInetAddress().getHostAddress() : null;
    }

    /**
     * @return devuelve el socket de la conexion
     */
    public final Socket getSocket()
    {
        return m_socketConexion;
    }

    /**
     * @return devuelve el estado actual
     */
    public final int getStatus() {
        return m_status;
    }

    /**
     * @return devuelve el identificador de conexion
     */
    public final long getSID() {
        return m_sid;
    }

    /**
     * @return Momento de establecimiento de la conexión
     */
    public final GregorianCalendar getUpTime() {
    	return m_upTime;
    }

    /**
     * Define el paso de un estado a otro. Si hay un cambio
     *
     * @param est el nuevo estado
     * @throws TcpFrameworkException excepción que incluye un codigo en caso de error
     */
    final synchronized void setStatus(int est) throws TcpFrameworkException {
        // Handlers fire only on a real transition; setting the current state again does nothing.
        if (est == m_status) {
            return;
        }

        int oldestado = m_status;
        m_status = est;

        // The up and down handlers run while this session's lock is held.
        switch (m_status) {
        case TcpFrameworkConstants.STATUS_CREATED:
            // do nothing
            break;

        case TcpFrameworkConstants.STATUS_UP:
            // Upcoming session
            handleUpSession();
            break;

        case TcpFrameworkConstants.STATUS_DOWN:
            // El estado de la conexion es cerrada

            handleDownSession();
            break;

        default:
            m_tcpBroker.getLogger().error("State not valid='" + est + "'");
            // An unknown state is rolled back before the 101 error, so m_status keeps a known
            // value.
            m_status = oldestado;
            throw new TcpFrameworkException((String) null, CErrorConstants.ERR_PROCESSING);
        }
    }

    /**
     * Metodo de cierre del objeto. Pondrá el estado a cerrado (STATUS_DOWN), cerrará el socket y
     * dejará los atributos del objeto con valores de no integridad (-1 o null).
     */
    public synchronized void close() {
        // DOWN is set directly, not through setStatus, so handleDownSession is not called from
        // here.
        m_sid = -1;
        m_status = TcpFrameworkConstants.STATUS_DOWN;

        if (m_socketConexion != null) {
            try {
                m_socketConexion.close();
            } catch (IOException e) {
                m_tcpBroker.getLogger().error("close",e);
            }
            m_socketConexion = null;
        }

        // From here on the session has no broker; handleDown checks for this and returns.
        m_tcpBroker = null;
    }

    /**
     * Metodo de indicación de caida de socket.
     *
     * Cambia el estado a STATUS_DOWN
     *
     * @see es.qualefen.utils.comms.tcp.jreactor.EventHandler#handleDown(java.net.Socket)
     * @param s Socket que cae
     */
    public final synchronized void handleDown(Socket s) {
        // Reached after close(), which clears the broker.
        if (m_tcpBroker == null) {
            return;
        }

        m_tcpBroker.getLogger().debug("Socket session down='" + getSID() + "'");

        try {
            if (m_socketConexion == null || m_tcpBroker == null) {
                // ya esta cerrada.
                return;
            }

            // DOWN goes through setStatus first so handleDownSession runs; removeSession then
            // closes the session, and close() alone would skip that handler.
            setStatus(TcpFrameworkConstants.STATUS_DOWN);
            m_tcpBroker.removeSession(this);
        } catch (TcpFrameworkException e) {
            m_tcpBroker.getLogger().error("handleDown",e);
        }

    }

    /**
     * Metodo de indicación de caida de socket.
     *
     * Ya que no se maneja el socket de la conexion, este evento no es llamado.
     *
     * @see es.qualefen.utils.comms.tcp.jreactor.EventHandler#handleDown(java.net.ServerSocket)
     * @param s Socket que cae
     */
    public final void handleDown(ServerSocket s) {
    }

    /**
     * @param s socket
     * @see es.qualefen.utils.comms.tcp.jreactor.EventHandler#handleConnected(java.net.Socket)
     *
     * No hace nada: las nuevas conexiones las trata el broker.
     */
    public final void handleConnected(Socket s) {    }

    /**
     *
     * Metodo delegador para mandar los datos de entrada a la subclase
     * correspondientente.
     */
    public final void handleInput(JRInputStream in) {
        // Reactor input is handed to the subclass unchanged.
        handleIncomingData(in);
    }

    /**
     * Metodo para la definición del evento de establecimiento de conexión
     */
    protected abstract void handleUpSession();

    /**
     * Metodo para la definición del evento de caida de conexión
     */
    protected abstract void handleDownSession();

    /**
     *
     * Metodo para la definicion del evento de recepcion de datos
     *
     * @param in objeto de entrada de datos
     */
    protected abstract void handleIncomingData(InputStream in);

}

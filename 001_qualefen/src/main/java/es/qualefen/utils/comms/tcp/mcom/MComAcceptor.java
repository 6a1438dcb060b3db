package es.qualefen.utils.comms.tcp.mcom;

import es.qualefen.opengate.logging.OGLogger;
import es.qualefen.utils.asbuffer.ASBuffer;
import es.qualefen.utils.comms.tcp.jreactor.EventHandler;
import es.qualefen.utils.comms.tcp.jreactor.JRInputStream;
import es.qualefen.utils.comms.tcp.jreactor.JReactor;
import es.qualefen.utils.crypt.OGSSLContext;
import es.qualefen.utils.errors.CErrorConstants;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.GregorianCalendar;
import java.util.Hashtable;

import javax.net.ServerSocketFactory;
import javax.net.SocketFactory;

/**
 * Listens for incoming MCom logins and opens outgoing ones. Every live session is kept in one
 * table under two keys: its SID and "ip:port" of the remote end. Subclasses supply the logger and
 * the session objects.
 */
public abstract class MComAcceptor implements EventHandler
{
    /**
     * Reactor that every socket of this acceptor is registered with
     */
    private JReactor m_reactor = null;

    /**
     * Listening socket, null when not listening
     */
    private ServerSocket m_serverSocket = null;

    /**
     * Live sessions keyed by SID and by "ip:port"
     */
    private Hashtable<String, MComSession> m_sessionList = new Hashtable<String, MComSession>();

    /**
     * Read timeout of the login frame on accept, and connect and ACK wait on connect
     */
    private int m_connTimeout = 15000;

    /**
     * SO_TIMEOUT of each session socket
     */
    private int m_socketTimeout = 15000;

    /**
     * Last SID handed out
     */
    private long m_lastSID = 0;

    /**
     * Constructora de la clase
     * @param _jreactor reactor
     */
    public MComAcceptor(JReactor _jreactor)
    {
        m_reactor = _jreactor;
    }

    /**
     * Crea el objeto sesion para una conexion. Null rechaza la sesion.
     * @param _sid identificador de la sesion (-1 en conexiones salientes)
     * @return la sesion
     */
    public abstract MComSession newSession(long _sid);

    /**
     * @return el logger del acceptor
     */
    public abstract OGLogger getLogger();

    /**
     * Informa de que una sesion ha sido establecida. Redefinir.
     */
    protected void sessionEstablished(MComSession _session, ASBuffer _accessData, boolean _isOriginated) throws Exception
    {
    }

    /**
     * Informa de que una sesion existente se ha vuelto a conectar. Redefinir.
     */
    protected void sessionReestablished(long _sid, String _remoteIp, int _remotePort, ASBuffer _accessData)
    {
    }

    /**
     * Comprueba el acceso de una sesion. Redefinir.
     * @return 100 si el acceso es concedido; cualquier otro valor es el codigo del NACK
     */
    protected int checkAccess(MComSession _session, String _remoteIp, int _remotePort, ASBuffer _accessData)
    {
        return CErrorConstants.NO_ERROR;
    }

    /**
     * Obtiene un SID libre: el pedido si lo esta, si no uno nuevo.
     * @param _requested SID pedido por el otro extremo (-1 para uno nuevo)
     * @return el SID, o -1 si no queda ninguno libre
     */
    synchronized long getNewSID(long _requested)
    {
        if (_requested > 0 && _requested <= Integer.MAX_VALUE && !m_sessionList.containsKey(String.valueOf(_requested)))
        {
            return _requested;
        }
        for (long i = 0; i < Integer.MAX_VALUE; i++)
        {
            m_lastSID = m_lastSID >= Integer.MAX_VALUE ? 1 : m_lastSID + 1;
            if (!m_sessionList.containsKey(String.valueOf(m_lastSID)))
            {
                return m_lastSID;
            }
        }
        return -1;
    }

    /**
     * Libera un SID. Los SID libres se deducen de la lista de sesiones, asi que solo se registra.
     */
    void freeSID(long _sid)
    {
        if (getLogger().isDebugEnabled())
            getLogger().debug("Free SID='" + _sid + "'");
    }

    /**
     * @return la tabla viva de sesiones
     */
    public Hashtable<String, MComSession> getSessionList()
    {
        return m_sessionList;
    }

    public MComSession findSession(long _sid)
    {
        return m_sessionList.get(String.valueOf(_sid));
    }

    /**
     * @param _remoteIp direccion numerica del otro extremo
     * @param _remotePort puerto del otro extremo
     */
    public MComSession findSession(String _remoteIp, int _remotePort)
    {
        return m_sessionList.get(_remoteIp + ":" + _remotePort);
    }

    /**
     * Quita la sesion de la lista, la desregistra del reactor y la cierra.
     * @return true si la sesion estaba en la lista
     */
    public boolean removeSession(MComSession _session)
    {
        // The keys are read before close(), which resets the SID and the socket.
        long sid = _session.getSID();
        String sidKey = String.valueOf(sid);
        String ipKey = _session.getRemoteIp() + ":" + _session.getRemotePort();
        boolean found = m_sessionList.remove(sidKey, _session);
        found = m_sessionList.remove(ipKey, _session) || found;
        if (getLogger().isDebugEnabled())
            getLogger().debug("Remove session (SID)='" + sid + "'");
        m_reactor.removeHandler(_session, _session.getSocket());
        _session.close();
        freeSID(sid);
        return found;
    }

    /**
     * Envia el logout de la sesion y la borra.
     * @return true si la sesion estaba en la lista
     */
    public boolean disconnect(MComSession _session)
    {
        // Read before the logout: the peer's answer may close and remove the session first.
        boolean found = m_sessionList.containsValue(_session);
        if (found)
        {
            try
            {
                _session.sendDeleteSession();
            }
            catch (MComException e)
            {
                getLogger().error("disconnect", e);
            }
        }
        return removeSession(_session) || found;
    }

    /**
     * Abre el socket de escucha y lo registra en el reactor.
     * @param _ip direccion local (null o vacia para todas)
     * @param _port puerto de escucha
     * @param _isConnectionSecure true para SSL
     */
    public synchronized void init(String _ip, int _port, boolean _isConnectionSecure) throws MComException
    {
        if (m_serverSocket != null)
        {
            getLogger().error("ServerSocket initialized in " + m_serverSocket.getLocalPort());
            throw new MComException((String) null, CErrorConstants.ERR_ALREADYCONNECTED);
        }
        try
        {
            ServerSocketFactory serverSocketFactory = _isConnectionSecure
                    ? OGSSLContext.getSSLContext("ogserver.keystore").getServerSocketFactory()
                    : ServerSocketFactory.getDefault();
            ServerSocket serverSocket;
            if (_ip == null || _ip.length() == 0)
            {
                serverSocket = serverSocketFactory.createServerSocket(_port);
            }
            else
            {
                serverSocket = serverSocketFactory.createServerSocket();
                serverSocket.bind(new InetSocketAddress(_ip, _port));
            }
            m_serverSocket = serverSocket;
            m_reactor.registerHandler(this, m_serverSocket);
            if (getLogger().isDebugEnabled())
                getLogger().debug("Listening on port='" + _port + "'");
        }
        catch (Exception e)
        {
            getLogger().error("can't open port='" + _port + "'", e);
            throw new MComException("can't open port " + _port, e, CErrorConstants.ERR_PROCESSING);
        }
    }

    /**
     * Cierra el socket de escucha (no las sesiones) y lo desregistra del reactor.
     */
    public synchronized void close() throws MComException
    {
        if (m_serverSocket == null)
            return;
        m_reactor.removeHandler(this, m_serverSocket);
        try
        {
            m_serverSocket.close();
        }
        catch (IOException e)
        {
            getLogger().error("close", e);
        }
        m_serverSocket = null;
    }

    public boolean isServerUp()
    {
        ServerSocket serverSocket = m_serverSocket;
        return serverSocket != null && serverSocket.isBound() && !serverSocket.isClosed();
    }

    /**
     * Conecta con un acceptor remoto y espera el ACK o NACK del login.
     * @param _host direccion remota
     * @param _port puerto remoto
     * @param _isConnectionSecure true para SSL
     * @param _accessData datos de acceso enviados en el login
     * @return la sesion establecida
     * @throws MComException con el codigo del NACK, 102 si no hay respuesta, 103 si no se puede conectar
     */
    public MComSession connect(String _host, int _port, boolean _isConnectionSecure, ASBuffer _accessData) throws MComException
    {
        MComSession session = newSession(-1);
        if (session == null)
        {
            getLogger().error("Connection refused in newSession method");
            throw new MComException("Connection refused in newSession method", CErrorConstants.ERR_CONN_REFUSED);
        }
        Socket socket = null;
        try
        {
            SocketFactory socketFactory = _isConnectionSecure
                    ? OGSSLContext.getSSLContext("ogclient.keystore").getSocketFactory()
                    : SocketFactory.getDefault();
            socket = socketFactory.createSocket();
            socket.connect(new InetSocketAddress(_host, _port), m_connTimeout);
        }
        catch (Exception e)
        {
            if (socket != null)
            {
                try { socket.close(); } catch (IOException ioe) { getLogger().error("close", ioe); }
            }
            getLogger().error("can't connect to='" + _host + ":" + _port + "'", e);
            throw new MComException("can't connect to " + _host + ":" + _port, e, CErrorConstants.ERR_COMMS_ERROR);
        }
        session.setUpTime(new GregorianCalendar());
        session.setSocket(socket);
        m_reactor.registerHandler(session, socket);

        int errCode;
        synchronized (session)
        {
            session.sendNewSesion(_accessData);
            long end = System.currentTimeMillis() + m_connTimeout;
            long left = m_connTimeout;
            while (session.m_connectionErrCode == -1 && left > 0)
            {
                try
                {
                    session.wait(left);
                }
                catch (InterruptedException e)
                {
                    break;
                }
                left = end - System.currentTimeMillis();
            }
            errCode = session.m_connectionErrCode;
        }
        if (errCode != CErrorConstants.NO_ERROR)
        {
            m_reactor.removeHandler(session, socket);
            session.close();
            int code = errCode == -1 ? CErrorConstants.ERR_TIMEOUT : errCode;
            getLogger().error("Login refused with code='" + code + "'");
            throw new MComException("Login refused", code);
        }
        m_sessionList.put(String.valueOf(session.getSID()), session);
        m_sessionList.put(session.getRemoteIp() + ":" + session.getRemotePort(), session);
        try
        {
            sessionEstablished(session, _accessData, true);
        }
        catch (Exception e)
        {
            getLogger().error("sessionEstablished", e);
            removeSession(session);
            throw new MComException(e, CErrorConstants.ERR_CONN_REFUSED);
        }
        return session;
    }

    public JReactor getReactor()
    {
        return m_reactor;
    }

    /**
     * @return el puerto local de escucha, o -1 si no se escucha
     */
    public int getLocalPort()
    {
        ServerSocket serverSocket = m_serverSocket;
        return serverSocket != null ? serverSocket.getLocalPort() : -1;
    }

    public int getConnTimeout()
    {
        return m_connTimeout;
    }

    public void setConnTimeout(int _connTimeout)
    {
        m_connTimeout = _connTimeout;
    }

    public int getSocketTimeout()
    {
        return m_socketTimeout;
    }

    public void setSocketTimeout(int _socketTimeout)
    {
        m_socketTimeout = _socketTimeout;
    }

    /**
     * @return false: the sessions go UP on the login ACK, with no synchronization exchange
     */
    public boolean getWithSincro()
    {
        return false;
    }

    /**
     * Trata cada conexion aceptada en el thread del reactor.
     */
    public void handleConnected(Socket _socket)
    {
        new MComAcceptorRunnable(this, _socket).run();
    }

    public void handleInput(JRInputStream _in)
    {
    }

    public void handleDown(Socket _socket)
    {
        if (getLogger().isDebugEnabled())
            getLogger().debug("not implemented");
    }

    /**
     * The listener failed or was closed.
     */
    public void handleDown(ServerSocket _socket)
    {
        synchronized (this)
        {
            if (m_serverSocket != _socket)
            {
                return; // closed by close()
            }
            getLogger().warn("Server socket down");
            try { _socket.close(); } catch (IOException e) { getLogger().error("close", e); }
        }
    }
}

package es.qualefen.utils.comms.tcp.framework;

import es.qualefen.opengate.logging.OGLogger;
import es.qualefen.utils.comms.tcp.jreactor.EventHandler;
import es.qualefen.utils.comms.tcp.jreactor.JRInputStream;
import es.qualefen.utils.comms.tcp.jreactor.JReactor;
import es.qualefen.utils.crypt.OGSSLContext;
import es.qualefen.utils.errors.CErrorConstants;
import es.qualefen.utils.thread.dispatcher.TDException;
import es.qualefen.utils.thread.dispatcher.ThreadDispatcher;

import java.io.Closeable;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.InvalidKeyException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.net.ServerSocketFactory;
import javax.net.SocketFactory;
import javax.net.ssl.SSLContext;

/**
 * Listens for incoming TCP connections and opens outgoing ones, keeping every live TcpSession in
 * one list. Subclasses supply the logger and the session objects.
 */
public abstract class TcpBroker implements EventHandler {


    /**
     * Reactor of this TCP connection acceptor
     */
    private JReactor m_reactor = null;

    /**
     * Session list
     */
    // Pool threads add accepted sessions while others connect, remove and search
    private List<TcpSession> m_sessionList = new CopyOnWriteArrayList<TcpSession>();

    /**
     * Server socket of this Tcp acceptor
     */
    private ServerSocket m_serverSocket = null;

    /**
     * Default time socket
     */
    private int m_defaultSocketTimeout = 15000;

    /**
     * Pool de threads que trata las nuevas conexiones (null si se tratan en el thread del reactor)
     */
    private ThreadDispatcher connectionThreadPool = null;

    /**
     * Constructora de la clase
     * @param _jreator reactor
     */
    public TcpBroker(JReactor _jreator) {
        // Every socket opened by this broker, listening or session, is registered with this same
        // reactor.
        m_reactor = _jreator;
    }

    /**
	 * Devuelve el Logger del TcpBroker, que sera genereado utilizando la clase de la instancia
	 * @return el logger
	 */
	public abstract OGLogger getLogger();

    /**
     * Identificador de la siguiente sesion
     */
    private long m_nextSID = 0;

    /**
     * Obtiene un Id de sesion para una nueva conexion
     *
     * @return El nuevo id de sesion
     */
    long getNewSID() {
        // Pre-increment: the first SID handed out is 1, then 2, 3 and so on.
        return ++m_nextSID;
    }

    /**
     * Metodo de comprobacion para la lista de control de acceso
     *
     * @param _ipRemota direccion IP del sistema remoto
     * @param _puertoRemoto puerto TCP del sistema remoto
     * @return permite o no la conexión
     */
    protected boolean checkAcl(String _ipRemota, int _puertoRemoto) {
        // Default accepts every origin; override to filter. The address arrives in numeric form
        // from getHostAddress, not as a host name.
        return true;
    }

    /**
     * Metodo que evalua si una sesión puede acceder desde una determinada IP y
     * puerto
     *
     * @param _session sesion comandada
     * @param _remoteIp direccion IP que conecta
     * @param _remotePort puerto por el que conecta
     *
     * @return true si la sesión puede acceder desde una determinada IP y puerto
     */
    protected boolean checkAccess(TcpSession _session, String _remoteIp,
            int _remotePort) {
        // Default grants access to every session from any address and port.
        return true;
    }

    /**
     * Informa al usuario que una nueva conexión ha sido creada. Redefinir.
     *
     * @param _session sesion establecida
     */
    protected void sessionEstablished(TcpSession _session) {
    }

    /**
     * Informa al usuario de que una conexión ha sido borrada. Redefinir.
     *
     * @param _sid identificador de la sesión
     */
    protected void sessionFinished(long _sid) {
    }

    /**
     * Inicializa un pool de threads para que se trate la conexión establecida por un nuevo socket.
     * Un numero de threads menor o igual que cero libera el pool existente.
     *
     */
    public void initConnectionThreadPool(int stackSize, int threadNumber){
        // Only the first positive call builds the pool; later positive calls keep the existing
        // pool and ignore the new sizes. A count below 2 is raised to 2, so threadNumber 1 yields
        // two threads.
        if (threadNumber > 0) {
            if (connectionThreadPool == null){
                connectionThreadPool =  new ThreadDispatcher("TDmcomacceptor");
                connectionThreadPool.init(stackSize, threadNumber < 2 ? 2 : threadNumber);
            }
        } else if (connectionThreadPool != null) {
            // Zero or negative releases the pool; new connections are then handled on the reactor
            // thread.
            connectionThreadPool.dispose();
            connectionThreadPool = null;
        }
    }

    /**
     * Inicializa, abre un objeto escuchador, y registra el acceptor en el
     * reactor.
     *
     * @param _puerto puerto de escucha
     * @param _isConnectionSecure true indica que la conexión será segura
     *
     * @throws TcpFrameworkException Exepción que incluye un código en caso de error
     *
     */
    public final synchronized void init(int _puerto, boolean _isConnectionSecure ) throws TcpFrameworkException {
        // No local address is given, so the listener binds on every local adapter.
        init ("", _puerto, _isConnectionSecure);
    }


    /**
     * Inicializa, abre un objeto escuchador, y registra el acceptor en el reactor.
     *
     * @param ipaddress direccion IP local por la que escuchar (null o vacia para todos lo adaptadores)
     * @param _puerto puerto de escucha
     * @param _isConnectionSecure true indica que la conexión será segura
     *
     * @throws TcpFrameworkException Exepción que incluye un código en caso de error
     *
     */
    public final synchronized void init(String ipaddress, int _puerto, boolean _isConnectionSecure ) throws TcpFrameworkException {
        // A broker holds one listening socket; a second init before close fails with code 104.
        if (m_serverSocket != null) {
            String cad = "ServerSocket initialized in " + m_serverSocket.getLocalPort();
            getLogger().error(cad);
            throw new TcpFrameworkException((String) null, CErrorConstants.ERR_ALREADYCONNECTED);
        }

        try {
        	ServerSocketFactory serverSocketFactory=null;

   		 	// Secure mode takes its factory from the SSL context loaded for "ogserver.keystore";
   		 	// every key, certificate or cipher failure below maps to code 101.
   		 	if (_isConnectionSecure){
                SSLContext sslContext= OGSSLContext.getSSLContext("ogserver.keystore");
                serverSocketFactory = sslContext.getServerSocketFactory();
                if(getLogger().isDebugEnabled()) getLogger().debug( "Listening in SSL mode");
		 	} else {
                serverSocketFactory = ServerSocketFactory.getDefault();
			}

            if(ipaddress == null || ipaddress.length() == 0) {
                // any local address
                m_serverSocket = serverSocketFactory.createServerSocket(_puerto);
            } else {
                // a concrete local address
                InetSocketAddress inetSocketAddress = new InetSocketAddress(ipaddress, _puerto);
                // Creating the socket unbound and binding it separately is what allows a specific
                // local address; the one-argument factory call binds to all of them.
                m_serverSocket = serverSocketFactory.createServerSocket();
                m_serverSocket.bind(inetSocketAddress);
            }

            // Registered only after the socket is bound, so the reactor never receives an unbound
            // listener.
            m_reactor.registerHandler(this, m_serverSocket);

            if(getLogger().isDebugEnabled()) {
                getLogger().debug( "Listening on port='" + _puerto + "'");
            }

        } catch (NoSuchAlgorithmException e) {
            getLogger().error("No such algorithm error", e);
            throw new TcpFrameworkException("No such algorithm error", e, CErrorConstants.ERR_PROCESSING);
        } catch (KeyStoreException e) {
            getLogger().error("Error in keys store", e);
            throw new TcpFrameworkException("Keystore error", e, CErrorConstants.ERR_PROCESSING);
        } catch (IOException e) {
            // Failing to open or bind the port is also reported as code 101, with the cause
            // attached. The socket that could not bind is closed, so init may be called again.
            getLogger().error("can't open port='" + _puerto + "'", e);
            closeQuietly(m_serverSocket);
            m_serverSocket = null;
            throw new TcpFrameworkException("can't open port " + _puerto, e,CErrorConstants.ERR_PROCESSING);
        } catch (CertificateException e) {
            getLogger().error("Certificate error",e);
            throw new TcpFrameworkException("Certificate error",e, CErrorConstants.ERR_PROCESSING);
        } catch (UnrecoverableKeyException e) {
            getLogger().error("Unrecoverable key", e);
            throw new TcpFrameworkException("Unrecoverable key", e, CErrorConstants.ERR_PROCESSING);
        } catch (KeyManagementException e) {
            getLogger().error("Key management error", e);
            throw new TcpFrameworkException("Key management error", e, CErrorConstants.ERR_PROCESSING);
        } catch (InvalidKeyException e) {
            getLogger().error("Invalid Key error", e);
            throw new TcpFrameworkException("Invalid Key error", e, CErrorConstants.ERR_PROCESSING);
        } catch (NoSuchPaddingException e) {
            getLogger().error("No such Padding error",e );
            throw new TcpFrameworkException("No such padding error", e, CErrorConstants.ERR_PROCESSING);
        } catch (IllegalStateException e) {
            getLogger().error("Illegal State error",e);
            throw new TcpFrameworkException("Ilelgal State error", e,CErrorConstants.ERR_PROCESSING);
        } catch (IllegalBlockSizeException e) {
            getLogger().error("Illegal Block Size error", e);
            throw new TcpFrameworkException("Illegal BlockSize error",e, CErrorConstants.ERR_PROCESSING);
        } catch (BadPaddingException e) {
            getLogger().error("Bad Padding error", e);
            throw new TcpFrameworkException("Bad Padding error",e, CErrorConstants.ERR_PROCESSING);
        }
    }

    /**
     * Alias de la operación close
     *
     * @throws Throwable error relanzado por le padre
     */
    protected final void finalize() throws Throwable {
        if (getLogger().isDebugEnabled())
            getLogger().debug("MComAcceptor.finalize");
        removeAllSessions();
        close();
        super.finalize();
    }

    /**
     * Cierra el socket del acceptor y desregistra el objeto del reactor.
     *
     * @throws TcpFrameworkException Excepción que incluye un código en caso de error
     */
    public final synchronized void close() throws TcpFrameworkException {
        // Does nothing without a listener opened by init. The field is cleared afterwards so init
        // can be called again on the same broker.
        if (m_serverSocket == null) {
            return;
        }
        m_reactor.removeHandler(this, m_serverSocket);
        try {
            m_serverSocket.close();
        } catch (IOException e) {
            getLogger().error("close", e);
        }
        m_serverSocket = null;
    }

    /**
     * Borra todas las sesiones de la lista de sesiones
     */
    protected final synchronized void removeAllSessions() {
        // se recorre una copia, ya que removeSession modifica la lista
        for (Iterator<TcpSession> it = new ArrayList<TcpSession>(m_sessionList).iterator(); it.hasNext();) {
            removeSession(it.next());
        }
    }

    /**
     * borra la session de la lista de sesiones
     *
     * @param _tcpSession la sesion a borrar
     * @return si pudo borrar la session de la lista
     */
    public boolean removeSession(TcpSession _tcpSession) {
        // Null is rejected and reports false.
        if (_tcpSession == null) {
            return false;
        }

        // Only the caller that actually takes the session out of the list runs the teardown; a
        // repeated or concurrent removal gets false and does nothing else.
        synchronized (_tcpSession) {
            if (m_sessionList.remove(_tcpSession)) {
                // The SID is read before close(), which resets it to -1.
                long sid = _tcpSession.getSID();
                if (getLogger().isDebugEnabled()) {
                    getLogger().debug("Remove session (SID)='" + sid + "'");
                }
                // Listeners get the SID before teardown. Deregistration follows while getSocket()
                // still returns the socket, because close() sets it to null.
                sessionFinished(sid);

                // deregister handlers
                m_reactor.removeHandler(_tcpSession, _tcpSession.getSocket());

                // fuerza el cierre del objeto
                _tcpSession.close();
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Solicita la desconexion de una sesion, y la borra de la lista de sesiones
     *
     * @param _tcpSession la sesion a borrar
     * @return true si la sesion estaba en la lista
     */
    public final boolean disconnect(TcpSession _tcpSession) {
        // Sessions are matched by identity, not by equals.
        for (Iterator<TcpSession> it = m_sessionList.iterator(); it.hasNext();) {
            TcpSession ref = it.next();
            if (ref == _tcpSession) {
                synchronized (ref) {
                    // A session without a socket counts as found, but it is left in the list
                    // untouched.
                    if (ref.getSocket() == null) {
                        return true;
                    }
                    removeSession(ref);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     *
     * Conecta con una maquina remota sin definir un socket de entrada.
     * Pensado para usar como cliente.
     *
     * @param ipRemota direccion IP del sistema remoto
     * @param puertoRemoto puerto TCP de la maquina remota
     * @param _isConectionSecure indica si la conexión va ser segura o no.
     * @param _timeOut tiempo maximo de conexion en milisegundos
     * @return la sesion de conexion
     * @throws TcpFrameworkException Excepción que incluye un código en caso de error
     */
    public final TcpSession connect(String ipRemota, int puertoRemoto, boolean _isConectionSecure, int _timeOut)
    throws TcpFrameworkException {
        // -1 for the SID and for the local port: never reuse an existing session, and let the
        // system choose the local port.
        return connect(ipRemota, puertoRemoto, -1, -1, _isConectionSecure, _timeOut);
    }

    /**
     *
     * Conecta con una maquina remota sin definir un socket de entrada.
     * Pensado para usar como cliente.
     *
     * @param ipRemota direccion IP del sistema remoto
     * @param puertoRemoto puerto TCP de la maquina remota
     * @param SID  perimite reutilizar una sid existente
     * @param _isConectionSecure indica si la conexión va ser segura o no.
     * @param _timeOut tiempo maximo de conexion en milisegundos
     * @return la sesion de conexion
     * @throws TcpFrameworkException Excepción que incluye un código en caso de error
     */
    public final TcpSession connect(String ipRemota, int puertoRemoto, int SID, boolean _isConectionSecure,int _timeOut)
    throws TcpFrameworkException {
        // -1 local port: the system chooses the local port.
        return connect(ipRemota, puertoRemoto, SID, -1, _isConectionSecure, _timeOut);
    }


    /**
     * Conecta con una maquina remota sin definir un socket de entrada.
     * Pensado para usar como cliente.
     *
     * @param _remoteIp direccion IP del sistema remoto
     * @param _remotePort puerto TCP de la maquina remota
     * @param _sid  perimite reutilizar una sid existente (si la session devuelta para el mismo ip y puerto tiene este sid será devuelta sin
     * intentar la conexion).
     * @param _localPort puerto TCP local desde el que se conecta (-1 implica que el puerto no debe ser especificado).
     * @param _isConnectionSecure indica si la conexión va ser segura o no.
     * @param _timeOut si la conexión no ha sido realizado después de este tiempo de mill segundos abortará.
     * @return la sesion de conexion
     * @throws TcpFrameworkException Excepción que incluye un código en caso de error
     */
    public final synchronized TcpSession connect(String _remoteIp, int _remotePort, int _sid, int _localPort,boolean _isConnectionSecure, int _timeOut)
    throws TcpFrameworkException {

        // The whole connect runs under the broker lock for up to _timeOut ms, so init, close and
        // removeAllSessions wait meanwhile.
        if(getLogger().isDebugEnabled()) {
            getLogger().debug("Conecting to Host='" + _remoteIp + "'"
                    + ",'" + _remotePort +  "LocalPort='" + _localPort + "',Sid='" + _sid + "'");
        }

        // Reuse needs both an existing session for this address and port and a matching SID other
        // than -1. Stored addresses are numeric, so a host name in _remoteIp never finds a
        // session.
        TcpSession newSession = findSession(_remoteIp, _remotePort);
        if (newSession != null && _sid != -1 && _sid == newSession.getSID()) {
            if(getLogger().isDebugEnabled()) {
                getLogger().debug("Reusing session with SID='" + _sid + "'"
                        + ",'" + _remotePort +  "LocalPort='" + _localPort + "'"
                        + ",RemoteIp='" + _remoteIp + "'");
            }
        } else {
            // creando objeto sesión
            newSession = newSession(_sid);

            // When nothing is reused, _sid reaches newSession as given, so the default -1 is
            // passed to the subclass. A null return refuses the connection with code 105.
            if (newSession == null) {
                String str = "Connection refused in newSesion method";
                getLogger().error(str);
                throw new TcpFrameworkException(str, CErrorConstants.ERR_CONN_REFUSED);
            }

            newSession.setStatus(TcpFrameworkConstants.STATUS_CREATED);

            // Connecting
            Socket socket = null;
            boolean conectado = false;
            try {
                // Factoria de sockets segura o no segun se solicite
                SocketFactory socketFactory=null;
                if (_isConnectionSecure){

                    SSLContext sslContext= OGSSLContext.getSSLContext("ogserver.keystore");
                    socketFactory = sslContext.getSocketFactory();

                    getLogger().debug("SSL security activated");
                } else {
                    socketFactory = SocketFactory.getDefault();
                }
                // A _timeOut of 0 waits with no limit; a negative value makes Socket.connect throw
                // IllegalArgumentException, which none of the catch clauses below handle.
                if (_localPort == -1) {
                    socket = socketFactory.createSocket();
                    socket.connect(new InetSocketAddress(_remoteIp,_remotePort),_timeOut);
                } else {
                    socket = socketFactory.createSocket();
                    // Binds to the address the local host name resolves to, not to every adapter.
                    socket.bind(new InetSocketAddress(InetAddress.getLocalHost(),_localPort));
                    socket.connect(new InetSocketAddress(_remoteIp,_remotePort),_timeOut);
                }
                // The session enters the list only after connect succeeds; any failure above
                // throws first, so a failed attempt leaves nothing in the list.
                m_sessionList.add(newSession);
                conectado = true;
            } catch (NoSuchAlgorithmException e) {
                getLogger().error( "No such algorithm",e);
                throw new TcpFrameworkException(e, CErrorConstants.ERR_PROCESSING);
            } catch (KeyStoreException e) {
                getLogger().error("Key store errors",e);
                throw new TcpFrameworkException(e, CErrorConstants.ERR_PROCESSING);
            } catch (IOException e) {
                // Refusal and timeout both arrive as IOException and map to code 103; security
                // setup errors map to 101.
                String str = "can't connect to='" + _remoteIp + ":" + _localPort + "'";
                getLogger().error(str);
                closeQuietly(socket);
                throw new TcpFrameworkException(str, e, CErrorConstants.ERR_COMMS_ERROR);
            } catch (CertificateException e) {
                String str="Certificate error";
                getLogger().error(str, e);
                throw new TcpFrameworkException(str,e, CErrorConstants.ERR_PROCESSING);
            }  catch (KeyManagementException e) {
                String str="Key management error";
                getLogger().error(str, e);
                throw new TcpFrameworkException(str,e, CErrorConstants.ERR_PROCESSING);
            } catch (UnrecoverableKeyException e) {
                String str="Unrecoverable key error";
                getLogger().error(str, e);
                throw new TcpFrameworkException(str, e, CErrorConstants.ERR_PROCESSING);
            } catch (InvalidKeyException e) {
                String str="Invalid key error";
                getLogger().error(str,e);
                throw new TcpFrameworkException(str, e, CErrorConstants.ERR_PROCESSING);
            } catch (NoSuchPaddingException e) {
                String str="No such padding error";
                getLogger().error(str, e);
                throw new TcpFrameworkException(str,e, CErrorConstants.ERR_PROCESSING);
            } catch (IllegalStateException e) {
                String str="Illegal State error";
                getLogger().error(str, e);
                throw new TcpFrameworkException(str,e, CErrorConstants.ERR_PROCESSING);
            } catch (IllegalBlockSizeException e) {
                String str="Illegal Block size error";
                getLogger().error(str,e);
                throw new TcpFrameworkException(str, e, CErrorConstants.ERR_PROCESSING);
            } catch (BadPaddingException e) {
                String str="Bad Padding error";
                getLogger().error(str,e);
                throw new TcpFrameworkException(str,e, CErrorConstants.ERR_PROCESSING);
            }
            // conectado
            if(conectado) {
                // The read timeout set here is the broker default (15000 ms unless changed),
                // separate from the connect timeout _timeOut.
                newSession.setConnectionData(socket, getDefaultSocketTimeout(), new GregorianCalendar());
                // register handlers
                m_reactor.registerHandler(newSession, socket);
            } else {
                newSession.setStatus(TcpFrameworkConstants.STATUS_DOWN);
            }
        }
        return newSession;
    }

    /**
     * Método equivalente al handleInput del reactor. En este caso no hace nada,
     * las vias de comunicación son gestionadas por TcpSesion.
     *
     * @param _in flujo de datos leidos
     */
    public final void handleInput(JRInputStream _in) {
    }

    /**
     * Metodo tratador de nuevo socket introducido
     *
     * @see es.qualefen.utils.comms.tcp.jreactor.EventHandler#handleConnected(java.net.Socket)
     * @param _socket Socket abierto
     */
    public final void handleConnected(Socket _socket) {
        // Without a pool, the ACL check and session setup run on the reactor thread itself,
        // holding up its other events meanwhile.
        try {
            TcpBrokerRunnable runnable =  new TcpBrokerRunnable(this,_socket);
            if(connectionThreadPool != null){
                connectionThreadPool.execRunnable(runnable);
            } else {
                runnable.run();
            }
        } catch (TDException e) {
            // The pool did not take the connection, so it is closed.
            getLogger().error("handleConnected", e);
            closeQuietly(_socket);
        }
    }

    /**
     * Closes a socket that failed, if any; a failure to close is only logged.
     */
    private void closeQuietly(Closeable _socket) {
        if (_socket == null) {
            return;
        }
        try {
            _socket.close();
        } catch (IOException e) {
            getLogger().error("close", e);
        }
    }

    /**
     * Metodo de indicación de caida de socket.
     *
     * Ya que no se maneja el socket de la conexion, este evento no es llamado.
     *
     * @see es.qualefen.utils.comms.tcp.jreactor.EventHandler#handleDown(java.net.Socket)
     * @param s Socket que cae
     */
    public final void handleDown(Socket s) {
        getLogger().debug("not implemented");
    }

    public void handleDown(ServerSocket s) {
        getLogger().debug("not implemented");
    }
    /**
     * Metodo que nos proporcionará el objeto sesion a utilizar para la conexion
     *
     * @param SID identificador de la sesion
     *
     * @return la sesion
     */
    public abstract TcpSession newSession(long SID);

    /**
     * Devuelve la session conectada a la @ ip y el puerto remoto especificado
     *
     * @param _ipRemoto ip remota
     * @param _puertoRemoto  puerto remoto
     * @return sesion encontrada
     */
    public final TcpSession findSession(String _ipRemoto, int _puertoRemoto) {
        // Linear scan returning the first match. The address must be in the numeric form that
        // getHostAddress produces; a session without a socket reports port -1.
        for (Iterator<TcpSession> it = m_sessionList.iterator(); it.hasNext();) {
            TcpSession ref = it.next();

            if (ref.getRemotePort() == _puertoRemoto
                    && ref.getRemoteIp().equals(_ipRemoto)) {
                return ref;
            }
        }
        return null;
    }

    /**
     * Busca una determinada sesión en la lista de sesiones
     * @param _sid identificador de la sesión a buscar
     * @return La sesión con el identificador dado
     */
    public final TcpSession findSession(long _sid) {
        // Returns the first session with this SID; close() sets a session's SID to -1.
        for (Iterator<TcpSession> it = m_sessionList.iterator(); it.hasNext();) {
            TcpSession ref = it.next();
            if (ref.getSID() == _sid) {
                return ref;
            }
        }
        return null;
    }

    /**
     * @return devuelve el puerto local de escucha
     */
    public final int getLocalPort() {
        // -1 means no listener is open.
        return m_serverSocket != null ? m_serverSocket.getLocalPort() : -1;
    }

    /**
     * @return devuelve la lista de sesiones
     */
    public final List<TcpSession> getsessionList() {
        // Returns the live list, not a copy; TcpBrokerRunnable adds accepted sessions through it.
        return m_sessionList;
    }

    /**
     * @return devuelve el objeto reactor
     */
    public final JReactor getReactor() {
        return m_reactor;
    }

    /**
     * Establece el tiempo máximo de espera por datos
     *
     * @param tiempo milisegundos en espera máximo
     */
    public final void setDefaultSocketTimeout(int tiempo) {
        // Applies only to sessions whose socket is assigned after this call.
        m_defaultSocketTimeout = tiempo;
    }

    /**
     * @return el tiempo máximo de espera que tiene por defecto cada sesión para la obtención de datos
     */
    public final int getDefaultSocketTimeout() {
        return m_defaultSocketTimeout;
    }
}

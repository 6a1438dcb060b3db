package es.qualefen.utils.comms.tcp.framework;

import es.qualefen.opengate.logging.OGLogger;

import java.io.IOException;
import java.net.Socket;
import java.util.GregorianCalendar;

/**
 * Tarea que trata un socket recien aceptado y crea su sesion
 */
public class TcpBrokerRunnable implements Runnable {

    /**
     * Broker que acepto la conexion
     */
    private TcpBroker m_tcpBroker = null;

    /**
     * Socket aceptado
     */
    private Socket m_socket = null;

    /**
     * Logger de la clase
     */
    private static final OGLogger m_logger= OGLogger.getLogger(TcpBrokerRunnable.class);


    /**
     * Constructor
     *
     * @param _tcpBroker tcpBroker
     * @param _socket socket
     */
    public TcpBrokerRunnable(TcpBroker _tcpBroker, Socket _socket) {
        m_tcpBroker = _tcpBroker;
        m_socket = _socket;
    }

    /**
     * Main routine of this task
     *
     * @see java.lang.Runnable#run()
     */
    public void run() {
        TcpSession newSession = null;
        try {

            // Numeric address, the same form that checkAcl and findSession work with.
            String remoteIp = m_socket.getInetAddress().getHostAddress();
            int remotePort = m_socket.getPort();
            // Si no hemos sido aceptados por el ACL cerramos el socket recien conectado
            if (!m_tcpBroker.checkAcl(remoteIp,remotePort)) {
                if (m_logger.isDebugEnabled()) {
                    m_logger.debug("Origin denied='" + remoteIp + ":" +
                            remotePort + "'");
                }
                // Denied sockets are closed before a SID is taken or a session is created.
                m_socket.close();
                return;
            }

            // Se notifica la accepcion del cliente
            if (m_logger.isDebugEnabled()) {
                m_logger.debug("New conecction='" + remoteIp + ":" +
                        remotePort + "'");
            }

            // obtiene un SessionId
            long newSid = m_tcpBroker.getNewSID();

            if(newSid == -1) {
                m_logger.error("Refuse connection with remoteip='" + remoteIp + ":" +
                        remotePort + "'.Impossible get a SID");
                try {
                    m_socket.close();
                } catch (IOException ex) {
                }
                return;
            }

            // instancía una session nueva
            newSession = m_tcpBroker.newSession(newSid);
            // A null session from the subclass means refusal: the socket is closed and nothing is
            // registered.
            if (newSession == null) {
                m_logger.error("Refuse session with remoteip='" + remoteIp +
                        "socket='" + remotePort + "'");

                try {
                    m_socket.close();
                } catch (IOException ex) {
                }
                return;
             }

            // la sesión aun no esta up
            newSession.setStatus(TcpFrameworkConstants.STATUS_CREATED);

            // seteamos los datos de la sesión
            newSession.setConnectionData(m_socket,m_tcpBroker.getDefaultSocketTimeout(),new GregorianCalendar());

            // registramos la nueva sesión
            m_tcpBroker.getReactor().registerHandler(newSession, m_socket);
            // The socket is assigned before registration, and the session is listed only once the
            // reactor knows it. UP and sessionEstablished come last, when the session is fully set
            // up.
            m_tcpBroker.getsessionList().add(newSession);

            // session upcoming
            newSession.setStatus(TcpFrameworkConstants.STATUS_UP);

            // evento de nueva session
            m_tcpBroker.sessionEstablished(newSession);

        } catch (java.io.IOException e) {
            // Every failure closes the accepted socket; errors from that close are ignored.
            m_logger.error("exec", e);
            try {
                m_socket.close();
            } catch (IOException ex1) {
            }
        } catch (TcpFrameworkException e) {
            m_logger.error("exec", e);
            try {
                m_socket.close();
            } catch (IOException ex) {
            }
        }
    }
}

package es.qualefen.utils.comms.tcp.cbroker;

import es.qualefen.opengate.logging.OGLogger;
import es.qualefen.utils.asbuffer.ASBuffer;
import es.qualefen.utils.comms.tcp.jreactor.JReactor;
import es.qualefen.utils.comms.tcp.mcom.MComAcceptor;
import es.qualefen.utils.comms.tcp.mcom.MComSession;
import es.qualefen.utils.thread.dispatcher.ThreadDispatcher;

/**
 * Clase especializacion de MComAcceptor para crear un broker de administración
 * y ejecución de peticiones con interoperabilidad entre cliente y servidor.
 * <p>
 * Para su uso se tiene que definir una clase que extienda al broker y heredar
 * el metodo <code>newSession()</code> de CBroker.
 */

public class CBroker extends MComAcceptor {

    /**
     * Holds one reused instance per class name.
     */
    protected CBrokerCache m_cache = new CBrokerCache();
    private static final OGLogger m_logger = OGLogger.getLogger(CBroker.class);
    protected ThreadDispatcher m_requestThreadPool = null;
    /**
     * Role and retro connection flag are only read in this class, so they stay false and 0 unless
     * a subclass assigns them.
     */
    protected boolean m_isRetroConnectionEnabled;
    protected int m_role;

    /**
     * Constructor
     *
     * @param _jreactor   El gestor de I/O de este broker.
     */

    public CBroker(JReactor _jreactor) {
        super(_jreactor);
    }

    /**
     * Each session gets its own pending-info manager, so pending requests are tracked per session.
     * Creation is serialized on the broker.
     */
    @Override
    public synchronized MComSession newSession(long _sessionIdentifier) {
        if (m_logger.isDebugEnabled())
            m_logger.debug("Creating session with SID='" + _sessionIdentifier + "'");
        DefaultPendingInfoManager pendingInfoManager = new DefaultPendingInfoManager();
        return new CBrokerSession(this, _sessionIdentifier, pendingInfoManager);
    }

    /**
     * Left empty, so nothing happens when a session is established.
     */
    @Override
    protected void sessionEstablished(MComSession _mcomSession, ASBuffer _accessData, boolean _isOriginated) throws Exception {
    }

    /**
     * Permite añadir numero de thread dispatchers para que las
     * peticiones se recojan en una cola y puedan se lanzadas en paralelo
     * por más de un thread
     *
     * @param _stackSize Tamaño de memoria para la creación de cada thread.
     * @param _threadNumber numero de threads dispatchers en caso de necesitar mantener los threads vivos
     */
    public void initRequestThreadPool(int _stackSize, int _threadNumber) {
        // A positive count creates the pool only if none exists, so a second call with a different
        // count keeps the old pool. Zero or negative disposes any pool and nulls it.
        if (_threadNumber > 0) {
            if (m_requestThreadPool == null) {
                m_requestThreadPool = new ThreadDispatcher("TDcbroker");
                // _threadNumber is already at least 1 here, so the count passes through unchanged.
                m_requestThreadPool.init(_stackSize, _threadNumber < 1 ? 1 : _threadNumber);
            }
        } else if (m_requestThreadPool != null) {
            m_requestThreadPool.dispose();
            m_requestThreadPool = null;
        }
    }


    /**
     * Determina si el sistema espera una retroconexión desde
     * el servidor.
     * @return <code>true</code> si la sessión esperará una retroconexión del servidor
     */
    public boolean isRetroConnectionEnabled() {
        return m_isRetroConnectionEnabled;
    }


	/**
     * Dependiendo del ROL se puede almacenar el preesidium del agente ossg que se ha incorporado al sistema
     *
     * @return el rol con el cual se ha construido el agente eo ossg
     */
	public int getRole() {
		return m_role;
	}


    @Override
    public OGLogger getLogger() {
        return m_logger;
    }

}

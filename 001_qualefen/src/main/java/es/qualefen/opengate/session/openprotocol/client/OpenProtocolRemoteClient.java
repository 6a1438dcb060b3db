package es.qualefen.opengate.session.openprotocol.client;

import es.qualefen.opengate.common.openprotocol.codec.OpenProtocolClientCodecFactory;
import es.qualefen.opengate.common.openprotocol.communication.request.OpenProtocolRequest;
import es.qualefen.opengate.common.openprotocol.communication.response.OpenProtocolResponse;
import es.qualefen.opengate.session.openprotocol.OpenProtocolRemote;
import es.qualefen.opengate.session.openprotocol.OpenProtocolRemoteListener;

import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;
import org.apache.mina.common.CloseFuture;
import org.apache.mina.common.ConnectFuture;
import org.apache.mina.common.DefaultIoFilterChainBuilder;
import org.apache.mina.common.IoFuture;
import org.apache.mina.common.IoFutureListener;
import org.apache.mina.common.IoSession;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.transport.socket.nio.SocketConnector;
import org.apache.mina.transport.socket.nio.SocketConnectorConfig;

/**
 * One connection to the platform, using the remote's address and port as they are when start()
 * runs. The remote supplies the logger and the listener list.
 */
public class OpenProtocolRemoteClient {
	
	private class ConnectListener implements IoFutureListener {

		/* (non-Javadoc)
		 * @see org.apache.mina.common.IoFutureListener#operationComplete(org.apache.mina.common.IoFuture)
		 */
		public void operationComplete(IoFuture _ioFuture) {
			
			m_logger.debug("Client connected");
			
			// Stores the session that sendRequest, sendResponse, isConnected and stop use. All of
			// them need start() to have connected first.
			m_session = _ioFuture.getSession();
			
			List<OpenProtocolRemoteListener> listenerList = m_remote.getListenerList();
			Iterator<OpenProtocolRemoteListener> iterator = listenerList.iterator();
			while (iterator.hasNext()) {
				
				OpenProtocolRemoteListener listener = iterator.next();
				listener.onClientStarted(m_remote);
			}
		}

	}

	/**
	 * Notifies the remote's listeners once the close completes.
	 */
	private class DisconnectListener implements IoFutureListener {

		/* (non-Javadoc)
		 * @see org.apache.mina.common.IoFutureListener#operationComplete(org.apache.mina.common.IoFuture)
		 */
		public void operationComplete(IoFuture _ioFuture) {
			
			m_logger.debug("Client disconnected");
			
			m_session = _ioFuture.getSession();
			
			List<OpenProtocolRemoteListener> listenerList = m_remote.getListenerList();
			Iterator<OpenProtocolRemoteListener> iterator = listenerList.iterator();
			while (iterator.hasNext()) {
				
				OpenProtocolRemoteListener listener = iterator.next();
				listener.onClientStopped(m_remote);
			}
		}

	}
	
	private Logger m_logger = null;
	private OpenProtocolRemote m_remote;
    // set by the caller's thread in start and by MINA's thread in the listeners
    private volatile IoSession m_session;
    private SocketConnector m_socketConnector;
		
	/**
	 * Create a new socket client
	 * 
	 * @param _remote Remote whose platform data and listeners are used
	 */
	public OpenProtocolRemoteClient(OpenProtocolRemote _remote) {
		
		m_remote = _remote;
		m_logger = _remote.getLogger();
	}
	
	/**
	 * Start and try to connect
	 */
	public void start() {
		
		m_logger.debug("Trying to connect...");
		
        SocketAddress socketAddress = new InetSocketAddress(m_remote.getPlatformAddress(), m_remote.getPlatformPort());
        
        // A new connector is created on every start, so each client owns its own connector.
        m_socketConnector = new SocketConnector();
        SocketConnectorConfig config = new SocketConnectorConfig();
        DefaultIoFilterChainBuilder chain = config.getFilterChain(); 
        // Registered as "codec". Protocol objects are encoded and decoded in this filter before
        // the handler sees them.
        chain.addLast(
                "codec", new ProtocolCodecFilter(
                        new OpenProtocolClientCodecFactory()));        

        // Se instancia el manejador de peticiones
        OpenProtocolRemoteClientHandler openProtocolClientHandler = new OpenProtocolRemoteClientHandler(this);

        ConnectFuture connectFuture = m_socketConnector.connect(socketAddress, openProtocolClientHandler, config);
        connectFuture.addListener(new ConnectListener());
        // Blocks the caller until the connection attempt finishes, whether it succeeds or fails.
        connectFuture.join();
        // join can return before MINA has run the listener, so the session is taken here too
        m_session = connectFuture.getSession();
	}
	
	public boolean isConnected() {
		return m_session.isConnected();
	}
	
	/**
	 * To send a request we calls this method
	 * 
	 * @param _request Request to send to end system
	 */
	public void sendRequest(OpenProtocolRequest _request) {
		
		m_logger.debug("Try to send request: " + _request);
		OpenProtocolRequest request = _request;
		m_session.write(request);
	}

	public void sendResponse(OpenProtocolResponse _response) {
		
		m_logger.debug("Try to send response: " + _response);
		OpenProtocolResponse response = _response;
		m_session.write(response);
	}
	
	public OpenProtocolRemote getRemote() {
		return m_remote;
	}

	/**
	 * A client connection to end system is closed with this
	 * method.
	 */
	public void stop() {
		
		// Does nothing when no session was ever set. Otherwise it blocks until the close completes
		// and the listeners have been told.
		if (m_session != null) {
			
			CloseFuture closeFuture = m_session.close();
			closeFuture.addListener(new DisconnectListener());
			closeFuture.join();
		}
	}
}

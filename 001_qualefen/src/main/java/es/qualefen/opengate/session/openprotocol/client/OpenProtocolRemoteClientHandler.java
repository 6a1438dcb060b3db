/*
 * MINA event handler for one client connection opened by OpenProtocolRemoteClient. Each incoming
 * object is cast to a response and passed to every listener registered on the client's remote
 * through onAckResponse, and then the client is stopped, so a connection ends after the first
 * reply. All other session events are only logged.
 */
package es.qualefen.opengate.session.openprotocol.client;

import es.qualefen.opengate.common.openprotocol.communication.response.OpenProtocolResponse;
import es.qualefen.opengate.session.openprotocol.OpenProtocolRemote;
import es.qualefen.opengate.session.openprotocol.OpenProtocolRemoteListener;

import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;
import org.apache.mina.common.IdleStatus;
import org.apache.mina.common.IoHandler;
import org.apache.mina.common.IoSession;

public class OpenProtocolRemoteClientHandler implements IoHandler {

	private OpenProtocolRemoteClient m_client = null;
	/**
	 * A logger per class, not the remote's logger that OpenProtocolRemoteClient uses, so setLogger
	 * on the remote does not redirect this handler's output.
	 */
	private Logger m_logger = Logger.getLogger(OpenProtocolRemoteClientHandler.class);
	
	/**
	 * @param _client Client which owns this handler
	 */
	public OpenProtocolRemoteClientHandler(OpenProtocolRemoteClient _client) {
		
		m_client = _client;
	}


	/* (non-Javadoc)
	 * @see org.apache.mina.common.IoHandler#exceptionCaught(org.apache.mina.common.IoSession, java.lang.Throwable)
	 */
	public void exceptionCaught(IoSession _session, Throwable _throwable) throws Exception {

		String message = "Exception caught in open protocol remote client handler ";
		// Errors are only logged: the session stays open and no listener is told.
		m_logger.error(message, _throwable);
	}

	/* (non-Javadoc)
	 * @see org.apache.mina.common.IoHandler#messageReceived(org.apache.mina.common.IoSession, java.lang.Object)
	 */
	public void messageReceived(IoSession _session, Object _object) throws Exception {

		m_logger.debug("Message received in open protocol remote client handler");

		// The cast expects the client codec to decode into OpenProtocolResponse; any other type
		// throws ClassCastException before any listener runs or the client stops.
		OpenProtocolResponse response = (OpenProtocolResponse) _object;
		m_logger.debug("Response: " + response);

		OpenProtocolRemote remote = m_client.getRemote();
		// This is the remote's own ArrayList, so adding or removing listeners while this loop runs
		// throws ConcurrentModificationException.
		List<OpenProtocolRemoteListener> listenerList = remote.getListenerList();
		Iterator<OpenProtocolRemoteListener> iterator = listenerList.iterator();
		while (iterator.hasNext()) {
			
			OpenProtocolRemoteListener listener = iterator.next();
			listener.onAckResponse(remote, response);
		}

		// Runs only after every listener has seen the response; stop closes the session, waits for
		// it, then fires onClientStopped.
		m_client.stop();
	}

	/* (non-Javadoc)
	 * @see org.apache.mina.common.IoHandler#messageSent(org.apache.mina.common.IoSession, java.lang.Object)
	 */
	public void messageSent(IoSession _session, Object _object) throws Exception {

		m_logger.debug("Message sent in open protocol remote client handler");
	}

	/* (non-Javadoc)
	 * @see org.apache.mina.common.IoHandler#sessionClosed(org.apache.mina.common.IoSession)
	 */
	public void sessionClosed(IoSession _session) throws Exception {

		// Listeners learn of the close through the client's stop, not from this callback.
		m_logger.debug("Session closed in open protocol remote client handler");
	}

	/* (non-Javadoc)
	 * @see org.apache.mina.common.IoHandler#sessionCreated(org.apache.mina.common.IoSession)
	 */
	public void sessionCreated(IoSession _session) throws Exception {

		m_logger.debug("Session created in open protocol remote client handler");
	}

	/* (non-Javadoc)
	 * @see org.apache.mina.common.IoHandler#sessionIdle(org.apache.mina.common.IoSession, org.apache.mina.common.IdleStatus)
	 */
	public void sessionIdle(IoSession _session, IdleStatus _status) throws Exception {

		m_logger.debug("Session idle in open protocol remote client handler");
	}

	/* (non-Javadoc)
	 * @see org.apache.mina.common.IoHandler#sessionOpened(org.apache.mina.common.IoSession)
	 */
	public void sessionOpened(IoSession _session) throws Exception {

		m_logger.debug("Session opened in open protocol remote client handler");
	}

}

/*
 * Runs a MINA TCP acceptor for the open protocol server side of an OpenProtocolRemote. start reads
 * the local address and port from the remote, adds the server codec to the filter chain and binds
 * with an OpenProtocolRemoteServerHandler that holds a reference back to this object. The handler
 * reports each opened session through setSession, and isConnected reads that session. stop unbinds
 * the acceptor and does nothing if start has not run.
 */
package es.qualefen.opengate.session.openprotocol.server;

import es.qualefen.opengate.common.openprotocol.codec.OpenProtocolServerCodecFactory;
import es.qualefen.opengate.session.openprotocol.OpenProtocolRemote;

import java.io.IOException;
import java.net.InetSocketAddress;

import org.apache.log4j.Logger;
import org.apache.mina.common.DefaultIoFilterChainBuilder;
import org.apache.mina.common.IoAcceptor;
import org.apache.mina.common.IoAcceptorConfig;
import org.apache.mina.common.IoSession;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.transport.socket.nio.SocketAcceptor;
import org.apache.mina.transport.socket.nio.SocketAcceptorConfig;

public class OpenProtocolRemoteServer {

	/**
	 * Taken from the remote in the constructor, so both objects log to the same logger.
	 */
	private Logger m_logger = null;
	/**
	 * Null until the handler's sessionOpened first runs, so isConnected is false before any peer
	 * connects.
	 */
	private IoSession m_session = null;
	private OpenProtocolRemote m_remote = null;
	private IoAcceptor m_acceptor;

	public OpenProtocolRemoteServer(OpenProtocolRemote _remote) {
		m_remote = _remote;
		m_logger = _remote.getLogger();
	}

	public void start() throws IOException {
		m_logger.debug("Creating socket acceptor...");
		
		String address = m_remote.getLocalAddress();
		int port = m_remote.getLocalPort();

		/* Create TCP/IP acceptor. */
		m_acceptor = new SocketAcceptor();
		IoAcceptorConfig config = new SocketAcceptorConfig();

		/* Add the codec filter */
		DefaultIoFilterChainBuilder chain = config.getFilterChain();
		// The handler casts every received object to OpenProtocolRequest, so this codec must
		// decode incoming bytes into that type.
		chain.addLast("codec", new ProtocolCodecFilter(new OpenProtocolServerCodecFactory()));
		
		/* Bind */
		m_acceptor.bind(new InetSocketAddress(address, port), new OpenProtocolRemoteServerHandler(this), config);
		

		m_logger.debug("Logger acceptor created");
	}

	/**
	 * True while the last peer that connected to this server stays connected.
	 */
	public boolean isConnected() {
		return m_session != null && m_session.isConnected();
	}

	/**
	 * Package-private and called only by the handler; each call replaces the previous session even
	 * if that one is still open.
	 */
	void setSession(IoSession _session) {
		m_session = _session;
	}
	
	public OpenProtocolRemote getRemote() {
		return m_remote;
	}
	
	public void stop () {
		// Guards against stop being called before start has created the acceptor.
		if (m_acceptor != null) {
			m_acceptor.unbindAll();
		}
	}

}

package es.qualefen.opengate.session.openprotocol;

import es.qualefen.opengate.common.openprotocol.OpenProtocolConstants;
import es.qualefen.opengate.common.openprotocol.communication.request.OpenProtocolRequest;
import es.qualefen.opengate.common.openprotocol.communication.request.OpenProtocolRequestHeader;
import es.qualefen.opengate.common.openprotocol.communication.response.OpenProtocolResponse;
import es.qualefen.opengate.common.openprotocol.communication.response.OpenProtocolResponseHeader;
import es.qualefen.opengate.session.openprotocol.client.OpenProtocolRemoteClient;
import es.qualefen.opengate.session.openprotocol.server.OpenProtocolRemoteServer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Configuration holder and entry point for open protocol traffic. Every send method opens its own
 * client connection to the platform address and port. The client handler closes that connection
 * once the first response arrives.
 */
public class OpenProtocolRemote {

	private String m_channel = null;
	private ArrayList<OpenProtocolRemoteListener> m_listeners = null;
	private String m_localAddress = null;
	private int m_localPort = -1;
	private String m_organization = null;
	private String m_password = null;
	private String m_platformAddress = null;
	private int m_platformPort = -1;
	private int m_role;
	private OpenProtocolRemoteServer m_server = null;
	private String m_user = null;

	private Logger m_logger = Logger.getRootLogger(); 
	
	/**
	 * Create a new open protocol remote
	 */
	public OpenProtocolRemote() {
		
		m_listeners = new ArrayList<OpenProtocolRemoteListener>();
		m_server = new OpenProtocolRemoteServer(this);
	}
	
	public OpenProtocolRemote(Logger _logger)
	{
		// Runs the default constructor first, so the listener list and server exist before the
		// logger is replaced.
		this();
		m_logger = _logger;
	}

	/**
	 * Add a listener to receive remote events
	 * 
	 * @param _listener Listener to add
	 */
	public void addListener(OpenProtocolRemoteListener _listener) {
		
		m_listeners.add(_listener);
	}
	
	/**
	 * Get listeners list
	 * 
	 * @return List of listeners
	 */
	public List<OpenProtocolRemoteListener> getListenerList() {
		// Returns the backing list, not a copy. Clients and their handlers iterate this same list
		// to notify listeners, so later notifications see changes made through it.
		return m_listeners;
	}
	
	/**
	 * Remove a listener from the list of listeners
	 * 
	 * @param _listener Listener to remove
	 */
	public void removeListener(OpenProtocolRemoteListener _listener) {
		m_listeners.remove(_listener);
	}
		
	/**
	 * Create a new request using data in open protocol remote because it 
	 * assures to use same data than configured.
	 * 
	 * @return New prepared request
	 */
	public OpenProtocolRequest createRequest() {
		
		// Header fields are copied from the current configuration when this is called. Setters
		// called afterwards do not change requests already built. Role is 0 if it was never set.
		OpenProtocolRequest request = new OpenProtocolRequest();
		
		// Preparing request
		OpenProtocolRequestHeader header = request.getRequestHeader();
		header.setLogin(m_user);
		header.setPassword(m_password);
		header.setChannelName(m_channel);
		header.setOrganization(m_organization);
		header.setRole(m_role);
		
		return request;
	}
	
	
	public OpenProtocolResponse createResponse() {
		
		OpenProtocolResponse response = new OpenProtocolResponse();
		
		return response;
	}
	
	public String getChannel() {
		return m_channel;
	}

	public String getLocalAddress() {
		return m_localAddress;
	}

	public int getLocalPort() {
		return m_localPort;
	}
	
	public String getOrganization() {
		return m_organization;
	}
	
	public String getPassword() {
		return m_password;
	}
	
	public String getPlatformAddress() {
		return m_platformAddress;
	}
	
	public int getPlatformPort() {
		return m_platformPort;
	}

	public int getRole() {
		return m_role;
	}
	
	public String getUser() {
		return m_user;
	}
	
	public boolean isPlatformConfigurationOk() {

		boolean isHostOk = (m_platformAddress != null);
		// Valid ports are 0 to 65535. The initial -1 means unset and fails this check.
		boolean isPortOk = (m_platformPort > -1) && (m_platformPort < 65536);
		boolean isConfigurationDataOk = isHostOk && isPortOk;
		
		return isConfigurationDataOk;
	}
	
	public boolean isLocalConfigurationOk() {

		boolean isHostOk = (m_localAddress != null);
		boolean isPortOk = (m_localPort > -1) && (m_localPort < 65536);
		boolean isConfigurationDataOk = isHostOk && isPortOk;
		
		return isConfigurationDataOk;
	}

	/**
	 * To send data to remote side will be used this request
	 * 
	 * @param _request Request to send to remote side
	 */
	public void sendRequest(OpenProtocolRequest _request) {

		OpenProtocolRequestHeader header = _request.getRequestHeader();
		// Overwrites whatever method the caller put on the header.
		header.setMethod((short) OpenProtocolConstants.SEND_REQUEST);
		// Throws IllegalArgumentException before any write when the platform address or port is
		// invalid.
		OpenProtocolRemoteClient client = createAndStartClient(); 
		client.sendRequest(_request);
	}

	/**
	 * To send a response to remote side
	 * 
	 * @param _response Response to send to remote side
	 */
	public void sendResponse(OpenProtocolResponse _response) {

		OpenProtocolResponseHeader header = _response.getResponseHeader();
		header.setMethod((short) OpenProtocolConstants.SEND_RESPONSE);
		OpenProtocolRemoteClient client = createAndStartClient(); 
		client.sendResponse(_response);
	}
	
	/**
	 * To request data we should use this request
	 * @param _request Request to send to remote side (this doesn't receive data, this is like a command)
	 * @param _maxMessageNumber Max message number to receive
	 */
	public void receiveRequest(OpenProtocolRequest _request, int _maxMessageNumber) {
		
		OpenProtocolRequestHeader header = _request.getRequestHeader();
		header.setMethod((short) OpenProtocolConstants.RECEIVE_REQUEST);
		// The caller's request is changed in place: its messages are cleared and the limit is
		// stored in the header.
		_request.resetMessages();
		header.setMaxMessageNumber(_maxMessageNumber);
		OpenProtocolRemoteClient client = createAndStartClient(); 
		client.sendRequest(_request);
	}

	/**
	 * Not implemented yet.
	 * 
	 * @return Always null
	 */
	public OpenProtocolResponse receiveResponse() {
		
		// TODO Review how to implement this method
		return null;
	}

	public void enableBackwardRequest() {

		// Preparing request
		OpenProtocolRequest request = createRequest();
		OpenProtocolRequestHeader header = request.getRequestHeader();
		header.setMethod((short) OpenProtocolConstants.ENABLE_BACKWARD_REQUEST);
		request.resetMessages();
		
		// Establish connection
		OpenProtocolRemoteClient client = createAndStartClient(); 
		
		// Send request
		client.sendRequest(request);
	}

	public void disableBackwardRequest() {

		// Preparing request
		OpenProtocolRequest request = createRequest();
		OpenProtocolRequestHeader header = request.getRequestHeader();
		header.setMethod((short) OpenProtocolConstants.DISABLE_BACKWARD_REQUEST);
		request.resetMessages();
		
		// Establish connection
		OpenProtocolRemoteClient client = createAndStartClient(); 
		
		// Send request
		client.sendRequest(request);
	}
	
	public void setChannel(String _channel) {
		m_channel = _channel;
	}

	public void setLocalAddress(String _localAddress) {
		m_localAddress = _localAddress;
	}

	public void setLocalPort(int _localPort) {
		m_localPort = _localPort;
	}

	public void setOrganization(String _organization) {
		m_organization = _organization;
	}

	public void setPassword(String _password) {
		m_password = _password;
	}
		
	public void setPlatformAddress(String _host) {
		m_platformAddress = _host;
	}
	
	public void setPlatformPort(int _port) {
		m_platformPort = _port;
	}

	public void setRole(int _role) {
		m_role = _role;
	}
	
	public void setUser(String _user) {
		m_user = _user;
	}
	
	/**
	 * If remote host is to receive notifications new method
	 * 'startServer' must be called. It starts a listeners to
	 * receive socket notifications.
	 * 
	 * @throws IOException Thrown when the server cannot be started
	 */
	public void startServer() throws IOException {
		
		// Checks the local address and port the server binds. Invalid data throws
		// IllegalArgumentException rather than IOException.
		boolean isCommunicationDataOk = isLocalConfigurationOk();
		if (isCommunicationDataOk) {
			
			m_server.start();
			for (OpenProtocolRemoteListener listener : m_listeners)
				listener.onServerStarted(this);
		}
		else {
			throw new IllegalArgumentException("Communication data wrong:");
		}
	}
	
	protected void stopClient(OpenProtocolRemoteClient _client) {

		_client.stop();
	}
	
	/**
	 * Stops the server.
	 */
	public void stopServer() {

		m_server.stop();
		for (OpenProtocolRemoteListener listener : m_listeners)
			listener.onServerStopped(this);
	}

	/**
	 * Checks if data to connect is ok
	 * 
	 * @return <b>TRUE</b> if connection data is ok
	 */
	public boolean isConnectionDataOk(String host, int port) {
		
		// A null host or a port outside 0 to 65535 fails. The host string is not otherwise
		// checked.
		boolean existHost = host != null;
		boolean existPort = (port > -1) && (port < 65536); 
		boolean isConnectionDataOk = existHost && existPort;
		
		return isConnectionDataOk;
	}
	
	/**
	 * A client connect with the end system but maintains
	 * the conversation.
	 * 
	 * @return Client which represents connection with end system
	 */
	private OpenProtocolRemoteClient createAndStartClient() {
		
		// The client is created before validation, but it only starts, and so connects, when the
		// data passes. start() blocks until the connection attempt finishes.
		OpenProtocolRemoteClient client = createClient();
		boolean isCommunicationDataOk = isConnectionDataOk(m_platformAddress, m_platformPort);
		if (isCommunicationDataOk) {
		
			client.start();
		}
		else {
			throw new IllegalArgumentException("Communication data wrong:");
		}
		
		return client;
	}
	
	/**
	 * Creates a new socket client
	 *
	 * @return Socket client for send data
	 */
	private OpenProtocolRemoteClient createClient() {
		
		return new OpenProtocolRemoteClient(this);
	}
	
	public Logger getLogger()
	{
		return m_logger;
	}
	
	public void setLogger(Logger _logger)
	{
		m_logger = _logger;
	}
}

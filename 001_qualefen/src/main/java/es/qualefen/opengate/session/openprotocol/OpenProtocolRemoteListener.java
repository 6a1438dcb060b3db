package es.qualefen.opengate.session.openprotocol;

import es.qualefen.opengate.common.openprotocol.communication.request.OpenProtocolRequest;
import es.qualefen.opengate.common.openprotocol.communication.response.OpenProtocolResponse;

/**
 * Callbacks fired by the client and server sides of a remote. Each send opens its own connection,
 * so the client callbacks can fire once per send.
 */
public interface OpenProtocolRemoteListener {

	/**
	 * Method when server send a request
	 * 
	 * @param _openProtocolRemote Remote which receives
	 * @param _request Request to receive
	 */
	public void onRequest(OpenProtocolRemote _openProtocolRemote, OpenProtocolRequest _request);
	
	/**
	 * Called for each response received on a client connection, just before that connection is
	 * closed.
	 */
	public void onAckResponse(OpenProtocolRemote _openProtocolRemote, OpenProtocolResponse _response);
	
	/**
	 * Method when client is started
	 * 
	 * @param _openProtocolRemote Remote in which client is started
	 */
	public void onClientStarted(OpenProtocolRemote _openProtocolRemote);
	
	/**
	 * Method when client is stopped
	 * 
	 * @param _openProtocolRemote Remote in which client is stopped
	 */
	public void onClientStopped(OpenProtocolRemote _openProtocolRemote);
	
	/**
	 * Method when server is started
	 * 
	 * @param _openProtocolRemote Remote in which server is started
	 */
	public void onServerStarted(OpenProtocolRemote _openProtocolRemote);
		
	/**
	 * Method when server is stopped
	 * 
	 * @param _openProtocolRemote Remote in which server is stopped
	 */
	public void onServerStopped(OpenProtocolRemote _openProtocolRemote);
}

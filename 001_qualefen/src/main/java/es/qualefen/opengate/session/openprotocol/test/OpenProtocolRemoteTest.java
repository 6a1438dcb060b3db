/*
 * Manual driver for OpenProtocolRemote that also acts as its listener. setup sets the platform and
 * local endpoints, credentials, channel, organization and role, registers this object as a
 * listener and starts the server. run then turns backward requests off and on again and sends
 * three identical requests. Each callback only logs a separator and the event name, and
 * onAckResponse also logs the response. Subclasses reuse setup and sendCommand and override run to
 * change what is sent.
 */
package es.qualefen.opengate.session.openprotocol.test;

import es.qualefen.opengate.common.ogmessage.OGHeader;
import es.qualefen.opengate.common.openprotocol.communication.message.OpenProtocolMessage;
import es.qualefen.opengate.common.openprotocol.communication.message.OpenProtocolMessageHeader;
import es.qualefen.opengate.common.openprotocol.communication.request.OpenProtocolRequest;
import es.qualefen.opengate.common.openprotocol.communication.response.OpenProtocolResponse;
import es.qualefen.opengate.session.openprotocol.OpenProtocolRemote;
import es.qualefen.opengate.session.openprotocol.OpenProtocolRemoteListener;

import java.util.Date;

import org.apache.log4j.Logger;

public class OpenProtocolRemoteTest implements OpenProtocolRemoteListener {

	/**
	 * Protected so that subclasses can drive the same remote from their own run.
	 */
	protected OpenProtocolRemote m_remote;
	/**
	 * Holds only the request built by the latest sendCommand call; each call overwrites it.
	 */
	protected OpenProtocolRequest m_request;

	protected Logger m_logger = Logger.getRootLogger();

	/**
	 * setup must run before run, because m_remote is created in setup.
	 */
	public static void main(String[] args) throws Exception {
		OpenProtocolRemoteTest test = new OpenProtocolRemoteTest();
		test.setup();
		test.run();
	}

	public void setup() throws Exception {
		
		// Define configurations
		m_logger.info("Setting up system...");

		m_remote = new OpenProtocolRemote();
		// Addresses and ports come from system properties, with these values as defaults
		m_remote.setPlatformAddress(System.getProperty("openprotocol.platform.address", "192.168.1.12"));
		// Integer.getInteger falls back to the default when the property is missing or not a valid
		// integer.
		m_remote.setPlatformPort(Integer.getInteger("openprotocol.platform.port", 22550));
		m_remote.setLocalAddress(System.getProperty("openprotocol.local.address", "172.19.17.13"));
		m_remote.setLocalPort(Integer.getInteger("openprotocol.local.port", 22000));
		m_remote.setUser("default_client");
		m_remote.setPassword("default");
		m_remote.setChannel("default_channel");
		m_remote.setOrganization("default_organization");
		m_remote.setRole(0x1000);

		m_logger.info("Setting up listener...");
		// Registered before the server starts, so the server handler already finds this listener
		// when it notifies listeners of the first incoming request.
		m_remote.addListener(this);

		m_logger.info("Starting server...");
		m_remote.startServer();

	}

	public void run() throws Exception {

		// Disabling and then enabling means backward requests are left enabled before the requests
		// below are sent.
		disableBackward();
		enableBackward();
		
		// Send 3 requests
		sendCommand();
		sendCommand();
		sendCommand();
		
	}
	
	private void disableBackward() {
		
		m_logger.info("Disabling backward...");
		m_remote.disableBackwardRequest();
		
	}

	private void enableBackward() {
		
		m_logger.info("Enabling backward...");
		m_remote.enableBackwardRequest();
		
	}

	/**
	 * Create and send an OP request
	 */
	protected void sendCommand() {

		m_logger.info("Creating requests...");
		// A new request is created on each call, so the three sends do not share messages.
		m_request = m_remote.createRequest();

		OpenProtocolMessage message = null;
		OpenProtocolMessageHeader messageHeader = null;

		message = m_request.createAndAddMessage();
		messageHeader = message.getHeader();
		messageHeader.setEndPoint("default_application");
		// Every call uses the same identifier 1 and the same operation name, so the three requests
		// differ only in timestamp.
		messageHeader.setMessageIdentifier(1L);
		messageHeader.setNotificationType((short)2);
		messageHeader.setOperationName("TEST_OPERATION_NAME");
		messageHeader.setOperationType((short)OGHeader.TYPE_OP_REQUEST);
		// Seconds since the epoch, truncated to int.
		messageHeader.setTimesStamp((int)(new Date().getTime()/1000));
		// One parameter of each supported type is added in a fixed order, which is the order they
		// are added to the message.
		message.addBooleanParameter(true);
		message.addShortParameter((short)10);
		message.addUnsignedShortParameter(11);
		message.addIntegerParameter(2006);
		message.addUnsignedIntegerParameter(9000L);
		message.addFloatParameter(3.4f);
		message.addDoubleParameter(51.2);
		message.addStringParameter("Paula");

		m_logger.info("Sending request...");
		m_remote.sendRequest(m_request);
		
	}

	@Override
	public void onClientStarted(OpenProtocolRemote _remote) {
		m_logger.info("=================================================");
		m_logger.info("onClientStarted");
	}

	@Override
	public void onClientStopped(OpenProtocolRemote _remote) {
		m_logger.info("=================================================");
		m_logger.info("onClientStopped");
	}

	@Override
	public void onRequest(OpenProtocolRemote _remote, OpenProtocolRequest _request) {
		m_logger.info("=================================================");
		m_logger.info("onRequest");
	}

	@Override
	public void onAckResponse(OpenProtocolRemote _remote, OpenProtocolResponse _response) {
		m_logger.info("=================================================");
		m_logger.info("onAckResponse");
		m_logger.info(_response);
	}

	@Override
	public void onServerStarted(OpenProtocolRemote _remote) {
		m_logger.info("=================================================");
		m_logger.info("onServerStarted");
	}

	@Override
	public void onServerStopped(OpenProtocolRemote _remote) {
		m_logger.info("=================================================");
		m_logger.info("onServerStopped");
	}

}

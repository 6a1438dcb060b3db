/*
 * Handles events on sessions that OpenProtocolRemoteServer accepts. Each received request is
 * answered at once with a SEND_RESPONSE response carrying NO_ERROR. For each non-notification
 * message whose notification type has the destination-arrival bit set, that response also carries
 * a destination-arrival notification built from the message. After the response is written, the
 * remote's listeners are told of the request through onRequest. Opening a session registers it
 * with the server as its current session and raises a counter that closing lowers.
 */
package es.qualefen.opengate.session.openprotocol.server;

import es.qualefen.opengate.common.ogmessage.OGHeader;
import es.qualefen.opengate.common.openprotocol.OpenProtocolConstants;
import es.qualefen.opengate.common.openprotocol.communication.message.OpenProtocolMessage;
import es.qualefen.opengate.common.openprotocol.communication.request.OpenProtocolRequest;
import es.qualefen.opengate.common.openprotocol.communication.response.OpenProtocolResponse;
import es.qualefen.opengate.session.openprotocol.OpenProtocolRemote;
import es.qualefen.opengate.session.openprotocol.OpenProtocolRemoteListener;
import es.qualefen.utils.errors.NotificationErrorConstants;

import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;
import org.apache.mina.common.IdleStatus;
import org.apache.mina.common.IoHandler;
import org.apache.mina.common.IoSession;

public class OpenProtocolRemoteServerHandler implements IoHandler {

	private Logger m_logger = Logger.getLogger(OpenProtocolRemoteServerHandler.class);
	/**
	 * Used to register opened sessions and to reach the remote and its listener list.
	 */
	private OpenProtocolRemoteServer m_server = null;
	/**
	 * Counts sessions between sessionOpened and sessionClosed, not sessionCreated. Both run on
	 * several I/O threads, so they are synchronized.
	 */
	private int m_numberOfSessions;

	public OpenProtocolRemoteServerHandler(OpenProtocolRemoteServer _server) {
		m_server = _server;
		m_numberOfSessions = 0;
	}

	/**
	 * Only logs the error; the session is left open.
	 */
	@Override
	public void exceptionCaught(IoSession _session, Throwable _throwable) throws Exception {
		String errorMessage = "Exception caught on open protocol remote server handler with "+_session+" session";
		m_logger.error(errorMessage, _throwable);
	}

	@Override
	public void messageReceived(IoSession _session, Object _object) throws Exception {
		m_logger.debug("Message received in open protocol remote server handler");
		
		// The cast is outside the try block, so an object of another type makes messageReceived
		// throw instead of being logged below.
		OpenProtocolRequest request = (OpenProtocolRequest) _object;
		
		// Any exception while building or writing the response or calling listeners is logged and
		// swallowed, and listeners after a failing one are not called.
		try {
			String requestString = request.toString();
			m_logger.debug(requestString);
			OpenProtocolResponse response = new OpenProtocolResponse();
			response.getResponseHeader().setMethod((short)OpenProtocolConstants.SEND_RESPONSE);
			response.getResponseHeader().setResultCode(OpenProtocolConstants.NO_ERROR);
			
			// sends notifications if necessary
			List<OpenProtocolMessage> messages = request.getMessages();
			Iterator<OpenProtocolMessage> iterator = messages.iterator();
			while (iterator.hasNext()) {
				OpenProtocolMessage message = iterator.next();
				// Notification messages are skipped, so a notification never produces another
				// notification.
				if (!isNotificationMessage(message))
				{
					if (hasDestinationNotification(message)){
						OpenProtocolMessage notificationMessage = getNotification(message);
						response.addMessage(notificationMessage);
					}
				}
			}
			
			// sends a successful ack response
			m_logger.debug("Trying to send response: "+response);
			// The response is written before any listener runs, so a slow or failing listener does
			// not hold back the acknowledgement.
			_session.write(response);
			m_logger.debug("Response sent!");
			
			OpenProtocolRemote remote = m_server.getRemote();
			List<OpenProtocolRemoteListener> listenerList = remote.getListenerList();
			Iterator<OpenProtocolRemoteListener> iterator2 = listenerList.iterator();
			while (iterator2.hasNext()) {
				OpenProtocolRemoteListener listener = iterator2.next();
				listener.onRequest(remote, request);
			}
		} catch (Exception exception) {
			m_logger.error("Error printing message", exception);
		}
	}

	private boolean isNotificationMessage(OpenProtocolMessage _message) {
		short operationType = _message.getHeader().getOperationType();
		boolean isNotification = (operationType == OGHeader.TYPE_OP_NOTIFICATION);
		return isNotification;
	}

	/**
	 * Copies endpoint, message identifier and operation name from the request message, marks the
	 * copy as a destination-arrival notification, stamps the current time and adds a single
	 * integer parameter set to NO_ERROR.
	 */
	private OpenProtocolMessage getNotification(OpenProtocolMessage _message) {
		OpenProtocolMessage message = new OpenProtocolMessage();
		
		message.getHeader().setEndPoint(_message.getHeader().getEndPoint());
		message.getHeader().setMessageIdentifier(_message.getHeader().getMessageIdentifier());
		message.getHeader().setNotificationType(OGHeader.NOTIFICATION_DESTINATION_ARRIVAL);
		message.getHeader().setOperationName(_message.getHeader().getOperationName());
		message.getHeader().setOperationType((short)OGHeader.TYPE_OP_NOTIFICATION);
		// Time in whole seconds: a clock reading of 5,250 ms gives 5.
		message.getHeader().setTimesStamp(System.currentTimeMillis()/1000);
		message.addIntegerParameter(NotificationErrorConstants.NO_ERROR);
		
		return message;
	}

	private boolean hasDestinationNotification(OpenProtocolMessage _message) {
		short notificationType = _message.getHeader().getNotificationType();
		// Tests for overlapping bits rather than equality, so a notification type that combines
		// the destination-arrival bit with other bits also qualifies.
		boolean hasDestinationLevel = ((notificationType & OGHeader.NOTIFICATION_DESTINATION_ARRIVAL) != 0);
		return hasDestinationLevel;
	}

	@Override
	public void messageSent(IoSession _session, Object _object) throws Exception {
		m_logger.debug("Message sent in open protocol remote server handler");
	}

	@Override
	public synchronized void sessionClosed(IoSession _session) throws Exception {
		m_numberOfSessions--;
		m_logger.debug("Session closed in open protocol remote server handler. Number of open sessions: "+m_numberOfSessions);
	}

	@Override
	public void sessionCreated(IoSession _session) throws Exception {
		// sessionCreated does not change the counter, so this shows the count from before the
		// session opens.
		m_logger.debug("Session created in open protocol remote server handler. Number of open sessions: "+m_numberOfSessions);
	}

	@Override
	public void sessionIdle(IoSession _session, IdleStatus _status) throws Exception {
		m_logger.debug("Session idle in open protocol remote server handler");
	}

	@Override
	public synchronized void sessionOpened(IoSession _session) throws Exception {
		// The newest opened session becomes the server's current one and replaces any earlier one
		// that is still open.
		m_server.setSession(_session);
		m_numberOfSessions++;
		m_logger.debug("Session opened in open protocol remote server handler. Number of open sessions: "+m_numberOfSessions);
	}

}

/*
 * Wraps a CBroker connection in an OpenGate session: it stores connection settings, opens the link
 * through OpenGateSessionCBroker, and turns OGMessage objects into ASBuffer payloads for blocking,
 * asynchronous, event, response and control (ping, time sync) sends. Asynchronous replies come
 * back through CmdRequest callbacks, which decode the buffer and pass it to a per-request,
 * per-operation or session-wide listener. The session registers itself as the CBroker session's
 * listener and attached object, so handleUp, handleDown and the callbacks can reach it. Connection
 * fields must be set before connect(), and a Timer-driven PingTask can send periodic pings.
 */
package es.qualefen.opengate.session;

import es.qualefen.opengate.common.OGConstants;
import es.qualefen.opengate.common.ogmessage.OGDataUnit;
import es.qualefen.opengate.common.ogmessage.OGHeader;
import es.qualefen.opengate.common.ogmessage.OGMessage;
import es.qualefen.opengate.logging.OGLogger;
import es.qualefen.opengate.session.filetransfer.FileTransferListener;
import es.qualefen.utils.asbuffer.ASBuffer;
import es.qualefen.utils.asbuffer.ASBufferException;
import es.qualefen.utils.comms.tcp.cbroker.CBrokerCommand;
import es.qualefen.utils.comms.tcp.cbroker.CBrokerConstants;
import es.qualefen.utils.comms.tcp.cbroker.CBrokerException;
import es.qualefen.utils.comms.tcp.cbroker.CBrokerListener;
import es.qualefen.utils.comms.tcp.cbroker.CBrokerSession;
import es.qualefen.utils.comms.tcp.cbroker.PendingInfoManager;
import es.qualefen.utils.comms.tcp.cbroker.TransactionId;
import es.qualefen.utils.comms.tcp.mcom.MComConstants;
import es.qualefen.utils.comms.tcp.mcom.MComException;
import es.qualefen.utils.comms.tcp.mcom.MComSession;
import es.qualefen.utils.errors.CErrorConstants;

import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Timer;
import java.util.TimerTask;

public class OpenGateSession implements CBrokerListener
{
	/**
	 * Sentinel for "no default destination": setupOutgoingMessage treats an empty
	 * m_defaultDestinationId as unset.
	 */
	private static final String DESTINATION_UNDEFINED = "";

	/**
	 * Callback handed to CBrokerSession for each asynchronous or control send. Listener choice for
	 * a reply: the listener given at construction wins; without it, the listener registered for
	 * the command name in m_operationListeners is used, and failing that the session-wide
	 * listener.
	 */
	class CmdRequest implements CBrokerCommand
	{
		private OpenGateSessionListener m_openGateListener = null;
		private String m_opName = null;

		public CmdRequest(String _name, OpenGateSessionListener _openGateListener)
		{
			m_opName = _name;
			m_openGateListener = _openGateListener;
		}

		@Override
		public void executeControlResponse(long _cmdId, long _sec, int _status, String _errCodeStr, CBrokerSession _session, String _cmdName, ASBuffer _inBuffer) throws CBrokerException
		{
			OpenGateSessionListener l_openGateSessionListener = null;
			OGMessage l_message = null;
			// connect() attaches this session to the CBroker session with setObject, so the cast
			// gives back the owning OpenGateSession.
			OpenGateSession l_openGateSession = (OpenGateSession) _session.getObject();
			// A reply is handled here only when the CBroker session's remote address and port
			// match the configured ones; otherwise it arrived on another session and is forwarded
			// below.
			if (_session.getRemoteIp().equals(l_openGateSession.getIpAddress()) && _session.getRemotePort() == l_openGateSession.getPort())
			{
				l_openGateSessionListener = m_operationListeners.get(_cmdName);
				if (l_openGateSessionListener == null)
					l_openGateSessionListener = getListener();

				if (l_openGateSession != null)
				{
					try
					{
						l_message = new OGMessage();
						// Only a successful status carries a payload to decode. A decode failure
						// turns the status into corrupt-data, and the listener is still called,
						// with a message that has only the header fields set below.
						if (_status == CErrorConstants.NO_ERROR)
						{
							try
							{
								l_message.fromBuffer(_inBuffer, m_role);
							} catch (ASBufferException e)
							{
								_status = CErrorConstants.ERR_SVR_CORRUPT_DATA_BUFFER;
								_errCodeStr = CErrorConstants.errorCodeToString(_status);
							}
						}
						// Header fields are set after decoding, so they replace whatever the
						// buffer held.
						l_message.getHeader().setOperationName(_cmdName);
						l_message.getHeader().setOperationType(OGHeader.TYPE_CONTROL_RESPONSE);
						l_message.getHeader().setTransactionId(_cmdId);
						if (l_openGateSession.getLogger().isDebugEnabled())
							l_openGateSession.getLogger().debug("Recieve message='" + l_message.toString() + "'");
						if (m_openGateListener == null)
							l_openGateSessionListener.handleResponse(_cmdId, _status, _errCodeStr, l_openGateSession, l_message);
						else
							m_openGateListener.handleResponse(_cmdId, _status, _errCodeStr, l_openGateSession, l_message);
					} catch (Exception ex)
					{
						// Decode and listener exceptions are logged, not rethrown, so they never
						// reach the broker's calling thread.
						l_openGateSession.getLogger().error("executeControlResponse", ex);
					}
				}
			} else
			{
				// Looks up the session for the configured IP and this session's port, finds the
				// pending control-response command for the same id, runs it there and then cancels
				// it in that session's pending-info manager.
				CBrokerSession cBrokerSession = (CBrokerSession) l_openGateSession.m_openGateSessionCBroker.findSession(l_openGateSession.getIpAddress(), m_port);
				if (cBrokerSession != null)
				{
					getLogger().debug("Incoming session get! Trying to execute control response...");

					CBrokerCommand command = cBrokerSession.findCommand(_cmdId, (byte) CBrokerConstants.CMD_CONTROL_RESPONSE);
					if (command != null)
					{
						command.executeControlResponse(_cmdId, _sec, _status, _errCodeStr, cBrokerSession, _cmdName, _inBuffer);
						PendingInfoManager pendingReqManager = cBrokerSession.getPendingInfoManager();
						pendingReqManager.cancelRequest(command);

					} else
						getLogger().warn("There is no response expected in incoming session!!!");
				} else
					getLogger().warn("There is no incoming session!!!");
			}
		}

		/**
		 * Handles operation replies in the same way as control responses; the command type picks
		 * between the exception, error and normal response paths.
		 */
		@Override
		public void executeResponse(byte _commandType, long _commandId, long _secuenceNumber, int _status, String _errCodeStr, CBrokerSession _cbrokerSession, String _commandName, ASBuffer _inputBuffer) throws CBrokerException
		{
			OpenGateSessionListener l_openGateSessionListener = null;
			OpenGateSession l_openGateSession = (OpenGateSession) _cbrokerSession.getObject();
			String cBrokerSessionIp = validateIp(_cbrokerSession.getRemoteIp());
			String openGateSessionIp = validateIp(l_openGateSession.getIpAddress());
			if (l_openGateSession.getLogger().isDebugEnabled())
				l_openGateSession.getLogger().debug("checking OpenGateSessionIp: " + openGateSessionIp + " and CBrokerSessionIp: " + cBrokerSessionIp + "'");
			if (cBrokerSessionIp.equals(openGateSessionIp) && _cbrokerSession.getRemotePort() == l_openGateSession.getPort())
			{
				l_openGateSessionListener = m_operationListeners.get(_commandName);
				if (l_openGateSessionListener == null)
					l_openGateSessionListener = l_openGateSession.getListener();

				// The listener is picked before the null check, so a missing attached session
				// would already have failed at the address comparison above.
				if (l_openGateSession != null)
				{
					try
					{
						OGMessage l_message = new OGMessage();
						String errorUserCodeStr = "";
						int errorUserCode = 0;
						if (_status == CErrorConstants.NO_ERROR)
						{
							// When the command type equals ERR_USER_EXCEPTION, an int code and a
							// string are read ahead of the message body. They reach
							// handleException only on the path without a per-request listener.
							if (_commandType == CErrorConstants.ERR_USER_EXCEPTION)
							{
								errorUserCode = _inputBuffer.extractInt();
								errorUserCodeStr = _inputBuffer.extractString();
							}
							try
							{
								l_message.fromBuffer(_inputBuffer, m_role);
							} catch (ASBufferException e)
							{
								_status = CErrorConstants.ERR_SVR_CORRUPT_DATA_BUFFER;
								_errCodeStr = CErrorConstants.errorCodeToString(_status);
							}
						}
						l_message.getHeader().setOperationName(_commandName);
						// Default type for a normal reply; the exception and error branches below
						// overwrite it.
						l_message.getHeader().setOperationType(OGHeader.TYPE_OP_RESPONSE);
						l_message.getHeader().setTransactionId(_commandId);
						// Exception replies go to handleException and error replies to
						// handleResponse, each with its own header type; any other type is a plain
						// response.
						if (_commandType == CBrokerConstants.CMD_EXCEPTION)
						{
							l_message.getHeader().setOperationType(OGHeader.TYPE_OP_EXCEPTION);
							if (m_openGateListener == null)
								l_openGateSessionListener.handleException(_commandId, errorUserCode, errorUserCodeStr, l_openGateSession, l_message);
							else
								m_openGateListener.handleException(_commandId, _status, _errCodeStr, l_openGateSession, l_message);
						} else if (_commandType == CBrokerConstants.CMD_RESPONSE_ERROR)
						{
							l_message.getHeader().setOperationType(OGHeader.TYPE_OP_ERROR);
							if (m_openGateListener == null)
								l_openGateSessionListener.handleResponse(_commandId, _status, _errCodeStr, l_openGateSession, l_message);
							else
								m_openGateListener.handleResponse(_commandId, _status, _errCodeStr, l_openGateSession, l_message);
						} else
						{
							if (m_openGateListener == null)
								l_openGateSessionListener.handleResponse(_commandId, _status, _errCodeStr, l_openGateSession, l_message);
							else
								m_openGateListener.handleResponse(_commandId, _status, _errCodeStr, l_openGateSession, l_message);
						}
						// The message is logged after the listener has run, so it shows any
						// changes the listener made.
						if (l_openGateSession.getLogger().isDebugEnabled())
							l_openGateSession.getLogger().debug("Receive message='" + l_message.toString() + "'");
					} catch (Exception ex)
					{
						l_openGateSession.getLogger().error("executeResponse", ex);
					}
				}
			} else
			{
				// Same forwarding as for control responses, but the pending command is looked up
				// with the actual command type of this reply.
				CBrokerSession cBrokerSession = (CBrokerSession) l_openGateSession.m_openGateSessionCBroker.findSession(openGateSessionIp, m_port);
				if (getLogger().isDebugEnabled())
					getLogger().debug("Trying to get session with ip-> " + openGateSessionIp + ", in port-> " + m_port + "...");
				if (cBrokerSession != null)
				{
					if (getLogger().isDebugEnabled())
						getLogger().debug("Incoming session get! RemoteIp-> " + cBrokerSession.getRemoteIp() + ", RemotePort-> " + cBrokerSession.getRemotePort() + " and RemoteAcceptorPort-> " + cBrokerSession.getRemoteAcceptorPort() + ". Trying to execute response...");

					CBrokerCommand command = cBrokerSession.findCommand(_commandId, _commandType);
					getLogger().info("CBrokerCommand-> " + command);
					if (command != null)
					{
						command.executeResponse(_commandType, _commandId, _secuenceNumber, _status, _errCodeStr, cBrokerSession, _commandName, _inputBuffer);
						getLogger().info("Respuesta ejecutada!");
						PendingInfoManager pendingReqManager = cBrokerSession.getPendingInfoManager();
						pendingReqManager.cancelRequest(command);

					} else
						getLogger().warn("There is no response expected in incoming session!!!");
				} else
					getLogger().warn("There is no incoming session!!!");
			}
		}

		private String validateIp(String _remoteIp)
		{
			String auxRemoteIp = _remoteIp;
			if (_remoteIp.equalsIgnoreCase("localhost"))
				auxRemoteIp = "127.0.0.1";
			return auxRemoteIp;
		}

		@Override
		public String getCommandName()
		{
			return m_opName;
		}
	}

	/**
	 * Timer task that sends one asynchronous ping on each run. With the default of 5, the first
	 * five failed sends lower the count from 5 to 0 and the sixth cancels the timer. A successful
	 * ping does not restore the count.
	 */
	class PingTask extends TimerTask
	{
		private static final int DEFAULT_RETRIES = 5;
		private int m_retries = 0;

		private OpenGateSessionListener m_sessionListener = null;

		public PingTask(OpenGateSessionListener _sessionListener)
		{
			this(_sessionListener, DEFAULT_RETRIES);
		}

		public PingTask(OpenGateSessionListener _sessionListener, int _retries)
		{
			m_sessionListener = _sessionListener;
			m_retries = _retries;
		}

		public void run()
		{
			try
			{
				// Reads the outer m_pingTimeOut on each run, so a later schedulePing call also
				// changes the timeout used by tasks already scheduled.
				asyncPingToPlatform(m_pingTimeOut, m_sessionListener);
			} catch (OpenGateSessionException e1)
			{
				getLogger().error("Error sending ping", e1);
				// Cancelling m_pingTimer stops every task on this shared timer. A cancelled
				// java.util.Timer throws IllegalStateException on any later schedule, so
				// schedulePing cannot be used again on this session.
				if (m_retries == 0)
					m_pingTimer.cancel();
				else
					m_retries--;
			} catch (Exception e)
			{
				// Failures other than OpenGateSessionException are logged but do not count against
				// the retries.
				getLogger().error("Error sending ping", e);
			}
		}
	}

	/**
	 * Live broker session: set by connect, cleared by disconnect and handleDown. Send methods use
	 * it directly.
	 */
	private CBrokerSession m_cBrokerSession = null;
	private String m_channelId = null;
	/**
	 * Destination used when a message carries no identifier of its own; it is also sent in the
	 * login buffer.
	 */
	private String m_defaultDestinationId = DESTINATION_UNDEFINED;
	private String m_ipAddress = null;

	private boolean m_isConnectionSecure = false;

	private static final OGLogger m_logger = OGLogger.getLogger(OpenGateSession.class);

	private FileTransferListener m_ogFileTransferListener = null;
	private OpenGateSessionListener m_ogListener = null;
	private OpenGateSessionCBroker m_openGateSessionCBroker = null;
	/**
	 * Per-operation listeners keyed by operation name. Hashtable rejects null keys and values, so
	 * setOperationListener with either one null throws NullPointerException.
	 */
	private Hashtable<String, OpenGateSessionListener> m_operationListeners = new Hashtable<String, OpenGateSessionListener>();
	private String m_organization = null;
	private String m_password = null;
	/**
	 * Timeout for each scheduled ping, replaced by schedulePing.
	 */
	private int m_pingTimeOut = 5000;
	// a daemon thread, so a session that is not disconnected does not keep the program alive
	private Timer m_pingTimer = new Timer(true);
	/**
	 * -1 means "port not set"; canTryConnect refuses to connect in that case.
	 */
	private int m_port = -1;
	/**
	 * Passed to every toBuffer and fromBuffer call; ROLE_UNKNOW blocks connect().
	 */
	private int m_role = OGConstants.ROLE_UNKNOW;
	/**
	 * Listening address for server mode. stopServer closes only the sessions whose remote acceptor
	 * port equals m_serverPort.
	 */
	private String m_serverIp;
	private int m_serverPort;
	/**
	 * Command timeout used by the sendCommand, sendAsyncCommand and time-sync calls that take no
	 * explicit timeout.
	 */
	private int m_timeOutCmdMillisec = 10000;
	/**
	 * Used as both the connect and the socket timeout, and as the timeout of the pingToPlatform
	 * overloads that take none.
	 */
	private int m_timeOutConnMillisec = 5000;
	private String m_userId = null;
	private boolean m_autoMessageArrivedNotification = true;
	/**
	 * Sent as an int in the login buffer between the default destination and the organization.
	 */
	private int m_version = OGConstants.API_VERSION_410;

	public OpenGateSession()
	{
		// Defaults to the client role.
		this(OGConstants.ROLE_CLIENT);
	}

	public OpenGateSession(int _role)
	{
		// Defaults to a request thread pool of two.
		this(_role, 2);
	}

	public OpenGateSession(int _role, int _requestThreadPoolSize)
	{
		m_role = _role;
		// The broker is created here, before any connect or initServer call, and receives this
		// session so it can refer back to it.
		m_openGateSessionCBroker = new OpenGateSessionCBroker(this, _requestThreadPoolSize);
	}

	/**
	 * Builds an OG_ADM_PING control request and sends it without waiting; the reply reaches
	 * CmdRequest.executeControlResponse with the given listener. Every failure, including a
	 * NullPointerException when no session is open, is wrapped in OpenGateSessionException, which
	 * PingTask counts as a failed retry.
	 */
	private void asyncPingToPlatform(int _timeOut, OpenGateSessionListener _openGateSessionListener) throws OpenGateSessionException
	{
		OGMessage l_message = new OGMessage();
		l_message.getHeader().setOperationType(OGHeader.TYPE_CONTROL_REQUEST);
		l_message.getHeader().setOperationName("OG_ADM_PING");
		ASBuffer messageBuffer = new ASBuffer();
		try
		{
			l_message.toBuffer(messageBuffer, m_role);
			m_cBrokerSession.sendControlCommand(new CmdRequest(l_message.getHeader().getOperationName(), _openGateSessionListener), messageBuffer, _timeOut);
		} catch (Exception e)
		{
			throw new OpenGateSessionException(e);
		}
	}

	public void cancelPing()
	{
		m_pingTimer.cancel();
	}

	/**
	 * All seven values must be present. Only null, -1 and ROLE_UNKNOW count as missing, so empty
	 * strings pass. The password is logged as "****" or null, never in clear.
	 */
	private boolean canTryConnect()
	{
		boolean userSet = m_userId != null;
		boolean passwordSet = m_password != null;
		boolean portSet = m_port != -1;
		boolean ipSet = m_ipAddress != null;
		boolean channelSet = m_channelId != null;
		boolean organizationSet = m_organization != null;
		boolean roleSet = m_role != OGConstants.ROLE_UNKNOW;
		if (m_logger.isDebugEnabled())
			m_logger.debug("User-> " + m_userId + ", Pwd-> " + (passwordSet ? "****" : null) + ", Port-> " + m_port + ", Ip-> " + m_ipAddress + ", Channel-> " + m_channelId + " and Org-> " + m_organization + ".");
		return userSet && passwordSet && portSet && ipSet && channelSet && organizationSet && roleSet;
	}

	/**
	 * Checks run in this order: connected, optional identifier override, then a destination check.
	 * A non-empty _identifier replaces the header identifier. For example, with _identifier null,
	 * an empty header identifier, an empty session default and a non-service transport,
	 * ERR_DEFAULT_DESTINATION_NOT_DEFINED is thrown. The session default is not copied into the
	 * header here.
	 */
	private void setupOutgoingMessage(OGMessage _message, String _identifier) throws OpenGateSessionException
	{
		if (!isConnected())
			throw new OpenGateSessionException(CErrorConstants.errorCodeToString(CErrorConstants.ERR_NOT_CONNECTED), CErrorConstants.ERR_NOT_CONNECTED);

		OGHeader l_header = _message.getHeader();
		boolean identifierForced = _identifier != null && !_identifier.equals("");
		if (identifierForced)
		{
			l_header.setIdentifier(_identifier);
		}

		String messageIdentifier = l_header.getIdentifier();
		boolean consideredAsNonSettedIdentifierInMessage = messageIdentifier == null || messageIdentifier.equals("");
		boolean consideredAsNonSettedIdentifierInSession = m_defaultDestinationId.equals("");
		boolean identifierSetted = !(consideredAsNonSettedIdentifierInMessage && consideredAsNonSettedIdentifierInSession);

		if (!identifierSetted && !OGConstants.isTransportType(l_header.getTransport(), OGConstants.TRANSPORT_SERVICE))
		{
			throw new OpenGateSessionException(CErrorConstants.errorCodeToString(CErrorConstants.ERR_DEFAULT_DESTINATION_NOT_DEFINED), CErrorConstants.ERR_DEFAULT_DESTINATION_NOT_DEFINED);
		}
	}

	/**
	 * Connects with the values stored through the setters or by an earlier connect call.
	 */
	public void connect() throws OpenGateSessionException
	{
		boolean isEnable = canTryConnect();
		if (isEnable)
			connect(m_ipAddress, m_port, m_userId, m_password, m_channelId, m_organization, m_defaultDestinationId, m_timeOutConnMillisec, m_isConnectionSecure);
		else
			throw new OpenGateSessionException("Connection data is insufficient");
	}

	/**
	 * Reads the opengate.* keys. A role other than "application" becomes client, and ssl is
	 * enabled only by "true" in any letter case. A missing opengate.port or opengate.timeout makes
	 * Integer.parseInt throw NumberFormatException outside the wrapped block. m_role and the
	 * notification flag change even if the connection then fails.
	 */
	public void connect(Properties _properties) throws OpenGateSessionException
	{
		String roleProperty = _properties.getProperty("opengate.role", "client");
		m_role = roleProperty.equals("application") ? OGConstants.ROLE_APPLICATION : OGConstants.ROLE_CLIENT;
		String host = _properties.getProperty("opengate.host");
		int port = Integer.parseInt(_properties.getProperty("opengate.port"));
		String login = _properties.getProperty("opengate.login");
		String password = _properties.getProperty("opengate.password");
		String channel = _properties.getProperty("opengate.channel");
		String organization = _properties.getProperty("opengate.organization");
		String defaultDestination = _properties.getProperty("opengate.default", "");
		int timeout = Integer.parseInt(_properties.getProperty("opengate.timeout"));
		String sslOption = _properties.getProperty("opengate.ssl", "false");
		boolean secure = sslOption.equalsIgnoreCase("true");
		String autoMessageArrivedNotificationOpt = _properties.getProperty("opengate.autoMessageArrivedNotification", "true");
		m_autoMessageArrivedNotification = autoMessageArrivedNotificationOpt.equalsIgnoreCase("true");

		connect(host, port, login, password, channel, organization, defaultDestination, timeout, secure);
	}

	public void connect(String _host, int _port, String _login, String _password, String _channel, String _organization, int _timeoutConnMillisec, boolean _isConnectionSecure) throws OpenGateSessionException
	{
		// Connects without a default destination, so every message must name its own unless it
		// uses the service transport.
		connect(_host, _port, _login, _password, _channel, _organization, DESTINATION_UNDEFINED, _timeoutConnMillisec, _isConnectionSecure);
	}

	/**
	 * All fields are stored before the already-connected check, so a rejected call still
	 * overwrites the stored settings that connect() and canTryConnect later use.
	 */
	public void connect(String _host, int _port, String _login, String _password, String _channel, String _organization, String _defaultDestination, int _timeoutConnMillisec, boolean _isConnectionSecure) throws OpenGateSessionException
	{
		m_ipAddress = _host;
		m_port = _port;
		m_userId = _login;
		m_password = _password;
		m_channelId = _channel;
		m_organization = _organization;
		m_defaultDestinationId = _defaultDestination;
		m_timeOutConnMillisec = _timeoutConnMillisec;
		m_isConnectionSecure = _isConnectionSecure;

		try
		{
			if (isConnected())
				throw new OpenGateSessionException("Session already connected", CErrorConstants.ERR_ALREADYCONNECTED);

			ASBuffer buf = new ASBuffer();

			// The login payload layout is fixed by this order: login, password, channel, default
			// destination, version, organization.
			buf.appendString(_login);
			buf.appendString(_password);
			buf.appendString(_channel);
			buf.appendString(_defaultDestination);
			buf.appendInt(getVersion());
			buf.appendString(_organization);

			// The same value serves as the connect timeout and the socket timeout.
			m_openGateSessionCBroker.setConnTimeout(_timeoutConnMillisec);
			m_openGateSessionCBroker.setSocketTimeout(_timeoutConnMillisec);

			m_cBrokerSession = (CBrokerSession) m_openGateSessionCBroker.connect(_host, _port, _isConnectionSecure, buf);
			if (m_cBrokerSession == null)
				throw new OpenGateSessionException("Can't create session", CErrorConstants.ERR_COMMS_ERROR);

			// The listener and the attached object must be set before replies arrive, because the
			// CmdRequest callbacks cast getObject() back to this session.
			m_cBrokerSession.setListener(this);
			m_cBrokerSession.setObject(this);
			// The session listener is told about the new connection directly, in addition to any
			// broker handleUp callback.
			if (m_ogListener != null)
				m_ogListener.handleUpConnection(this);
		} catch (MComException e)
		{
			throw new OpenGateSessionException(e, CErrorConstants.ERR_COMMS_ERROR);
		} catch (OpenGateSessionException e)
		{
			// 104 and 103 above reach the caller as they are
			throw e;
		} catch (Exception e)
		{
			throw new OpenGateSessionException(e, CErrorConstants.ERR_PROCESSING);
		}
	}

	/**
	 * The reference is cleared even when the broker or the session is missing. Scheduled pings
	 * keep running until cancelPing is called.
	 */
	public void disconnect()
	{
		boolean brokerExist = m_openGateSessionCBroker != null;
		boolean cBrokerSessionExist = m_cBrokerSession != null;
		if (brokerExist && cBrokerSessionExist)
			m_openGateSessionCBroker.disconnect(m_cBrokerSession);
		m_cBrokerSession = null;
	}

	/**
	 * Does nothing when not connected. The session listener is captured now, so a later
	 * setListener does not change the handler for out-of-session replies.
	 */
	public void enableOutOfsessionResponses(boolean _enable)
	{
		if (m_cBrokerSession != null)
		{
			if (_enable)
			{
				CmdRequest cmdRequest = new CmdRequest("", getListener());
				m_cBrokerSession.setOutOfSesssionReponses(cmdRequest);
			} else
				m_cBrokerSession.setOutOfSesssionReponses(null);
		}

	}

	/**
	 * Sends OG_TIME_SYNC as a control command without waiting. A _cmdId of -1 uses the overload
	 * without an id. The reply goes to executeControlResponse, and no round-trip correction is
	 * applied on this path, unlike getRemoteOGTime.
	 */
	public long getAsyncRemoteOGTime(long _cmdId, OpenGateSessionListener _openGateListener) throws OpenGateSessionException
	{
		long returnValue;

		String responseOperationName = null;
		String operationName = "OG_TIME_SYNC";

		if (!isConnected())
			throw new OpenGateSessionException(CErrorConstants.errorCodeToString(CErrorConstants.ERR_NOT_CONNECTED), CErrorConstants.ERR_NOT_CONNECTED);

		OGMessage messageToSend = new OGMessage();
		messageToSend.getHeader().setOperationType(OGHeader.TYPE_OP_REQUEST);
		messageToSend.getHeader().setOperationName(operationName);
		try
		{
			ASBuffer responseBuffer = new ASBuffer();
			messageToSend.toBuffer(responseBuffer, m_role);

			if (m_logger.isDebugEnabled())
				m_logger.debug("Sending asynchronous syncronization message...");

			if (_cmdId == -1L)
				returnValue = m_cBrokerSession.sendControlCommand(new CmdRequest(messageToSend.getHeader().getOperationName(), _openGateListener), responseBuffer, m_timeOutCmdMillisec);
			else
				returnValue = m_cBrokerSession.sendControlCommand(_cmdId, new CmdRequest(messageToSend.getHeader().getOperationName(), _openGateListener), responseBuffer, m_timeOutCmdMillisec);

		} catch (MComException e)
		{
			throw new OpenGateSessionException(e, CErrorConstants.ERR_COMMS_ERROR);
		} catch (Exception e)
		{
			throw new OpenGateSessionException(e, CErrorConstants.ERR_PROCESSING);
		}
		return returnValue;

	}

	public long getAsyncRemoteOGTime(OpenGateSessionListener _openGateListener) throws OpenGateSessionException
	{
		return getAsyncRemoteOGTime(-1L, _openGateListener);
	}

	public String getChannelId()
	{
		return m_channelId;
	}

	public String getDefaultDestinationId()
	{
		return m_defaultDestinationId;
	}

	public FileTransferListener getFileTransferListener()
	{
		return m_ogFileTransferListener;
	}

	public String getIpAddress()
	{
		return m_ipAddress;
	}

	public OpenGateSessionListener getListener()
	{
		return m_ogListener;
	}

	public OGLogger getLogger()
	{
		return m_logger;
	}

	public OpenGateSessionListener getOperationListener(String _operationName)
	{
		return m_operationListeners.get(_operationName);
	}

	public String getOrganization()
	{
		return m_organization;
	}

	public String getPassword()
	{
		return m_password;
	}

	public int getPort()
	{
		return m_port;
	}

	public Date getRemoteOGTime() throws OpenGateSessionException
	{
		return getRemoteOGTime(-1L);
	}

	/**
	 * Blocking time sync. The first data unit is read as an unsigned count of seconds, converted
	 * to milliseconds, and half the measured round trip is added. For example, a send at 1000 ms,
	 * a return at 1080 ms and a value of 100 give 100000 + 40 = 100040 ms.
	 */
	public Date getRemoteOGTime(long _cmdId) throws OpenGateSessionException
	{
		OGMessage message = null;
		String operationName = "OG_TIME_SYNC";

		if (!isConnected())
			throw new OpenGateSessionException(CErrorConstants.errorCodeToString(CErrorConstants.ERR_NOT_CONNECTED), CErrorConstants.ERR_NOT_CONNECTED);

		try
		{
			ASBuffer messageBuffer = new ASBuffer();
			ASBuffer responseBuffer = new ASBuffer();

			message = new OGMessage();
			message.setOperationName(operationName);
			message.toBuffer(messageBuffer, m_role);

			if (m_logger.isDebugEnabled())
				m_logger.debug("Sending syncronization message");

			long initTime = System.currentTimeMillis();
			int error;
			if (_cmdId == -1L)
				error = m_cBrokerSession.sendControlBlockingCommand(operationName, messageBuffer, responseBuffer, m_timeOutCmdMillisec);
			else
			{
				TransactionId responseCmdId = new TransactionId();
				error = m_cBrokerSession.sendControlBlockingCommand(_cmdId, operationName, messageBuffer, responseBuffer, m_timeOutCmdMillisec, responseCmdId);
			}

			long finishTime = System.currentTimeMillis();
			// The delay is computed before the error check, so it reflects only the blocking call
			// itself.
			long delayTime = (finishTime - initTime) / 2;

			if (error != CErrorConstants.NO_ERROR)
				throw new OpenGateSessionException(CErrorConstants.errorCodeToString(error), error);

			OGMessage messageResponse = new OGMessage();
			messageResponse.fromBuffer(responseBuffer, m_role);

			if (m_logger.isDebugEnabled())
				m_logger.debug("Received syncronization response " + messageResponse);

			OGDataUnit du = messageResponse.getDataUnitAt(0);

			long opengateDate = du.getUIntValue();
			long remoteDate = opengateDate * 1000;
			if (m_logger.isDebugEnabled())
				m_logger.debug("Long received is='" + opengateDate + "' and Long composed is='" + remoteDate + "'");

			Date date = new Date(remoteDate + delayTime);
			if (m_logger.isDebugEnabled())
				m_logger.debug("Date is='" + date.toString() + "'");
			return date;
		} catch (MComException e)
		{
			throw new OpenGateSessionException(e, CErrorConstants.ERR_COMMS_ERROR);
		} catch (Exception e)
		{
			throw new OpenGateSessionException(e, CErrorConstants.ERR_PROCESSING);
		}
	}

	public int getRole()
	{
		return m_role;
	}

	public int getTimeOutConnMillisec()
	{
		return m_timeOutConnMillisec;
	}

	public String getUserId()
	{
		return m_userId;
	}

	/**
	 * After the listener runs the reference is dropped, so isConnected turns false and sends fail
	 * with ERR_NOT_CONNECTED.
	 */
	@Override
	public void handleDown(CBrokerSession _cBrokerSession)
	{
		boolean openGateListenerExist = m_ogListener != null;
		if (openGateListenerExist)
			m_ogListener.handleDownConnection(this);
		m_cBrokerSession = null;
	}

	@Override
	public void handleUp(CBrokerSession _cBrokerSession)
	{
		boolean openGateListenerExist = m_ogListener != null;
		if (openGateListenerExist)
			m_ogListener.handleUpConnection(this);
	}

	/**
	 * The current m_isConnectionSecure is passed to the broker, so setConnectionSecure must be
	 * called before initServer to take effect. The MComException cause is not kept.
	 */
	public void initServer(String _ip, int _port) throws OpenGateServerException
	{
		m_logger.debug("initializing Server on ip:" + _ip + " and port:" + _port);
		try
		{
			m_serverIp = _ip;
			m_serverPort = _port;
			m_openGateSessionCBroker.init(m_serverIp, m_serverPort, m_isConnectionSecure);
		} catch (MComException e)
		{
			throw new OpenGateServerException();
		}
	}

	public boolean isAutoMessageArrivedNotification()
	{
		return m_autoMessageArrivedNotification;
	}

	/**
	 * Connected means both that a session exists and that its status is STATUS_UP.
	 */
	public boolean isConnected()
	{
		if (m_cBrokerSession == null)
			return false;
		else
			return m_cBrokerSession.getStatus() == MComConstants.STATUS_UP;
	}

	public boolean isConnectionSecure()
	{
		return m_isConnectionSecure;
	}

	public boolean isServerUp()
	{
		return m_openGateSessionCBroker.isServerUp();
	}

	public long pingToPlatform() throws OpenGateSessionException
	{
		return pingToPlatform(-1L, m_timeOutConnMillisec);
	}

	public long pingToPlatform(int _timeOut) throws OpenGateSessionException
	{
		return pingToPlatform(-1L, _timeOut);
	}

	public long pingToPlatform(long _cmdId) throws OpenGateSessionException
	{
		return pingToPlatform(_cmdId, m_timeOutConnMillisec);
	}

	/**
	 * Blocking ping that returns the round trip in milliseconds, measured from just before the
	 * send until after the error check. The reply is decoded only so that a malformed buffer
	 * fails. Every exception is wrapped again, so an error code ends up inside the cause. There is
	 * no connection check, so a missing session surfaces as a wrapped NullPointerException.
	 */
	public long pingToPlatform(long _cmdId, int _timeOut) throws OpenGateSessionException
	{
		long before = 0;
		long after = 0;
		long returnValue = 0;

		OGMessage message = new OGMessage();
		message.getHeader().setOperationType(OGHeader.TYPE_CONTROL_REQUEST);
		message.getHeader().setOperationName("OG_ADM_PING");
		ASBuffer buffer = new ASBuffer();
		try
		{
			message.toBuffer(buffer, m_role);

			int error;
			ASBuffer responseBuffer = new ASBuffer();
			before = System.currentTimeMillis();
			if (_cmdId == -1L)
				error = m_cBrokerSession.sendControlBlockingCommand(message.getOperationName(), buffer, responseBuffer, _timeOut);
			else
			{
				TransactionId responseCmdId = new TransactionId();
				error = m_cBrokerSession.sendControlBlockingCommand(_cmdId, message.getOperationName(), buffer, responseBuffer, _timeOut, responseCmdId);
			}

			if (error != CErrorConstants.NO_ERROR)
				throw new OpenGateSessionException(CErrorConstants.errorCodeToString(error), error);
			after = System.currentTimeMillis();
			OGMessage fromPlatformMessage = new OGMessage();
			fromPlatformMessage.fromBuffer(responseBuffer, m_role);

			returnValue = after - before;

		} catch (Exception e)
		{
			throw new OpenGateSessionException(e);
		}
		return returnValue;
	}

	/**
	 * The first ping runs 500 ms after scheduling, then once every _periodTimeMillis. The ping
	 * timeout is stored on the session, not in the task.
	 */
	public void schedulePing(int _pingTimeOutMillis, long _periodTimeMillis, OpenGateSessionListener _openGateSessionListener)
	{
		m_pingTimeOut = _pingTimeOutMillis;
		PingTask pingTask = new PingTask(_openGateSessionListener);
		m_pingTimer.schedule(pingTask, 500, _periodTimeMillis);
	}

	/**
	 * The header transaction id is set to _cmdId even when it is -1. The CmdRequest routes the
	 * reply to executeResponse, using _openGateListener when it is non-null.
	 */
	public long sendAsyncCommand(long _cmdId, OGMessage _message, String _identifier, int _timeOut, OpenGateSessionListener _openGateListener) throws OpenGateSessionException
	{
		long returnValue;
		String operationName = null;

		setupOutgoingMessage(_message, _identifier);

		_message.getHeader().setOperationType(OGHeader.TYPE_OP_REQUEST);
		_message.getHeader().setTransactionId(_cmdId);
		try
		{
			ASBuffer messageBuffer = new ASBuffer();
			_message.toBuffer(messageBuffer, m_role);

			if (m_logger.isDebugEnabled())
				m_logger.debug("Sending message to connector.Message='" + _message.toString() + "'");

			CmdRequest cmdRequest = new CmdRequest(_message.getHeader().getOperationName(), _openGateListener);
			returnValue = m_cBrokerSession.sendCommand(_cmdId, cmdRequest, messageBuffer, _timeOut);
		} catch (MComException e)
		{
			throw new OpenGateSessionException(e, CErrorConstants.ERR_COMMS_ERROR);
		} catch (Exception e)
		{
			throw new OpenGateSessionException(e, CErrorConstants.ERR_PROCESSING);
		}
		return returnValue;
	}

	/**
	 * Chains through the overloads to sendAsyncCommand(-1L, message, null, m_timeOutCmdMillisec,
	 * null), so replies go to the per-operation or session listener.
	 */
	public long sendAsyncCommand(OGMessage _message) throws OpenGateSessionException
	{
		return sendAsyncCommand(_message, null);
	}

	public long sendAsyncCommand(OGMessage _message, String _destination) throws OpenGateSessionException
	{
		return sendAsyncCommand(_message, _destination, m_timeOutCmdMillisec, null);
	}

	public long sendAsyncCommand(OGMessage _message, String _destinationId, int _timeOut, OpenGateSessionListener _openGateListener) throws OpenGateSessionException
	{
		return sendAsyncCommand(-1L, _message, _destinationId, _timeOut, _openGateListener);
	}

	/**
	 * Blocking send. ERR_USER_EXCEPTION becomes an OpenGateRemoteException decoded from the
	 * response buffer, and any other non-zero code becomes an OpenGateSessionException. On success
	 * the reply takes the transaction id the broker wrote into responseCmdId. Only MComException
	 * and ASBufferException are wrapped; other runtime exceptions propagate as they are.
	 */
	public OGMessage sendCommand(long _cmdId, OGMessage _message, String _identifier, int _timeOut) throws OpenGateSessionException, OpenGateRemoteException
	{
		OGMessage messageToReturn = new OGMessage();
		String operationName = null;

		setupOutgoingMessage(_message, _identifier);

		_message.getHeader().setOperationType(OGHeader.TYPE_OP_REQUEST);
		_message.getHeader().setTransactionId(_cmdId);
		try
		{
			ASBuffer messageBuffer = new ASBuffer();
			_message.toBuffer(messageBuffer, m_role);
			ASBuffer responseBuffer = new ASBuffer();

			if (m_logger.isDebugEnabled())
				m_logger.debug("Sending message to connector. Message='" + _message.toString() + "'");

			TransactionId responseCmdId = new TransactionId();
			int error = m_cBrokerSession.sendBlockingCommand(_cmdId, _message.getHeader().getOperationName(), messageBuffer, responseBuffer, _timeOut, responseCmdId);

			if (error == CErrorConstants.ERR_USER_EXCEPTION)
			{
				OpenGateRemoteException ogre = new OpenGateRemoteException(new OGMessage());
				ogre.fromBuffer(responseBuffer, getRole());
				throw ogre;
			}
			if (error != CErrorConstants.NO_ERROR)
			{
				throw new OpenGateSessionException(CErrorConstants.errorCodeToString(error), error);
			}

			messageToReturn.fromBuffer(responseBuffer, m_role);
			messageToReturn.getHeader().setTransactionId(responseCmdId.getTransactionId());
			messageToReturn.getHeader().setOperationType(OGHeader.TYPE_OP_RESPONSE);
			if (m_logger.isDebugEnabled())
				m_logger.debug("Received message from connector.Message='" + messageToReturn.toString() + "'");
		} catch (MComException e)
		{
			throw new OpenGateSessionException(e, CErrorConstants.ERR_COMMS_ERROR);
		} catch (ASBufferException e)
		{
			throw new OpenGateSessionException(e, CErrorConstants.ERR_PROCESSING);
		}

		return messageToReturn;
	}

	/**
	 * The overloads chain to sendCommand(-1L, message, null, m_timeOutCmdMillisec), leaving
	 * destination checks to setupOutgoingMessage.
	 */
	public OGMessage sendCommand(OGMessage _message) throws OpenGateSessionException, OpenGateRemoteException
	{
		return sendCommand(_message, m_timeOutCmdMillisec);
	}

	public OGMessage sendCommand(OGMessage _message, int _timeOut) throws OpenGateSessionException, OpenGateRemoteException
	{
		return sendCommand(_message, null, _timeOut);
	}

	public OGMessage sendCommand(OGMessage _message, String _destinationId) throws OpenGateSessionException, OpenGateRemoteException
	{
		return sendCommand(_message, _destinationId, m_timeOutCmdMillisec);
	}

	public OGMessage sendCommand(OGMessage _message, String _destinationId, int _timeOut) throws OpenGateSessionException, OpenGateRemoteException
	{
		return sendCommand(-1L, _message, _destinationId, _timeOut);
	}

	/**
	 * Fire-and-forget send: no listener is registered, and the value returned by the broker's
	 * sendEvent is passed through as it is.
	 */
	public long sendEvent(long _cmdId, OGMessage _message, String _destinationIdentifier) throws OpenGateSessionException
	{
		long erroCode;

		setupOutgoingMessage(_message, _destinationIdentifier);
		_message.getHeader().setOperationType(OGHeader.TYPE_OP_EVENT);
		try
		{
			ASBuffer messageBuffer = new ASBuffer();
			_message.toBuffer(messageBuffer, m_role);

			// Unlike the other send paths, this is not guarded by isDebugEnabled, so the message
			// text is built on every call.
			getLogger().debug("OpenGateApi.sendEvent->Send message: " + _message.toString());

			erroCode = m_cBrokerSession.sendEvent(_cmdId, _message.getHeader().getOperationName(), messageBuffer);
		} catch (MComException e)
		{
			throw new OpenGateSessionException(e, CErrorConstants.ERR_COMMS_ERROR);
		} catch (Exception e)
		{
			throw new OpenGateSessionException(e, CErrorConstants.ERR_PROCESSING);
		}
		return erroCode;
	}

	public long sendEvent(OGMessage _message) throws OpenGateSessionException
	{
		return sendEvent(_message, null);
	}

	public long sendEvent(OGMessage _message, String _destinationIdentifier) throws OpenGateSessionException
	{
		return sendEvent(-1L, _message, _destinationIdentifier);
	}

	/**
	 * Delegates to the broker with the current session and does not check the connection itself.
	 * Both failure causes are logged and then replaced by an OpenGateSessionException without a
	 * cause.
	 */
	public void sendDestinationArrivedNotification(OGMessage _message, long _commandId, int _error) throws OpenGateSessionException
	{
		try
		{
			m_openGateSessionCBroker.sendDestinationArrivedNotification(_message, m_cBrokerSession, _commandId, _error);
		} catch (ASBufferException e)
		{
			m_logger.error("Error in ASBuffer", e);
			throw new OpenGateSessionException();
		} catch (MComException e)
		{
			m_logger.error("Error sending destination arrived notification", e);
			throw new OpenGateSessionException();
		}
	}

	/**
	 * Answers an incoming command by its id, with sequence number 0. It skips
	 * setupOutgoingMessage, so no destination is required. A null _errorString makes new
	 * StringBuffer throw NullPointerException, which the generic catch wraps as ERR_PROCESSING.
	 */
	public void sendResponse(long _commandId, OGMessage _message, int _errorCode, String _errorString) throws OpenGateSessionException
	{
		if (!isConnected())
			throw new OpenGateSessionException(CErrorConstants.errorCodeToString(CErrorConstants.ERR_NOT_CONNECTED), CErrorConstants.ERR_NOT_CONNECTED);

		_message.getHeader().setOperationType(OGHeader.TYPE_OP_RESPONSE);

		try
		{
			ASBuffer messageBuffer = new ASBuffer();
			_message.toBuffer(messageBuffer, m_role);
			StringBuffer strBuf = new StringBuffer(_errorString);

			getLogger().debug("OpenGateApi.sendResponse->Send message:" + _message.toString());

			m_cBrokerSession.sendResponse(_commandId, 0, messageBuffer, _errorCode, strBuf);

		} catch (MComException e)
		{
			throw new OpenGateSessionException(e, CErrorConstants.ERR_COMMS_ERROR);
		} catch (Exception e)
		{
			throw new OpenGateSessionException(e, CErrorConstants.ERR_PROCESSING);
		}
	}

	public void setAutoMessageArrivedNotification(boolean _autoThirdLevelNotification)
	{
		m_autoMessageArrivedNotification = _autoThirdLevelNotification;
	}

	public void setChannelId(String _channelId)
	{
		m_channelId = _channelId;
	}

	public void setConnectionSecure(boolean _isConnectionSecure)
	{
		m_isConnectionSecure = _isConnectionSecure;
	}

	/**
	 * Writes the broker's connection-listener field directly; it is ignored only if the broker is
	 * absent.
	 */
	public void setConnListener(OpenGateSessionConnListener _openGateSessionConnListener)
	{
		boolean ogClientBrokerExist = m_openGateSessionCBroker != null;
		if (ogClientBrokerExist)
			m_openGateSessionCBroker.m_openGateSessionConnListener = _openGateSessionConnListener;
	}

	public void setDefaultDestinationId(String _defaultDestinationId)
	{
		m_defaultDestinationId = _defaultDestinationId;
	}

	public void setFileTransferListener(FileTransferListener _ogFileTransferListener)
	{
		m_ogFileTransferListener = _ogFileTransferListener;
	}

	public void setIpAddress(String _ipAddress)
	{
		m_ipAddress = _ipAddress;
	}

	public void setListener(OpenGateSessionListener _ogClientListener)
	{
		m_ogListener = _ogClientListener;
	}

	public void setOperationListener(String _operationName, OpenGateSessionListener _listener)
	{
		m_operationListeners.put(_operationName, _listener);
	}

	public void setOrganization(String _organization)
	{
		m_organization = _organization;
	}

	public void setPassword(String _password)
	{
		m_password = _password;
	}

	public void setPort(int _port)
	{
		m_port = _port;
	}

	/**
	 * Changes the live session's command timeout only if one exists now; connect() does not pass
	 * it on later. The stored value still becomes the default for the send overloads without a
	 * timeout.
	 */
	public void setTimeout(int _milliseconds)
	{
		boolean cBrokerSessionExist = m_cBrokerSession != null;
		if (cBrokerSessionExist)
			m_cBrokerSession.setCmdTimeout(_milliseconds);
		m_timeOutCmdMillisec = _milliseconds;
	}

	public void setTimeOutConnMillisec(int _timeOutConnMillisec)
	{
		m_timeOutConnMillisec = _timeOutConnMillisec;
	}

	public void setUserId(String _userId)
	{
		m_userId = _userId;
	}

	/**
	 * Closes each session in the broker's table whose remote acceptor port equals m_serverPort,
	 * then closes the broker itself. Every entry is cast to CBrokerSession, and a failure drops
	 * the MComException cause.
	 */
	public void stopServer() throws OpenGateServerException
	{
		try
		{
			Hashtable<String, MComSession> sessionTable = m_openGateSessionCBroker.getSessionList();
			Enumeration<String> enumeration = sessionTable.keys();
			while (enumeration.hasMoreElements())
			{
				String key = enumeration.nextElement();
				CBrokerSession session = (CBrokerSession) sessionTable.get(key);
				int remoteAceptorPort = session.getRemoteAcceptorPort();
				if (remoteAceptorPort == m_serverPort)
					session.close();
			}
			m_openGateSessionCBroker.close();
		} catch (MComException e)
		{
			throw new OpenGateServerException();
		}
	}

	/**
	 * @return the version
	 */
	public int getVersion()
	{
		return m_version;
	}
}

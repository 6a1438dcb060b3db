package es.qualefen.stubs;

import java.io.FileInputStream;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import es.qualefen.opengate.common.ogmessage.OGMessage;
import es.qualefen.opengate.common.ogmessage.UnsignedInteger;
import es.qualefen.opengate.logging.OGLogger;
import es.qualefen.utils.asbuffer.ASBuffer;
import es.qualefen.utils.comms.tcp.cbroker.CBroker;
import es.qualefen.utils.comms.tcp.cbroker.CBrokerCommand;
import es.qualefen.utils.comms.tcp.cbroker.CBrokerEvent;
import es.qualefen.utils.comms.tcp.cbroker.CBrokerException;
import es.qualefen.utils.comms.tcp.cbroker.CBrokerListener;
import es.qualefen.utils.comms.tcp.cbroker.CBrokerServer;
import es.qualefen.utils.comms.tcp.cbroker.CBrokerServerContext;
import es.qualefen.utils.comms.tcp.cbroker.CBrokerSession;
import es.qualefen.utils.comms.tcp.cbroker.DefaultPendingInfoManager;
import es.qualefen.utils.comms.tcp.jreactor.JReactor;
import es.qualefen.utils.comms.tcp.mcom.MComSession;
import es.qualefen.utils.errors.CErrorConstants;

/**
 * STAND-IN for the messaging platform that OpenGateSession logs into; it is not the platform. Built
 * on the project's own CBroker, it accepts logins (version 410, and login=password pairs when
 * given), answers OG_ADM_PING and OG_TIME_SYNC, and relays commands, events and control events to
 * the connected client whose login is the message's destination, with the replies and
 * destination-arrived notifications relayed back.
 *
 * Start: MessagingPlatformStub port [users.properties]
 */
public class MessagingPlatformStub extends CBroker {

	private static final OGLogger m_logger = OGLogger.getLogger(MessagingPlatformStub.class);

	/** Login version of OpenGateSession */
	public static final int VERSION = 410;

	/** A session that may answer a relayed command with any response type */
	static class PlatformSession extends CBrokerSession {
		PlatformSession(CBroker _broker, long _sid) {
			super(_broker, _sid, new DefaultPendingInfoManager());
		}

		void respond(byte _type, long _cmdId, ASBuffer _body, int _code, String _text) throws Exception {
			sendResponse(_type, _cmdId, -1L, _body, _code, new StringBuffer(_text == null ? "" : _text));
		}
	}

	/** Sender of a relayed message, for its reply and notifications */
	static class Origin {
		final PlatformSession session;
		final long cmdId;

		Origin(PlatformSession _session, long _cmdId) {
			session = _session;
			cmdId = _cmdId;
		}
	}

	/** Sends the destination's reply to a relayed command back to its sender */
	static class Relay implements CBrokerCommand {
		private final String name;
		private final Origin origin;

		Relay(String _name, Origin _origin) {
			name = _name;
			origin = _origin;
		}

		public void executeResponse(byte _type, long _id, long _nSec, int _code, String _text, CBrokerSession _s, String _name, ASBuffer _body) {
			try {
				origin.session.respond(_type, origin.cmdId, _body == null ? new ASBuffer() : _body, _code, _text);
			} catch (Exception e) {
				m_logger.error("relaying response", e);
			}
		}

		public void executeControlResponse(long _id, long _nSec, int _code, String _text, CBrokerSession _s, String _name, ASBuffer _body) {
			executeResponse((byte) 53, _id, _nSec, _code, _text, _s, _name, _body);
		}

		public String getCommandName() {
			return name;
		}
	}

	private final Properties m_users;
	private final Map<String, PlatformSession> m_clients = new ConcurrentHashMap<String, PlatformSession>();
	private final AtomicLong m_relayIds = new AtomicLong();
	/** Origins of relayed messages, by relay id; the oldest are dropped */
	private final Map<Long, Origin> m_origins = Collections.synchronizedMap(new LinkedHashMap<Long, Origin>() {
		protected boolean removeEldestEntry(Map.Entry<Long, Origin> _eldest) {
			return size() > 10000;
		}
	});

	private final CBrokerServer m_server = new CBrokerServer() {
		public int executeCommand(CBrokerServerContext _cxt) throws CBrokerException {
			try {
				PlatformSession origin = (PlatformSession) _cxt.getSession();
				String name = _cxt.getInputBuffer().extractString();
				OGMessage message = new OGMessage();
				message.fromBuffer(_cxt.getInputBuffer(), getRole());
				PlatformSession target = destination(origin, message);
				if (target == null) {
					throw new CBrokerException(CErrorConstants.errorCodeToString(109), 109);
				}
				Origin from = new Origin(origin, _cxt.getCommandId());
				long relayId = relay(from);
				target.sendCommand(relayId, new Relay(name, from), body(message), 0);
				return -10;
			} catch (CBrokerException e) {
				throw e;
			} catch (Exception e) {
				m_logger.error("executeCommand", e);
				throw new CBrokerException(e.toString(), 121);
			}
		}

		public int executeControlCommand(CBrokerServerContext _cxt) throws CBrokerException {
			try {
				String name = _cxt.getInputBuffer().extractString();
				OGMessage reply = new OGMessage();
				if ("OG_TIME_SYNC".equals(name)) {
					reply.addUInt(new UnsignedInteger(System.currentTimeMillis() / 1000));
				} else if (!"OG_ADM_PING".equals(name)) {
					throw new CBrokerException(CErrorConstants.errorCodeToString(120), 120);
				}
				reply.toBuffer(_cxt.getOutputBuffer(), getRole());
				return 100;
			} catch (CBrokerException e) {
				throw e;
			} catch (Exception e) {
				m_logger.error("executeControlCommand", e);
				throw new CBrokerException(e.toString(), 121);
			}
		}
	};

	private final CBrokerEvent m_events = new CBrokerEvent() {
		public void executeEvent(CBrokerSession _session, long _cmdId, ASBuffer _in) {
			relayEvent((PlatformSession) _session, _cmdId, _in, false);
		}

		public void executeControlEvent(CBrokerSession _session, long _cmdId, ASBuffer _in) {
			relayEvent((PlatformSession) _session, _cmdId, _in, true);
		}

		public void executeNotification(CBrokerSession _session, long _cmdId, ASBuffer _in) {
			try {
				_in.extractString();
				OGMessage notification = new OGMessage();
				notification.fromBuffer(_in, getRole());
				Origin origin = m_origins.get(_cmdId);
				if (origin == null) {
					m_logger.warn("Notification of unknown message " + _cmdId);
					return;
				}
				origin.session.sendNotification(origin.cmdId, notification.getHeader().getIdentifier(),
						notification.getHeader().getNotificationLevel(), notification.getDataUnitAt(0).getIntValue(), getRole());
			} catch (Exception e) {
				m_logger.error("executeNotification", e);
			}
		}
	};

	private final CBrokerListener m_downListener = new CBrokerListener() {
		public void handleUp(CBrokerSession _session) {
		}

		public void handleDown(CBrokerSession _session) {
			if (_session.getUserName() != null) {
				m_clients.remove(_session.getUserName(), _session);
			}
		}
	};

	/**
	 * @param _users login=password pairs, or null to accept any credentials
	 */
	public MessagingPlatformStub(Properties _users) {
		super(new JReactor());
		m_users = _users;
		initRequestThreadPool(100, 4);
	}

	@Override
	public synchronized MComSession newSession(long _sid) {
		PlatformSession session = new PlatformSession(this, _sid);
		session.setProxyCmdServer(m_server);
		session.setProxyCmdEvent(m_events);
		session.setListener(m_downListener);
		return session;
	}

	/**
	 * Access data: login, password, channel, default destination, version, organization.
	 */
	@Override
	protected int checkAccess(MComSession _session, String _ip, int _port, ASBuffer _access) {
		try {
			CBrokerSession session = (CBrokerSession) _session;
			String login = _access.extractString();
			String password = _access.extractString();
			session.setChannelName(_access.extractString());
			session.setDefaultDestination(_access.extractString());
			int version = _access.extractInt();
			session.setOrganizationName(_access.extractString());
			if (version != VERSION) {
				return 112;
			}
			if (m_users != null && !m_users.containsKey(login)) {
				return 124;
			}
			if (m_users != null && !m_users.getProperty(login).equals(password)) {
				return 125;
			}
			session.setUserName(login);
			session.setVersion(version);
			return 100;
		} catch (Exception e) {
			m_logger.error("checkAccess", e);
			return 121;
		}
	}

	@Override
	protected void sessionEstablished(MComSession _session, ASBuffer _access, boolean _isOriginated) {
		PlatformSession session = (PlatformSession) _session;
		m_logger.info("Client '" + session.getUserName() + "' logged in from " + session.getRemoteIp() + ":" + session.getRemotePort());
		m_clients.put(session.getUserName(), session);
	}

	/**
	 * @return the session of the connected client with this login, or null
	 */
	public CBrokerSession getClient(String _login) {
		return m_clients.get(_login);
	}

	private PlatformSession destination(PlatformSession _origin, OGMessage _message) {
		String identifier = _message.getHeader().getIdentifier();
		if (identifier == null || identifier.length() == 0) {
			identifier = _origin.getDefaultDestination();
			_message.getHeader().setIdentifier(identifier);
		}
		return identifier == null ? null : m_clients.get(identifier);
	}

	private long relay(Origin _origin) {
		long relayId = m_relayIds.incrementAndGet();
		m_origins.put(relayId, _origin);
		return relayId;
	}

	private ASBuffer body(OGMessage _message) throws Exception {
		ASBuffer buffer = new ASBuffer();
		_message.toBuffer(buffer, getRole());
		return buffer;
	}

	private void relayEvent(PlatformSession _origin, long _cmdId, ASBuffer _in, boolean _control) {
		try {
			String name = _in.extractString();
			OGMessage message = new OGMessage();
			message.fromBuffer(_in, getRole());
			PlatformSession target = destination(_origin, message);
			if (target == null) {
				_origin.sendNotification(_cmdId, message.getHeader().getIdentifier(), (byte) 4, 109, getRole());
			} else if (_control) {
				target.sendControlEvent(name, body(message));
			} else {
				target.sendEvent(relay(new Origin(_origin, _cmdId)), name, body(message));
			}
		} catch (Exception e) {
			m_logger.error("relayEvent", e);
		}
	}

	public static void main(String[] args) throws Exception {
		if (args.length < 1) {
			System.out.println("usage: MessagingPlatformStub port [users.properties]");
			return;
		}
		Properties users = null;
		if (args.length > 1) {
			users = new Properties();
			FileInputStream in = new FileInputStream(args[1]);
			try {
				users.load(in);
			} finally {
				in.close();
			}
		}
		MessagingPlatformStub platform = new MessagingPlatformStub(users);
		platform.init("", Integer.parseInt(args[0]), false);
		System.out.println("Messaging platform stand-in listening on port " + platform.getLocalPort() + " at " + new Date());
	}
}

/*
 * Runs an MCom acceptor pair over loopback: a server acceptor listens on a port the system picks,
 * and a client acceptor connects to it with access data built by access(). Both sides are the same
 * Acceptor and Session subclasses. Their receive callbacks decode each payload as a string and
 * queue it on the owning acceptor, so a test reads arrivals from whichever side's received queue
 * it expects. The server registers its side of a session asynchronously, so tests poll with
 * waitFor or waitEmpty before asserting on it. stop clears both reactors after every test.
 */
package es.qualefen.utils.comms.tcp.mcom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import es.qualefen.opengate.logging.OGLogger;
import es.qualefen.opengate.session.OpenGateSession;
import es.qualefen.utils.asbuffer.ASBuffer;
import es.qualefen.utils.comms.tcp.cbroker.CBroker;
import es.qualefen.utils.comms.tcp.jreactor.JReactor;

public class MComTest {

	static final OGLogger LOG = OGLogger.getLogger(MComTest.class);

	/** What a library user writes: an acceptor that refuses the login "intruder". */
	static class Acceptor extends MComAcceptor {
		/**
		 * Filled by the session and endpoint callbacks on reactor threads; tests take from it with
		 * poll and a timeout, so a missing message fails after five seconds instead of hanging.
		 */
		final BlockingQueue<String> received = new LinkedBlockingQueue<String>();

		/**
		 * Each acceptor gets its own JReactor; stop and the tests remove its handlers so no
		 * acceptor keeps serving after a test.
		 */
		Acceptor() { super(new JReactor()); }

		public MComSession newSession(long sid) { return new Session(this, sid); }

		protected int checkAccess(MComSession s, String ip, int port, ASBuffer accessData) {
			try {
				// "intruder" yields 130, the code refusedLoginThrowsTheNackCode expects from the
				// client's MComException; any other login yields 100, which the other tests show
				// lets the session come up; unreadable access data yields 121.
				return "intruder".equals(accessData.extractString()) ? 130 : 100;
			} catch (Exception e) {
				return 121;
			}
		}

		public OGLogger getLogger() { return LOG; }
	}

	static class Session extends MComSession {
		Session(Acceptor a, long sid) { super(a, sid); }

		public MComEndPoint newEndPoint(final int id) {
			// Endpoint messages go to the same queue as session messages but carry the prefix "ep"
			// plus the endpoint id and a colon, so endpoint 3 receiving "hello" queues
			// "ep3:hello".
			return new MComEndPoint(this, id) {
				public void handleReceiveEndPoint(ASBuffer msg) {
					try {
						((Acceptor) getParent()).received.add("ep" + getID() + ":" + msg.extractString());
					} catch (Exception e) {
						LOG.error(e);
					}
				}
				public void handleUpEndPoint() {}
				public void handleDownEndPoint() {}
				public OGLogger getLogger() { return LOG; }
			};
		}

		public void handleReceiveSesion(ASBuffer b) {
			try {
				((Acceptor) getParent()).received.add(b.extractString());
			} catch (Exception e) {
				LOG.error(e);
			}
		}
		public void handleUpSession() {}
		public void handleDownSession() {}
		public OGLogger getLogger() { return LOG; }
	}

	private Acceptor server;
	private Acceptor client;

	@Before
	public void start() throws Exception {
		server = new Acceptor();
		// Port 0 lets the system choose a free port, which tests read back with getLocalPort.
		server.init("127.0.0.1", 0, false);
		// The client acceptor is never initialised; it is only used for outgoing connect calls.
		client = new Acceptor();
	}

	@After
	public void stop() throws Exception {
		server.close();
		server.getReactor().removeAllHandlers();
		client.getReactor().removeAllHandlers();
	}

	/**
	 * Builds a buffer holding one string, used both as login access data and as message payload;
	 * the callbacks read it back with extractString.
	 */
	private static ASBuffer access(String login) throws Exception {
		ASBuffer b = new ASBuffer();
		b.appendString(login);
		return b;
	}

	private MComSession login() throws Exception {
		return client.connect("127.0.0.1", server.getLocalPort(), false, access("user"));
	}

	/**
	 * Polls up to 100 times at 20 ms, about two seconds, and returns null if the session never
	 * appears, so a caller then fails on that null.
	 */
	private static MComSession waitFor(Acceptor a, long sid) throws InterruptedException {
		for (int i = 0; i < 100 && a.findSession(sid) == null; i++) Thread.sleep(20);
		return a.findSession(sid);
	}

	/**
	 * Same two-second poll as waitFor, ending in an assertion that the acceptor has no sessions
	 * left.
	 */
	private static void waitEmpty(Acceptor a) throws InterruptedException {
		for (int i = 0; i < 100 && !a.getSessionList().isEmpty(); i++) Thread.sleep(20);
		assertTrue(a.getSessionList().isEmpty());
	}

	/**
	 * The client's session must be found both by SID and by the server's address, and the server's
	 * peer by the same SID and the client socket's local port.
	 */
	@Test
	public void loginIsAcceptedAndListedUnderSidAndAddress() throws Exception {
		MComSession s = login();
		assertEquals(MComConstants.STATUS_UP, s.getStatus());
		assertSame(s, client.findSession(s.getSID()));
		assertSame(s, client.findSession("127.0.0.1", server.getLocalPort()));
		MComSession peer = waitFor(server, s.getSID());
		assertEquals(MComConstants.STATUS_UP, peer.getStatus());
		assertSame(peer, server.findSession("127.0.0.1", s.getSocket().getLocalPort()));
		assertTrue(server.isServerUp());
	}

	@Test
	public void refusedLoginThrowsTheNackCode() throws Exception {
		try {
			// The acceptor refuses "intruder" with 130; connect must throw with that code and
			// leave no session on the client.
			client.connect("127.0.0.1", server.getLocalPort(), false, access("intruder"));
			fail();
		} catch (MComException e) {
			assertEquals(130, e.getErrorCode());
		}
		assertTrue(client.getSessionList().isEmpty());
	}

	@Test
	public void sessionMessagesArriveBothWays() throws Exception {
		MComSession s = login();
		s.sendSessionMsg(access("to server"));
		assertEquals("to server", server.received.poll(5, TimeUnit.SECONDS));
		// The reply goes through the server's peer session, so it lands in the client acceptor's
		// queue.
		waitFor(server, s.getSID()).sendSessionMsg(access("to client"));
		assertEquals("to client", client.received.poll(5, TimeUnit.SECONDS));
	}

	@Test
	public void logoutAndClosedSocketRemoveTheSessionOnBothSides() throws Exception {
		MComSession s = login();
		waitFor(server, s.getSID());
		// disconnect removes the client's session before returning, while the server side is only
		// gone after waitEmpty.
		assertTrue(client.disconnect(s));
		assertTrue(client.getSessionList().isEmpty());
		waitEmpty(server);

		s = login();
		// Closing the server-side socket directly, with no logout, must still drop the session on
		// both sides.
		waitFor(server, s.getSID()).getSocket().close();
		waitEmpty(client);
		waitEmpty(server);
	}

	@Test
	public void endPointIsCreatedAcknowledgedMessagedAndDeleted() throws Exception {
		MComSession s = login();
		MComSession peer = waitFor(server, s.getSID());
		MComEndPoint ep = s.connect(-1);
		// The endpoint reaches STATUS_UP only after the peer answers, so its status is polled for
		// up to two seconds.
		for (int i = 0; i < 100 && ep.getStatus() != MComConstants.STATUS_UP; i++) Thread.sleep(20);
		assertEquals(MComConstants.STATUS_UP, ep.getStatus());
		assertEquals(1, peer.m_endPointList.size());
		s.sendEndPointMsg(ep.getID(), access("hello"));
		// The expected text is built the same way as the endpoint callback builds it, with the
		// "ep" prefix and the id.
		assertEquals("ep" + ep.getID() + ":hello", server.received.poll(5, TimeUnit.SECONDS));
		// Deletion on the peer happens asynchronously, so its endpoint list is polled until empty.
		s.detachEndPoint(ep);
		for (int i = 0; i < 100 && !peer.m_endPointList.isEmpty(); i++) Thread.sleep(20);
		assertTrue(peer.m_endPointList.isEmpty());
	}

	@Test
	public void endPointRefusedByThePeerIsNotUp() throws Exception {
		MComSession s = login();
		MComSession peer = waitFor(server, s.getSID());
		// An endpoint with id 7 already sits on the server side, so the client's request for id 7
		// is refused; the client then removes the endpoint from its list and it never reaches
		// STATUS_UP.
		peer.m_endPointList.add(peer.newEndPoint(7));
		MComEndPoint ep = s.connect(7);
		for (int i = 0; i < 100 && !s.m_endPointList.isEmpty(); i++) Thread.sleep(20);
		assertTrue(s.m_endPointList.isEmpty());
		assertTrue(ep.getStatus() != MComConstants.STATUS_UP);
	}

	@Test
	public void secondLoginWithTheSidOfALiveSessionIsRefused() throws Exception {
		final MComSession s = login();
		MComSession peer = waitFor(server, s.getSID());
		// newSession ignores the sid it is given and reuses the live session's SID, so the server
		// sees a second login with that SID; it must refuse with 104 and both existing sessions
		// must stay up.
		Acceptor again = new Acceptor() {
			public MComSession newSession(long sid) { return new Session(this, s.getSID()); }
		};
		try {
			again.connect("127.0.0.1", server.getLocalPort(), false, access("user"));
			fail();
		} catch (MComException e) {
			assertEquals(104, e.getErrorCode());
		} finally {
			// stop only clears the server and client reactors, so this third acceptor's reactor is
			// cleared here.
			again.getReactor().removeAllHandlers();
		}
		assertEquals(MComConstants.STATUS_UP, s.getStatus());
		assertEquals(MComConstants.STATUS_UP, peer.getStatus());
	}

	@Test
	public void openGateSessionLogsIntoAPlainCBroker() throws Exception {
		// The broker has its own reactor and is closed in finally, since stop does not know about
		// it.
		CBroker broker = new CBroker(new JReactor());
		broker.init("127.0.0.1", 0, false);
		OpenGateSession og = new OpenGateSession();
		try {
			og.connect("127.0.0.1", broker.getLocalPort(), "app", "pwd", "chan", "org", 5000, false);
			assertTrue(og.isConnected());
			og.disconnect();
			// Logout is processed by the broker asynchronously, so its session list is polled
			// before the lookup.
			for (int i = 0; i < 100 && !broker.getSessionList().isEmpty(); i++) Thread.sleep(20);
			assertNull(broker.findSession(1));
		} finally {
			broker.close();
		}
	}
}

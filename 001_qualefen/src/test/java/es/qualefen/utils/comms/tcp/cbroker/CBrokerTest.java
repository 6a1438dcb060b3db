/*
 * Starts a CBroker server and a client on the loopback interface for each test and drives
 * commands, control commands, events and timeouts through the client session. Commands are
 * answered by the Ops class in the package set with setPackage. Every callback records what it
 * sees in the shared queue seen, and each test waits on that queue with a bounded poll. The server
 * session has a listener, so its up and down notices appear in the queue too. start must see "up"
 * before a test runs, and stop closes the server and clears both reactors.
 */
package es.qualefen.utils.comms.tcp.cbroker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import es.qualefen.utils.asbuffer.ASBuffer;
import es.qualefen.utils.comms.tcp.jreactor.JReactor;
import es.qualefen.utils.comms.tcp.mcom.MComException;
import es.qualefen.utils.comms.tcp.mcom.MComSession;

public class CBrokerTest {

	/** Everything the callbacks see, as text. */
	static final BlockingQueue<String> seen = new LinkedBlockingQueue<String>();

	/**
	 * Turns a buffer into its next string, gives null for a null buffer, and gives the exception
	 * text when extraction fails, so a callback never throws into the broker.
	 */
	static String text(ASBuffer b) {
		try {
			return b == null ? null : b.extractString();
		} catch (Exception e) {
			return e.toString();
		}
	}

	/** Served through a proxy, an event carries its name first. */
	static class Events implements CBrokerEvent, CBrokerListener {
		/**
		 * The two text calls read two strings one after the other, the first one first, which is
		 * the order of name and payload that the expected text relies on.
		 */
		public void executeEvent(CBrokerSession s, long id, ASBuffer in) { seen.add("event " + text(in) + " " + text(in)); }
		public void executeControlEvent(CBrokerSession s, long id, ASBuffer in) { seen.add("control event " + text(in) + " " + text(in)); }
		public void executeNotification(CBrokerSession s, long id, ASBuffer in) { seen.add("notification " + text(in)); }
		public void handleUp(CBrokerSession s) { seen.add("up"); }
		public void handleDown(CBrokerSession s) { seen.add("down"); }
	}

	static class Callback implements CBrokerCommand {
		public void executeResponse(byte type, long id, long nSec, int code, String codeStr, CBrokerSession s, String name, ASBuffer in) {
			// The payload is read only for code 100, since failed or timed-out responses may carry
			// no string.
			seen.add("response " + code + " " + (code == 100 ? text(in) : ""));
		}
		public void executeControlResponse(long id, long nSec, int code, String codeStr, CBrokerSession s, String name, ASBuffer in) {
			seen.add("control response " + code);
		}
		public String getCommandName() { return "Ops"; }
	}

	static class Broker extends CBroker {
		Broker() { super(new JReactor()); }

		/**
		 * Every session of this broker looks up commands in the cmd package and sends events to an
		 * Events proxy; the "Ops" and "Nope" cases below show that a command name is looked up as
		 * a class there.
		 */
		public synchronized MComSession newSession(long sid) {
			CBrokerSession s = (CBrokerSession) super.newSession(sid);
			s.setPackage("es.qualefen.utils.comms.tcp.cbroker.cmd");
			s.setProxyCmdEvent(new Events());
			return s;
		}
	}

	private Broker server;
	private Broker client;
	private CBrokerSession session;

	@Before
	public void start() throws Exception {
		seen.clear();
		// The server also adds an Events listener to each session, which is where the "up" and
		// "down" entries in the queue come from.
		server = new Broker() {
			public synchronized MComSession newSession(long sid) {
				CBrokerSession s = (CBrokerSession) super.newSession(sid);
				s.setListener(new Events());
				return s;
			}
		};
		// Requests run on a pool whose thread names begin with "cbroker-pool-", which the echo
		// reply checks.
		server.initRequestThreadPool(10, 2);
		// Port 0 lets the system choose a free port, which getLocalPort then reports to the
		// client.
		server.init("127.0.0.1", 0, false);
		client = new Broker();
		session = (CBrokerSession) client.connect("127.0.0.1", server.getLocalPort(), false, new ASBuffer());
		assertEquals("up", seen.poll(5, TimeUnit.SECONDS));
	}

	@After
	public void stop() throws Exception {
		server.close();
		server.getReactor().removeAllHandlers();
		client.getReactor().removeAllHandlers();
	}

	static ASBuffer in(String op, String arg) throws Exception {
		ASBuffer b = new ASBuffer();
		b.appendString(op);
		b.appendString(arg);
		return b;
	}

	private int call(String name, String op, String arg, ASBuffer out, long timeout) throws Exception {
		// The first argument is -1 and the last is null for every call made through this helper.
		return session.sendBlockingCommand(-1, name, in(op, arg), out, timeout, null);
	}

	/**
	 * Result codes: 100 for a normal reply, 120 for a command name with no class, 130 taken from
	 * the CBrokerException that Ops throws, 1500 passed through from Ops with its output, and 102
	 * when the 150 ms timeout ends before the 600 ms sleep does.
	 */
	@Test
	public void blockingCommandsAndTheirResultCodes() throws Exception {
		ASBuffer out = new ASBuffer();
		assertEquals(100, call("Ops", "echo", "x", out, 5000));
		String reply = out.extractString();
		assertTrue(reply, reply.startsWith("echo:x:TDcbroker-pool-"));
		assertEquals(120, call("Nope", "echo", "x", new ASBuffer(), 5000));
		assertEquals(130, call("Ops", "fail", "bad input", new ASBuffer(), 5000));
		out = new ASBuffer();
		assertEquals(1500, call("Ops", "remote", "x", out, 5000));
		assertTrue(out.extractString().startsWith("remote:x"));
		assertEquals(102, call("Ops", "slow", "600", new ASBuffer(), 150));
	}

	/**
	 * Control replies start with "control" as written by executeControlCommand; "later" returns
	 * -10 and sends its response from another thread 100 ms later, and the blocking call waits
	 * until that response arrives.
	 */
	@Test
	public void controlCommandAndLaterResponse() throws Exception {
		ASBuffer out = new ASBuffer();
		assertEquals(100, session.sendControlBlockingCommand("Ops", in("ping", ""), out, 5000));
		assertEquals("control", out.extractString());
		assertTrue(out.extractString().startsWith("ping::"));
		assertEquals(1500, session.sendControlBlockingCommand("Ops", in("remote", "x"), new ASBuffer(), 5000));
		out = new ASBuffer();
		assertEquals(100, session.sendControlBlockingCommand("Ops", in("later", ""), out, 5000));
		assertEquals("control", out.extractString());
		assertEquals("later", out.extractString());
		out = new ASBuffer();
		assertEquals(100, call("Ops", "later", "", out, 5000));
		assertEquals("later", out.extractString());
	}

	@Test
	public void asyncCommandAndItsTimeoutReachTheCallback() throws Exception {
		// An asynchronous command reports through the callback: the echo reply arrives with code
		// 100, and a 600 ms sleep under a 150 ms timeout arrives as code 102 with an empty
		// payload.
		session.sendCommand(-1, new Callback(), in("echo", "y"), 5000);
		assertTrue(seen.poll(5, TimeUnit.SECONDS).startsWith("response 100 echo:y:"));
		session.sendCommand(-1, new Callback(), in("slow", "600"), 150);
		assertEquals("response 102 ", seen.poll(5, TimeUnit.SECONDS));

		// a response sent in parts: the first part is not numbered as the end of the block
		final BlockingQueue<Long> parts = new LinkedBlockingQueue<Long>();
		session.sendCommand(-1, new Callback() {
			public void executeResponse(byte type, long id, long nSec, int code, String codeStr, CBrokerSession s, String name, ASBuffer in) {
				parts.add(nSec);
			}
		}, in("later", ""), 5000);
		assertEquals(Long.valueOf(0), parts.poll(5, TimeUnit.SECONDS));
	}

	@Test
	public void aFailedSendLeavesTheOtherTimeoutsRunning() throws Exception {
		// a peer that accepts the login by hand and then reads nothing, so the session stays up
		final ServerSocket raw = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
		final Socket[] accepted = new Socket[1];
		new Thread() {
			public void run() {
				try {
					accepted[0] = raw.accept();
					// The peer reads the login frame as a byte, an unsigned int and an int session
					// id, then answers with the byte 31 and that id, or 7 when the client sent -1.
					ASBuffer login = ASBuffer.readMessage(accepted[0].getInputStream());
					login.extractByte();
					login.extractUInt();
					int sid = login.extractInt();
					ASBuffer ack = new ASBuffer();
					ack.appendByte((byte) 31);
					ack.appendInt(sid == -1 ? 7 : sid);
					ack.writeMessage(accepted[0].getOutputStream());
				} catch (Exception e) {
					seen.add(e.toString());
				}
			}
		}.start();
		CBrokerSession quiet = (CBrokerSession) client.connect("127.0.0.1", raw.getLocalPort(), false, new ASBuffer());
		quiet.sendCommand(-1, new Callback(), in("echo", "unanswered"), 300);
		// Shutting down output makes the next send fail with MComException, while the first
		// command, which was never answered, must still time out after 300 ms and reach its
		// callback as code 102.
		quiet.getSocket().shutdownOutput();
		try {
			quiet.sendCommand(-1, new Callback(), in("echo", "unsent"), 5000);
			fail();
		} catch (MComException expected) {
		}
		assertEquals("response 102 ", seen.poll(5, TimeUnit.SECONDS));
		accepted[0].close();
		raw.close();
	}

	@Test
	public void eventsReachThePeerAndListenerSeesDown() throws Exception {
		// The server side of the same connection is found by the client's session id.
		long sid = session.getSID();
		CBrokerSession peer = (CBrokerSession) server.findSession(sid);
		ASBuffer b = new ASBuffer();
		b.appendString("e1");
		peer.sendEvent(-1, "Evt", b);
		assertEquals("event Evt e1", seen.poll(5, TimeUnit.SECONDS));
		b = new ASBuffer();
		b.appendString("e2");
		peer.sendControlEvent("Evt", b);
		assertEquals("control event Evt e2", seen.poll(5, TimeUnit.SECONDS));
		// Disconnecting the client makes the server listener record "down"; the server then has up
		// to 100 × 20 ms = 2 s to drop the session from its table.
		client.disconnect(session);
		assertEquals("down", seen.poll(5, TimeUnit.SECONDS));
		for (int i = 0; i < 100 && server.findSession(sid) != null; i++) Thread.sleep(20);
		assertNull(server.findSession(sid));
	}
}

/*
 * Runs a TcpBroker server and client on loopback whose sessions treat each incoming read as one
 * message and record it, together with established and down notices, in the owning broker's queue.
 * The tests exchange data both ways in plain and SSL mode, refuse a connection through the ACL
 * hook, run accepts on a thread pool, and check that failed binds and connects do not keep file
 * descriptors open. stop closes the server and clears both reactors after each test.
 */
package es.qualefen.utils.comms.tcp.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;

import es.qualefen.TestKeystore;
import es.qualefen.opengate.logging.OGLogger;
import es.qualefen.utils.comms.tcp.jreactor.JReactor;

public class TcpBrokerTest {

	static final OGLogger LOG = OGLogger.getLogger(TcpBrokerTest.class);

	/** A line-less protocol: every read chunk is one message. */
	static class Session extends TcpSession {
		final BlockingQueue<String> received;
		/**
		 * The session shares its broker's queue, so the test reads server and client events
		 * separately.
		 */
		Session(Broker b, long sid) { super(b, sid); received = b.received; }
		protected void handleUpSession() {}
		protected void handleDownSession() { received.add("down"); }
		protected void handleIncomingData(InputStream in) {
			try {
				byte[] buf = new byte[256];
				// A single read of up to 256 bytes makes up one message, which holds because each
				// send here is smaller than that.
				received.add(new String(buf, 0, in.read(buf), "UTF-8"));
			} catch (Exception e) {
				LOG.error(e);
			}
		}
	}

	static class Broker extends TcpBroker {
		final BlockingQueue<String> received = new LinkedBlockingQueue<String>();
		volatile boolean refuse;
		Broker() { super(new JReactor()); }
		public TcpSession newSession(long sid) { return new Session(this, sid); }
		/**
		 * The refuse flag can be changed between connections, because checkAcl reads it for each
		 * new origin.
		 */
		protected boolean checkAcl(String ip, int port) { return !refuse; }
		/**
		 * The thread name is recorded so a test can check which thread handled the accept.
		 */
		protected void sessionEstablished(TcpSession s) { received.add("established on " + Thread.currentThread().getName()); }
		public OGLogger getLogger() { return LOG; }
	}

	private final Broker server = new Broker();
	private final Broker client = new Broker();

	@After
	public void stop() throws Exception {
		server.close();
		server.getReactor().removeAllHandlers();
		client.getReactor().removeAllHandlers();
	}

	private void exchange(boolean ssl) throws Exception {
		server.init("127.0.0.1", 0, ssl);
		TcpSession s = client.connect("127.0.0.1", server.getLocalPort(), ssl, 5000);
		assertTrue(server.received.poll(5, TimeUnit.SECONDS).startsWith("established"));
		s.send("hello".getBytes("UTF-8"), 0, 5);
		assertEquals("hello", server.received.poll(5, TimeUnit.SECONDS));
		// The server's first session is the only one, since a single client is connected.
		TcpSession peer = server.getsessionList().get(0);
		peer.send("back".getBytes("UTF-8"), 0, 4);
		assertEquals("back", client.received.poll(5, TimeUnit.SECONDS));
		// After a disconnect the server must report "down" and the client's session list must be
		// empty.
		assertTrue(client.disconnect(s));
		assertEquals("down", server.received.poll(5, TimeUnit.SECONDS));
		assertTrue(client.getsessionList().isEmpty());
	}

	@Test
	public void serverAndClientExchangeDataAndDisconnect() throws Exception {
		exchange(false);
	}

	@Test
	public void sslExchange() throws Exception {
		// The keystore has to exist before the SSL server is initialised.
		TestKeystore.create("ogserver.keystore");
		exchange(true);
	}

	@Test
	public void aclRefusesTheOriginAndPoolHandlesAccepts() throws Exception {
		server.refuse = true;
		server.initConnectionThreadPool(10, 2);
		server.init("127.0.0.1", 0, false);
		client.connect("127.0.0.1", server.getLocalPort(), false, 5000);
		// A refused origin shows up as "down" on the client and leaves no session on the server.
		assertEquals("down", client.received.poll(5, TimeUnit.SECONDS));
		assertTrue(server.getsessionList().isEmpty());
		server.refuse = false;
		client.connect("127.0.0.1", server.getLocalPort(), false, 5000);
		// With the connection pool set up, accepts run on threads whose names start with
		// "TDmcomacceptor-pool-".
		assertTrue(server.received.poll(5, TimeUnit.SECONDS).startsWith("established on TDmcomacceptor-pool-"));
	}

	@Test
	public void failedBindAndConnectsReleaseTheirSockets() throws Exception {
		server.init("127.0.0.1", 0, false);
		int busy = server.getLocalPort();
		try {
			// Binding a second listener to a port already in use must fail with
			// TcpFrameworkException.
			client.init("127.0.0.1", busy, false);
			fail();
		} catch (TcpFrameworkException expected) {
		}
		client.init("127.0.0.1", 0, false);
		client.close();

		// the local port asked for is taken, so every attempt fails before it connects
		try (ServerSocket taken = new ServerSocket(0, 1, InetAddress.getLocalHost())) {
			// The number of entries in /proc/self/fd is this process's open descriptor count, so
			// the check only works where that folder exists.
			int before = new File("/proc/self/fd").list().length;
			for (int i = 0; i < 20; i++) {
				try {
					client.connect("127.0.0.1", busy, -1, taken.getLocalPort(), false, 5000);
					fail();
				} catch (TcpFrameworkException expected) {
				}
			}
			int after = new File("/proc/self/fd").list().length;
			// Twenty failed connects must add fewer than 10 open descriptors, which shows a socket
			// is released on each failure.
			assertTrue(before + " open files before, " + after + " after", after - before < 10);
		}
	}
}

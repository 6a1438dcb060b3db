/*
 * Tests of the OpenProtocol stack over loopback sockets. The MINA codecs carry a request with
 * every parameter type, and its echoed response, both ways. An OpenProtocolRemote whose platform
 * port is its own server port sends requests to itself. The remote server must detect a connected
 * peer, the sample server and client programs are configured from system properties, and the enums
 * are looked up by name. Network threads hand events to the test through blocking queues polled
 * for up to five seconds, so a missing event gives null and fails the assertion instead of hanging
 * the test.
 */
package es.qualefen.opengate.common.openprotocol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.apache.mina.common.ConnectFuture;
import org.apache.mina.common.IoHandlerAdapter;
import org.apache.mina.common.IoSession;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.transport.socket.nio.SocketAcceptor;
import org.apache.mina.transport.socket.nio.SocketAcceptorConfig;
import org.apache.mina.transport.socket.nio.SocketConnector;
import org.apache.mina.transport.socket.nio.SocketConnectorConfig;
import org.junit.Test;

import es.qualefen.opengate.common.openprotocol.codec.OpenProtocolClientCodecFactory;
import es.qualefen.opengate.common.openprotocol.codec.OpenProtocolServerCodecFactory;
import es.qualefen.opengate.common.openprotocol.communication.message.OpenProtocolMessage;
import es.qualefen.opengate.common.openprotocol.communication.message.parameter.OPByte;
import es.qualefen.opengate.common.openprotocol.communication.message.parameter.OPByteArray;
import es.qualefen.opengate.common.openprotocol.communication.message.parameter.OpenProtocolMessageParameterTypeEnum;
import es.qualefen.opengate.common.openprotocol.communication.request.OpenProtocolRequest;
import es.qualefen.opengate.common.openprotocol.communication.response.OpenProtocolResponse;
import es.qualefen.opengate.common.openprotocol.version.OpenProtocolVersion;
import es.qualefen.opengate.session.openprotocol.OpenProtocolRemote;
import es.qualefen.opengate.session.openprotocol.OpenProtocolRemoteListener;
import es.qualefen.opengate.session.openprotocol.server.OpenProtocolRemoteServer;
import es.qualefen.opengate.session.openprotocol.test.OpenProtocolRemoterClientTest;
import es.qualefen.opengate.session.openprotocol.test.OpenProtocolRemoterServerTest;

public class OpenProtocolTest {

	/**
	 * Fills the header and adds one simple and one array parameter of each type, plus a raw byte
	 * and a byte array. The add methods chain on the message. Values sit at type limits such as
	 * 65535, 250 and 4294967295L.
	 */
	static OpenProtocolMessage everyParameter(OpenProtocolMessage m) {
		m.getHeader().setEndPoint("device");
		m.getHeader().setOperationName("OP");
		m.getHeader().setOperationType((short) 200);
		m.getHeader().setMessageIdentifier(4000000000L);
		m.getHeader().setTimesStamp(1700000000L);
		m.getHeader().setNotificationType((short) 4);
		m.addBooleanParameter(true).addBooleanArrayParameter(new boolean[] { false, true });
		m.addCharParameter((byte) 'c').addCharArrayParameter("ab".getBytes());
		m.addUnsignedCharParameter((short) 250).addUnsignedCharArrayParameter(new short[] { 0, 255 });
		m.addShortParameter((short) -7).addShortArrayParameter(new short[] { 1, 2 });
		m.addUnsignedShortParameter(65535).addUnsignedShortArrayParameter(new int[] { 3, 4 });
		m.addIntegerParameter(-1).addIntegerArrayParameter(new int[] { 5 });
		m.addUnsignedIntegerParameter(4294967295L).addUnsignedIntegerArrayParameter(new long[] { 6, 7 });
		m.addFloatParameter(1.5f).addFloatArrayParameter(new float[] { 2.5f });
		m.addDoubleParameter(3.5).addDoubleArrayParameter(new double[] { 4.5 });
		m.addStringParameter("s").addStringArrayParameter(new String[] { "x", "y" });
		m.addParameter(new OPByte((byte) -2)).addParameter(new OPByteArray(new byte[] { 9, -9 }));
		return m;
	}

	static int freePort() throws Exception {
		// Binding port 0 makes the OS pick a free port. The socket closes on leaving the block and
		// only the number is kept for the test to bind.
		try (ServerSocket s = new ServerSocket(0)) {
			return s.getLocalPort();
		}
	}

	@Test
	public void codecCarriesEveryParameterTypeBothWays() throws Exception {
		// One queue collects what both ends receive: first the request decoded by the server, then
		// the response decoded by the client.
		final BlockingQueue<Object> received = new LinkedBlockingQueue<Object>();
		int port = freePort();
		SocketAcceptor acceptor = new SocketAcceptor();
		SocketAcceptorConfig acceptorConfig = new SocketAcceptorConfig();
		// The acceptor uses the server codec factory and the connector uses the client codec
		// factory, so the server decodes requests and the client decodes responses.
		acceptorConfig.getFilterChain().addLast("codec", new ProtocolCodecFilter(new OpenProtocolServerCodecFactory()));
		acceptor.bind(new InetSocketAddress("127.0.0.1", port), new IoHandlerAdapter() {
			// The server queues the request and answers with method 2 and result 100, echoing the
			// same messages so the client can compare them with what it sent.
			public void messageReceived(IoSession session, Object message) {
				received.add(message);
				OpenProtocolResponse response = new OpenProtocolResponse();
				response.getResponseHeader().setMethod((short) 2);
				response.getResponseHeader().setResultCode(100);
				response.addMessages(((OpenProtocolRequest) message).getMessages());
				session.write(response);
			}
		}, acceptorConfig);
		SocketConnectorConfig connectorConfig = new SocketConnectorConfig();
		connectorConfig.getFilterChain().addLast("codec", new ProtocolCodecFilter(new OpenProtocolClientCodecFactory()));
		ConnectFuture future = new SocketConnector().connect(new InetSocketAddress("127.0.0.1", port), new IoHandlerAdapter() {
			public void messageReceived(IoSession session, Object message) {
				received.add(message);
			}
		}, connectorConfig);
		// join blocks until the connection attempt ends, so getSession below has a session to
		// write to.
		future.join();
		try {
			OpenProtocolRequest request = new OpenProtocolRequest();
			request.getRequestHeader().setMethod((short) 1);
			request.getRequestHeader().setVersion((short) 200);
			request.getRequestHeader().setRole(0x1000);
			request.getRequestHeader().setLogin("user");
			request.getRequestHeader().setPassword("pwd");
			request.getRequestHeader().setChannelName("chan");
			request.getRequestHeader().setOrganization("org");
			everyParameter(request.createAndAddMessage());
			future.getSession().write(request);

			// The cast holds only if the server codec decoded a request. Comparing the first
			// message's string form checks every parameter.
			OpenProtocolRequest decoded = (OpenProtocolRequest) received.poll(5, TimeUnit.SECONDS);
			assertEquals(200, decoded.getRequestHeader().getVersion());
			assertEquals("user", decoded.getRequestHeader().getLogin());
			assertEquals(request.getMessages().get(0).toString(), decoded.getMessages().get(0).toString());
			OpenProtocolResponse response = (OpenProtocolResponse) received.poll(5, TimeUnit.SECONDS);
			assertEquals(100, response.getResponseHeader().getResultCode());
			assertEquals(request.getMessages().get(0).toString(), response.getMessages().get(0).toString());
		} finally {
			// Closing the session and unbinding the acceptor runs even when an assertion fails, so
			// the port and threads are released.
			future.getSession().close().join();
			acceptor.unbindAll();
		}
	}

	/**
	 * Turns listener callbacks into queued strings. Requests give method and message count, acks
	 * give message count, and client start and stop are ignored.
	 */
	static class Recorder implements OpenProtocolRemoteListener {
		final BlockingQueue<String> events = new LinkedBlockingQueue<String>();
		String next() throws InterruptedException {
			return events.poll(5, TimeUnit.SECONDS);
		}
		public void onRequest(OpenProtocolRemote r, OpenProtocolRequest request) {
			events.add("request " + request.getRequestHeader().getMethod() + " " + request.getMessages().size());
		}
		public void onAckResponse(OpenProtocolRemote r, OpenProtocolResponse response) {
			events.add("ack " + response.getMessages().size());
		}
		public void onClientStarted(OpenProtocolRemote r) {}
		public void onClientStopped(OpenProtocolRemote r) {}
		public void onServerStarted(OpenProtocolRemote r) { events.add("server started"); }
		public void onServerStopped(OpenProtocolRemote r) { events.add("server stopped"); }
	}

	@Test
	public void remoteSendsRequestsAndGetsAcks() throws Exception {
		// Local and platform share one port, so every request the remote sends arrives at its own
		// server and reaches the recorder.
		int port = freePort();
		OpenProtocolRemote remote = new OpenProtocolRemote();
		remote.setLocalAddress("127.0.0.1");
		remote.setLocalPort(port);
		remote.setPlatformAddress("127.0.0.1");
		remote.setPlatformPort(port);
		remote.setUser("user");
		Recorder recorder = new Recorder();
		remote.addListener(recorder);
		remote.startServer();
		assertEquals("server started", recorder.next());
		try {
			OpenProtocolRequest request = remote.createRequest();
			everyParameter(request.createAndAddMessage());
			remote.sendRequest(request);
			// the message asks for a destination notification, which the ack carries
			assertEquals("request 1 1", nextOf(recorder, "request"));
			assertEquals("ack 1", nextOf(recorder, "ack"));
			// Enabling and disabling backward requests are each expected to send a request with no
			// messages, arriving as methods 5 and 7.
			remote.enableBackwardRequest();
			assertEquals("request 5 0", nextOf(recorder, "request"));
			remote.disableBackwardRequest();
			assertEquals("request 7 0", nextOf(recorder, "request"));
			// receiveRequest with a fresh empty request is expected to arrive as method 3 with no
			// messages.
			remote.receiveRequest(remote.createRequest(), 10);
			assertEquals("request 3 0", nextOf(recorder, "request"));
		} finally {
			remote.stopServer();
		}
		// The stop event is read after the finally block, so it is checked only when the body
		// passed.
		assertEquals("server stopped", nextOf(recorder, "server"));
	}

	@Test
	public void serverTellsWhetherAPeerIsConnected() throws Exception {
		OpenProtocolRemote remote = new OpenProtocolRemote();
		remote.setLocalAddress("127.0.0.1");
		remote.setLocalPort(freePort());
		OpenProtocolRemoteServer server = new OpenProtocolRemoteServer(remote);
		// Before start no peer can be connected, so isConnected must be false.
		assertFalse(server.isConnected());
		server.start();
		try (Socket peer = new Socket("127.0.0.1", remote.getLocalPort())) {
			// Connection is noticed asynchronously, so this polls up to 100 times at 20 ms, about
			// two seconds, before asserting.
			for (int i = 0; i < 100 && !server.isConnected(); i++) Thread.sleep(20);
			assertTrue(server.isConnected());
		} finally {
			server.stop();
		}
	}

	/** The next event of one kind; acks and requests of one exchange may come in either order. */
	private static String nextOf(Recorder r, String kind) throws InterruptedException {
		// Skips events of other kinds by putting them back at the queue tail, where a later call
		// can take them. Returns null once a five-second poll gets nothing.
		for (String e = r.next(); e != null; e = r.next()) {
			if (e.startsWith(kind))
				return e;
			r.events.add(e);
		}
		return null;
	}

	/**
	 * Queues the operation name of the first message of each request. stop shuts down the server
	 * of the inherited remote.
	 */
	static class Server extends OpenProtocolRemoterServerTest {
		final BlockingQueue<String> requests = new LinkedBlockingQueue<String>();
		public void onRequest(OpenProtocolRemote r, OpenProtocolRequest request) { requests.add(request.getMessages().get(0).getHeader().getOperationName()); }
		void stop() { m_remote.stopServer(); }
	}

	/**
	 * Queues a marker for each ack. stop shuts down the server of the inherited remote.
	 */
	static class Client extends OpenProtocolRemoterClientTest {
		final BlockingQueue<String> acks = new LinkedBlockingQueue<String>();
		public void onAckResponse(OpenProtocolRemote r, OpenProtocolResponse response) { acks.add("ack"); }
		void stop() { m_remote.stopServer(); }
	}

	@Test
	public void serverAndClientProgramsOnAddressesFromSettings() throws Exception {
		int serverPort = freePort();
		// The programs take addresses and ports from these properties. The server's local port
		// equals the platform port, so the client started later sends to this server.
		System.setProperty("openprotocol.platform.address", "127.0.0.1");
		System.setProperty("openprotocol.local.address", "127.0.0.1");
		System.setProperty("openprotocol.platform.port", String.valueOf(serverPort));
		System.setProperty("openprotocol.local.port", String.valueOf(serverPort));
		Server server = new Server();
		server.setup();
		server.run();
		// The local port is changed between the two setups so the client gets its own free port
		// and does not clash with the server.
		System.setProperty("openprotocol.local.port", String.valueOf(freePort()));
		Client client = new Client();
		try {
			client.setup();
			client.run();
			// The client program is expected to send a message named TEST_OPERATION_NAME, and then
			// to receive an ack for it.
			assertEquals("TEST_OPERATION_NAME", server.requests.poll(5, TimeUnit.SECONDS));
			assertEquals("ack", client.acks.poll(5, TimeUnit.SECONDS));
		} finally {
			client.stop();
			server.stop();
		}
	}

	@Test
	public void lookups() {
		// getEnum matches names exactly, so the lowercase name gives null. BYTE's numeric value
		// must be 22.
		assertEquals(OpenProtocolVersion.V_1_0_0, OpenProtocolVersion.getEnum("1"));
		assertEquals(OpenProtocolMessageParameterTypeEnum.UNSIGNED_SHORT, OpenProtocolMessageParameterTypeEnum.getEnum("UNSIGNED_SHORT"));
		assertNull(OpenProtocolMessageParameterTypeEnum.getEnum("unsigned_short"));
		assertEquals(22, OpenProtocolMessageParameterTypeEnum.BYTE.getValue());
	}
}

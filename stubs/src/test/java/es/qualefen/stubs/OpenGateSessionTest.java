package es.qualefen.stubs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.net.ServerSocket;
import java.util.Date;
import java.util.Properties;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import es.qualefen.opengate.common.ogmessage.OGMessage;
import es.qualefen.opengate.session.OpenGateProperties;
import es.qualefen.opengate.session.OpenGateRemoteException;
import es.qualefen.opengate.session.OpenGateSession;
import es.qualefen.opengate.session.OpenGateSessionConnListener;
import es.qualefen.opengate.session.OpenGateSessionException;
import es.qualefen.utils.asbuffer.ASBuffer;
import es.qualefen.utils.comms.tcp.cbroker.CBroker;
import es.qualefen.utils.comms.tcp.jreactor.JReactor;
import es.qualefen.utils.comms.tcp.mcom.MComException;

public class OpenGateSessionTest {

	static MessagingPlatformStub platform;
	static int port;

	OpenGateSession app;
	OpenGateSession device;
	final Recorder appListener = new Recorder("app");
	final Recorder deviceListener = new Recorder("device");

	@BeforeClass
	public static void startPlatform() throws Exception {
		Properties users = new Properties();
		users.setProperty("app", "app");
		users.setProperty("device", "device");
		platform = new MessagingPlatformStub(users);
		platform.init("127.0.0.1", 0, false);
		port = platform.getLocalPort();
	}

	@AfterClass
	public static void stopPlatform() throws Exception {
		platform.close();
	}

	public static OpenGateSession login(String login, Recorder listener) throws Exception {
		OpenGateSession s = new OpenGateSession();
		s.setListener(listener);
		s.connect("127.0.0.1", port, login, login, "channel", "organization", 5000, false);
		assertEquals(login + " up", listener.next());
		return s;
	}

	static int freePort() throws Exception {
		try (ServerSocket s = new ServerSocket(0)) {
			return s.getLocalPort();
		}
	}

	static OGMessage message(String operation, String value) {
		OGMessage m = new OGMessage();
		m.setOperationName(operation);
		m.addString(value);
		return m;
	}

	@Before
	public void connect() throws Exception {
		app = login("app", appListener);
		device = login("device", deviceListener);
		device.setFileTransferListener(deviceListener);
	}

	@After
	public void disconnect() {
		app.cancelPing();
		app.disconnect();
		device.disconnect();
	}

	@Test
	public void loginBySettersAndPropertiesAndRefusals() throws Exception {
		assertTrue(app.isConnected());
		OpenGateSession other = new OpenGateSession();
		other.setIpAddress("127.0.0.1");
		other.setPort(port);
		other.setUserId("device");
		other.setPassword("device");
		other.setChannelId("channel");
		other.setOrganization("organization");
		other.connect();
		assertTrue(other.isConnected());
		other.disconnect();
		assertFalse(other.isConnected());

		Properties properties = new OpenGateProperties();
		properties.setProperty(OpenGateProperties.PORT_KEY, String.valueOf(port));
		other.connect(properties);
		assertTrue(other.isConnected());
		other.disconnect();

		assertRefused("stranger", "x", 124);
		assertRefused("app", "wrong", 125);
	}

	private static void assertRefused(String login, String password, int code) {
		try {
			new OpenGateSession().connect("127.0.0.1", port, login, password, "c", "o", 5000, false);
			fail();
		} catch (OpenGateSessionException e) {
			assertEquals(code, ((MComException) e.getCause()).getErrorCode());
		}
	}

	@Test
	public void sendCommandAndItsErrors() throws Exception {
		OGMessage reply = app.sendCommand(message("echo", "hi"), "device");
		assertEquals("device command echo", deviceListener.next());
		assertEquals("echo hi", reply.getDataUnitAt(0).getStringValue());
		try {
			app.sendCommand(message("remote", "x"), "device");
			fail();
		} catch (OpenGateRemoteException e) {
			assertEquals("refused", e.getogMessage().getDataUnitAt(0).getStringValue());
		}
		assertCode(109, message("echo", "x"), "nobody");
		assertCode(107, message("echo", "x"), null);
		device.disconnect();
		try {
			device.sendCommand(message("echo", "x"), "app");
			fail();
		} catch (OpenGateSessionException e) {
			assertEquals(106, e.getErrorCode());
		}
	}

	private void assertCode(int code, OGMessage m, String destination) throws Exception {
		try {
			app.sendCommand(m, destination);
			fail();
		} catch (OpenGateSessionException e) {
			assertEquals(code, e.getErrorCode());
		}
	}

	@Test
	public void asyncCommandRepliesReachTheRightListener() throws Exception {
		Recorder given = new Recorder("given");
		app.sendAsyncCommand(message("echo", "a"), "device", 5000, given);
		assertEquals("given response 100 echo", given.next());
		Recorder perOperation = new Recorder("operation");
		app.setOperationListener("echo", perOperation);
		app.sendAsyncCommand(message("echo", "b"), "device");
		assertEquals("operation response 100 echo", perOperation.next());
		app.sendAsyncCommand(message("other", "c"), "device");
		assertEquals("app response 100 other", appListener.next());
		app.sendAsyncCommand(message("silent", "d"), "device", 300, given);
		assertEquals("given response 102 silent", given.next());
	}

	@Test
	public void eventsAndDestinationArrivedNotifications() throws Exception {
		OGMessage event = message("alarm", "x");
		event.getHeader().setNotificationLevel((byte) 4);
		long id = app.sendEvent(event, "device");
		assertEquals("device event alarm", deviceListener.next());
		assertEquals("app notification 4 100 device", appListener.next());
		assertTrue(id > 0);
		OGMessage manual = message("manual", "x");
		manual.getHeader().setNotificationLevel((byte) 4);
		app.sendEvent(manual, "device");
		assertEquals("device event manual", deviceListener.next());
		assertEquals("app notification 4 150 device", appListener.next());
		assertEquals("app notification 4 100 device", appListener.next());
	}

	@Test
	public void pingNowAndScheduled() throws Exception {
		assertTrue(app.pingToPlatform() >= 0);
		Recorder pings = new Recorder("ping");
		app.schedulePing(2000, 100, pings);
		assertEquals("ping response 100 OG_ADM_PING", pings.next());
		app.cancelPing();
	}

	@Test
	public void remoteTime() throws Exception {
		long skew = Math.abs(app.getRemoteOGTime().getTime() - new Date().getTime());
		assertTrue("skew " + skew, skew < 3000);
		Recorder time = new Recorder("time");
		app.getAsyncRemoteOGTime(time);
		assertEquals("time response 100 OG_TIME_SYNC", time.next());
	}

	@Test
	public void receivingSideGetsControlEventsFileTransfersAndAnswersLater() throws Exception {
		ASBuffer body = new ASBuffer();
		OGMessage control = message("", "x");
		control.toBuffer(body, 0);
		platform.getClient("device").sendControlEvent("OG_CTRL", body);
		assertEquals("device control event OG_CTRL", deviceListener.next());
		control.getHeader().setTransport(64);
		body = new ASBuffer();
		control.toBuffer(body, 0);
		platform.getClient("device").sendControlEvent("OG_FILE", body);
		assertEquals("device file transfer OG_FILE", deviceListener.next());

		OGMessage later = message("later", "x");
		later.getHeader().setNotificationLevel((byte) 4);
		assertEquals("later reply", app.sendCommand(later, "device").getDataUnitAt(0).getStringValue());
		assertEquals("device command later", deviceListener.next());
		assertEquals("app notification 4 100 device", appListener.next());
	}

	// peer to peer: each session listens and connects to the other's port
	@Test
	public void serversOfTwoSessionsTalkDirectly() throws Exception {
		Recorder aListener = new Recorder("a");
		Recorder bListener = new Recorder("b");
		final Recorder connections = new Recorder("conn");
		OpenGateSession a = new OpenGateSession();
		OpenGateSession b = new OpenGateSession();
		a.setListener(aListener);
		b.setListener(bListener);
		b.setConnListener(new OpenGateSessionConnListener() {
			public void newConnection(OpenGateSession s) {
				connections.handleUpConnection(s);
			}
		});
		int aPort = freePort();
		int bPort = freePort();
		a.initServer("127.0.0.1", aPort);
		b.initServer("127.0.0.1", bPort);
		assertTrue(a.isServerUp());
		// login data that cannot be read is refused, not taken for a good login
		try {
			new CBroker(new JReactor()).connect("127.0.0.1", aPort, false, new ASBuffer());
			fail();
		} catch (MComException e) {
			assertEquals(121, e.getErrorCode());
		}
		a.connect("127.0.0.1", bPort, "a", "a", "c", "o", "b", 5000, false);
		assertEquals("conn up", connections.next());
		b.connect("127.0.0.1", aPort, "b", "b", "c", "o", "a", 5000, false);
		a.enableOutOfsessionResponses(true);
		assertEquals("echo p2p", a.sendCommand(message("echo", "p2p")).getDataUnitAt(0).getStringValue());
		a.stopServer();
		b.stopServer();
		assertFalse(a.isServerUp());
		a.disconnect();
		b.disconnect();
	}
}

package es.qualefen.stubs.mapped;

import static org.junit.Assert.assertEquals;

import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import es.qualefen.opengate.common.ogmessage.OGMessage;
import es.qualefen.opengate.session.OpenGateSession;
import es.qualefen.opengate.session.mapped.OGMappedSession;
import es.qualefen.opengate.session.mapped.serializable.*;
import es.qualefen.opengate.session.sms.OGSms;
import es.qualefen.opengate.session.sms.OGSmsReceiver;
import es.qualefen.opengate.session.sms.OGSmsResponse;
import es.qualefen.opengate.session.sms.SmsMessageMapping;
import es.qualefen.stubs.OpenGateSessionTest;
import es.qualefen.stubs.Recorder;

public class MappedSessionTest {

	OpenGateSession app;
	OpenGateSession gateway;
	final Recorder appListener = new Recorder("app");
	final Recorder gatewayListener = new Recorder("device");

	@BeforeClass
	public static void startPlatform() throws Exception {
		OpenGateSessionTest.startPlatform();
	}

	@AfterClass
	public static void stopPlatform() throws Exception {
		OpenGateSessionTest.stopPlatform();
	}

	@Before
	public void connect() throws Exception {
		SmsHandlers.seen.clear();
		app = OpenGateSessionTest.login("app", appListener);
		gateway = OpenGateSessionTest.login("device", gatewayListener);
	}

	@After
	public void disconnect() {
		app.disconnect();
		gateway.disconnect();
	}

	@Test
	public void mappedCommandsEventsAndResponses() throws Exception {
		WrapperHandler handler = new WrapperHandler();
		new OGMappedSession(gateway, new WrapperMap()).addMappedHandler(handler);
		OGMappedSession client = new OGMappedSession(app, new WrapperMap());
		WrapperHandler responses = new WrapperHandler();
		client.addMappedHandler(responses);

		OGInteger i = new OGInteger();
		i.setOgInteger(-123456);
		assertEquals(-123456, ((OGInteger) client.sendCommand(i, "ECHO_OGInteger", "device")).getOgInteger());
		client.sendAsyncCommand(i, "ECHO_OGInteger", "device");
		assertEquals("response 100 -123456", responses.seen.poll(5, TimeUnit.SECONDS));

		OGString s = new OGString();
		s.setOgString("hello");
		client.sendEvent(s, "NOTICE", "device");
		assertEquals("notice hello", handler.seen.poll(5, TimeUnit.SECONDS));
		client.sendEvent(s, "UNHANDLED", "device");
		assertEquals("device event UNHANDLED", gatewayListener.next());
	}

	@Test
	public void commandWithoutItsHandlerIsAnsweredByTheSessionListener() throws Exception {
		new OGMappedSession(gateway, new WrapperMap());
		OGMessage command = new OGMessage();
		command.setOperationName("ECHO_OGString");
		command.addString("unmapped");
		assertEquals("echo unmapped", app.sendCommand(command, "device").getDataUnitAt(0).getStringValue());
	}

	@Test
	public void everyWrapperKeepsItsValue() throws Exception {
		new OGMappedSession(gateway, new WrapperMap()).addMappedHandler(new WrapperHandler());
		OGMappedSession client = new OGMappedSession(app, new WrapperMap());
		OGBoolean b = new OGBoolean();
		b.setOgBoolean(true);
		assertEquals(true, ((OGBoolean) echo(client, b)).getOgBoolean());
		OGChar c = new OGChar();
		c.setOgChar((byte) 'q');
		assertEquals('q', ((OGChar) echo(client, c)).getOgChar());
		OGDouble d = new OGDouble();
		d.setOgDouble(2.75);
		assertEquals(2.75, ((OGDouble) echo(client, d)).getOgDouble(), 0);
		OGFloat f = new OGFloat();
		f.setOgFloat(-1.25f);
		assertEquals(-1.25f, ((OGFloat) echo(client, f)).getOgFloat(), 0);
		OGShort sh = new OGShort();
		sh.setOgShort((short) -300);
		assertEquals(-300, ((OGShort) echo(client, sh)).getOgShort());
		OGString s = new OGString();
		s.setOgString("text");
		assertEquals("text", ((OGString) echo(client, s)).getOgString());
		OGUnsignedChar uc = new OGUnsignedChar();
		uc.setOgUnsignedChar((byte) 200);
		assertEquals((byte) 200, ((OGUnsignedChar) echo(client, uc)).getOgUnsignedChar());
		OGUnsignedInteger ui = new OGUnsignedInteger();
		ui.setOgUnsignedInteger(4000000000L);
		assertEquals(4000000000L, ((OGUnsignedInteger) echo(client, ui)).getOgUnsignedInteger());
		OGUnsignedShort us = new OGUnsignedShort();
		us.setOgUnsignedShort((short) 30000);
		assertEquals(30000, ((OGUnsignedShort) echo(client, us)).getOgUnsignedShort());
		assertEquals(OGVoid.class, echo(client, new OGVoid()).getClass());
	}

	private static OGSerializable echo(OGMappedSession client, OGSerializable value) throws Exception {
		return client.sendCommand(value, "ECHO_" + value.getClass().getSimpleName(), "device");
	}

	static OGSms sms(String text) {
		OGSms sms = new OGSms();
		sms.setText(text);
		sms.setFromTelephone("600000001");
		sms.setAdapterTelephone("600000000");
		sms.setTelephoneList(new String[] { "600000002", "600000003" });
		sms.setUserList(new String[] { "ana" });
		return sms;
	}

	@Test
	public void smsCommandEventAndIncomingSms() throws Exception {
		OGMappedSession gatewayMapped = new OGMappedSession(gateway, new SmsMessageMapping());
		gatewayMapped.addMappedHandler(new SmsHandlers.Gateway());
		OGMappedSession appMapped = new OGMappedSession(app, new SmsMessageMapping());
		appMapped.addMappedHandler(new SmsHandlers.Application());

		OGSmsResponse response = (OGSmsResponse) appMapped.sendCommand(sms("hi"), "OG_SMS_CMD", "device");
		assertEquals(100, response.getCode());
		assertEquals("Message sent!", response.getDescripton());
		assertEquals("command hi from 600000001 via 600000000 to [600000002, 600000003] users [ana]", SmsHandlers.seen.poll(5, TimeUnit.SECONDS));
		appMapped.sendEvent(sms("bye"), "OG_SMS_EVT", "device");
		assertEquals("event bye from 600000001 via 600000000 to [600000002, 600000003] users [ana]", SmsHandlers.seen.poll(5, TimeUnit.SECONDS));
		new OGSmsReceiver(gatewayMapped).handleSms(sms("incoming"), "app");
		assertEquals("in incoming from 600000001 via 600000000 to [600000002, 600000003] users [ana]", SmsHandlers.seen.poll(5, TimeUnit.SECONDS));
	}
}

/*
 * Round-trip tests for OGMessage. A message holding every data type is written in each buffer
 * layout, read back into a new message, and its data units are compared by their string forms.
 * Further tests cover cloning, the default serializer, the deprecated char builders, and the
 * constant helpers with the error-code texts. Each layout test checks the header fields that the
 * layout is expected to keep.
 */
package es.qualefen.opengate.common.ogmessage;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import es.qualefen.opengate.common.OGConstants;
import es.qualefen.opengate.common.ogmessage.serializer.DefaultOGMessageSerializer;
import es.qualefen.utils.asbuffer.ASBuffer;
import es.qualefen.utils.errors.CErrorConstants;

public class OGMessageTest {

	/** A message holding every data type, simple and array. */
	static OGMessage everyType() {
		OGMessage m = new OGMessage();
		// The header values are all different, so a test can tell which field a layout keeps. The
		// micro layout is checked for error code, operation name and transaction id. The TTL is
		// checked only for micro version 2 and the minimal layout.
		m.getHeader().setIdentifier("device-1");
		m.getHeader().setTransport(OGConstants.TRANSPORT_TCP);
		m.getHeader().setNotificationLevel((byte) 4);
		m.getHeader().setMessageTTL(60);
		m.getHeader().setOperationName("OP");
		m.getHeader().setOperationType(123);
		m.getHeader().setTransactionId(77);
		m.getHeader().setErrorCode(130);
		// Twenty units follow, one simple and one array for each of ten types, which is the count
		// normalLayoutRoundTrip checks. Values sit at type limits, such as 65535 and 4294967295L,
		// and unsigned chars of 200 and 255 are passed as bytes.
		m.addBoolean(true);
		m.addBooleanArray(new boolean[] { true, false });
		m.addChar((byte) 'x');
		m.addCharArray("ab".getBytes());
		m.addUChar((byte) 200);
		m.addUCharArray(new byte[] { (byte) 255, 1 });
		m.addShort((short) -3);
		m.addShortArray(new short[] { 1, -2 });
		m.addUShort(new UnsignedShort(65000));
		m.addUShortArray(new UnsignedShort[] { new UnsignedShort(1), new UnsignedShort(65535) });
		m.addInt(-40000);
		m.addIntArray(new int[] { 5, 6 });
		m.addUInt(new UnsignedInteger(4000000000L));
		m.addUIntArray(new UnsignedInteger[] { new UnsignedInteger(1), new UnsignedInteger(4294967295L) });
		m.addFloat(1.5f);
		m.addFloatArray(new float[] { 2.5f });
		m.addDouble(3.25);
		m.addDoubleArray(new double[] { 4.5, -1 });
		m.addString("text");
		m.addStringArray(new String[] { "a", "bc" });
		return m;
	}

	@Test
	public void normalLayoutRoundTrip() throws Exception {
		OGMessage m = everyType();
		ASBuffer b = new ASBuffer();
		m.toBuffer(b, OGConstants.ROLE_CLIENT);
		OGMessage back = new OGMessage();
		back.fromBuffer(new ASBuffer(b.getBytes(), b.getSize()), OGConstants.ROLE_CLIENT);
		// Units are compared through toString, so each unit's type and value must print the same
		// after the round trip.
		assertEquals(m.getData().toString(), back.getData().toString());
		assertEquals("device-1", back.getHeader().getIdentifier());
		assertEquals(60, back.getHeader().getMessageTTL());
		// The timestamps are compared in whole seconds, so the check passes even if the
		// milliseconds are lost. For example, 1234 ms and 1999 ms both divide down to 1.
		assertEquals(m.getHeader().getTimeStamp().getTime() / 1000, back.getHeader().getTimeStamp().getTime() / 1000);
		assertEquals(20, back.getData().size());
	}

	@Test
	public void microLayoutBothVersions() throws Exception {
		// Both micro versions, 1 and 2, are written. fromMicroBuffer must return the version it
		// found in the data.
		for (byte version = 1; version <= 2; version++) {
			OGMessage m = everyType();
			ASBuffer b = new ASBuffer();
			m.toMicroBuffer(b, version);
			OGMessage back = new OGMessage();
			assertEquals(version, back.fromMicroBuffer(new ASBuffer(b.getBytes(), b.getSize())));
			assertEquals(m.getData().toString(), back.getData().toString());
			assertEquals(130, back.getHeader().getErrorCode());
			assertEquals("OP", back.getHeader().getOperationName());
			assertEquals(77, back.getHeader().getTransactionId());
			// Version 1 is expected to lose the TTL and read it back as 0. Version 2 must return
			// 60.
			assertEquals(version == 2 ? 60 : 0, back.getHeader().getMessageTTL());
		}
	}

	@Test
	public void minimalNormalAnd310AndLegacyLayouts() throws Exception {
		OGMessage m = everyType();
		ASBuffer b = new ASBuffer();
		m.toMinimalBuffer(b);
		OGMessage back = new OGMessage();
		back.fromMinimalBuffer(new ASBuffer(b.getBytes(), b.getSize()));
		assertEquals(m.getData().toString(), back.getData().toString());
		assertEquals(60, back.getHeader().getMessageTTL());

		b = new ASBuffer();
		m.toNormalBuffer(b);
		back = new OGMessage();
		back.fromNormalBuffer(new ASBuffer(b.getBytes(), b.getSize()));
		assertEquals(m.getData().toString(), back.getData().toString());

		// The 310 and legacy layouts both take a role value, and each is tried with 4096 and with
		// 8192.
		for (int role : new int[] { 4096, 8192 }) {
			b = new ASBuffer();
			m.to310Buffer(b, role);
			back = new OGMessage();
			back.from310Buffer(new ASBuffer(b.getBytes(), b.getSize()), role);
			assertEquals(m.getData().toString(), back.getData().toString());
			b = new ASBuffer();
			m.toLegacyBuffer(b, role);
			back = new OGMessage();
			back.fromLegacyBuffer(new ASBuffer(b.getBytes(), b.getSize()), role);
			assertEquals(m.getData().toString(), back.getData().toString());
		}
	}

	@Test
	@SuppressWarnings("deprecation")
	public void deprecatedCharBuildersRoundTrip() throws Exception {
		OGMessage m = new OGMessage();
		// These are the deprecated char overloads of addData. The single char must come back as
		// getCharValue, and the char array must come back as its bytes.
		m.addData('x');
		m.addData(new char[] { 'a', 'b' });
		ASBuffer b = new ASBuffer();
		m.toBuffer(b, OGConstants.ROLE_CLIENT);
		OGMessage back = new OGMessage();
		back.fromBuffer(new ASBuffer(b.getBytes(), b.getSize()), OGConstants.ROLE_CLIENT);
		assertEquals('x', back.getData().get(0).getCharValue());
		assertArrayEquals("ab".getBytes(), back.getData().get(1).getArrayCharValue());
	}

	@Test
	public void cloneCopiesHeaderAndUnits() {
		OGMessage m = everyType();
		// clone must give an equal string form, header included, and keep error code 130.
		OGMessage copy = (OGMessage) m.clone();
		assertEquals(m.toString(), copy.toString());
		assertEquals(130, copy.getHeader().getErrorCode());
	}

	@Test
	public void serializerRoundTrip() throws Exception {
		OGMessage m = everyType();
		DefaultOGMessageSerializer serializer = new DefaultOGMessageSerializer();
		ASBuffer b = serializer.serialize(m);
		OGMessage back = serializer.deserialize(new ASBuffer(b.getBytes(), b.getSize()));
		assertEquals(m.getData().toString(), back.getData().toString());
		assertEquals("device-1", back.getHeader().getIdentifier());
	}

	@Test
	public void constantsHelpersAndErrorTexts() {
		// Transport and role flags are ORed into one int. The helpers must test for each part and
		// extract it back alone.
		int type = OGConstants.TRANSPORT_SMS | OGConstants.ROLE_APPLICATION;
		assertTrue(OGConstants.isTransportType(type, OGConstants.TRANSPORT_SMS));
		assertTrue(OGConstants.isRoleType(type, OGConstants.ROLE_APPLICATION));
		assertEquals(OGConstants.ROLE_APPLICATION, OGConstants.getRole(type));
		assertEquals(OGConstants.TRANSPORT_SMS, OGConstants.getTransport(type));
		// 1001 maps to a size message, while 1002 and 1500 map to their constant names.
		assertEquals("Message size is longer than 140 bytes (160 characters)", CErrorConstants.errorCodeToString(1001));
		assertEquals("ERR_SVR_OPERATION", CErrorConstants.errorCodeToString(1002));
		assertEquals("ERR_USER_EXCEPTION", CErrorConstants.errorCodeToString(1500));
	}
}

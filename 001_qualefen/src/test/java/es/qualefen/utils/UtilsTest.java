/*
 * Exercises the shared utility classes, one test per area. The areas are the ASBuffer typed
 * message format and its framing over streams, XDR encoding, the timing helpers Chrono, Timeout
 * and ThroughputCalculator, the text layout of PrettyPrinter, the numeric-to-text lookups for
 * error and method codes, and the folders OpenGateResourceFinder searches. Each test writes values
 * and reads them back in the same order, since both buffer formats are read sequentially.
 */
package es.qualefen.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Date;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import es.qualefen.opengate.common.openprotocol.OpenProtocolConstants;
import es.qualefen.opengate.platform.OpenGateResourceFinder;
import es.qualefen.utils.asbuffer.ASBuffer;
import es.qualefen.utils.asbuffer.ASBufferException;
import es.qualefen.utils.errors.CErrorConstants;
import es.qualefen.utils.errors.NotificationErrorConstants;
import es.qualefen.utils.jxdr.XDRError;
import es.qualefen.utils.jxdr.XDRStream;
import es.qualefen.utils.text.PrettyPrinter;
import es.qualefen.utils.time.Chrono;
import es.qualefen.utils.time.Timeout;
import es.qualefen.utils.time.throughput.ThroughputCalculator;
import es.qualefen.utils.time.throughput.ThroughputListener;

public class UtilsTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Every append and put call is matched by an extract or get call in the same position below,
	 * so the read-back only passes if each type keeps its encoding and its tag.
	 */
	@Test
	public void asBufferEveryTypeAndFraming() throws Exception {
		Date date = new Date(1700000000000L);
		ASBuffer b = new ASBuffer();
		b.appendInt(-7);
		b.appendByte((byte) 9);
		b.appendUInt(4000000000L);
		b.appendShort((short) -2);
		b.appendUShort(65000);
		b.appendFloat(1.5f);
		b.appendDouble(-2.25);
		b.appendChar((byte) 'c');
		b.appendUChar((byte) 250);
		b.appendString("texto");
		b.appendVoid();
		b.appendBoolean(true);
		b.appendDate(date);
		b.putIntArray(new int[] { 1, -1 }, 2);
		b.putByteArray(new byte[] { 3 }, 1);
		b.putUIntArray(new long[] { 4000000000L }, 1);
		b.putCharArray("ab".getBytes(), 2);
		b.putUCharArray(new byte[] { (byte) 255 }, 1);
		b.putShortArray(new short[] { -3 }, 1);
		b.putUShortArray(new int[] { 65535 }, 1);
		b.putBoolArray(new boolean[] { true, false }, 2);
		b.putDoubleArray(new double[] { 0.5 }, 1);
		b.putFloatArray(new float[] { 0.25f }, 1);
		b.putStringArray(new String[] { "x", "yz" }, 2);
		b.putDateArray(new Date[] { date }, 1);
		assertTrue(b.toString().length() > 0);

		// writeMessage frames the buffer onto a stream and readMessage rebuilds it from those
		// bytes, so the round trip also covers the framing.
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		b.writeMessage(out);
		ASBuffer r = ASBuffer.readMessage(new ByteArrayInputStream(out.toByteArray()));
		assertEquals(-7, r.extractInt());
		assertEquals(9, r.extractByte());
		assertEquals(4000000000L, r.extractUInt());
		assertEquals(-2, r.extractShort());
		assertEquals(65000, r.extractUShort());
		assertEquals(1.5f, r.extractFloat(), 0);
		assertEquals(-2.25, r.extractDouble(), 0);
		assertEquals('c', r.extractChar());
		assertEquals((byte) 250, r.extractUChar());
		assertEquals("texto", r.extractString());
		r.extractVoid();
		assertTrue(r.extractBoolean());
		assertEquals(date, r.extractDate());
		assertArrayEquals(new int[] { 1, -1 }, r.getIntArray());
		assertArrayEquals(new int[] { 3 }, r.getByteArray());
		assertArrayEquals(new long[] { 4000000000L }, r.getUIntArray());
		assertArrayEquals("ab".getBytes(), r.getCharArray());
		assertArrayEquals(new byte[] { (byte) 255 }, r.getUCharArray());
		assertArrayEquals(new short[] { -3 }, r.getShortArray());
		assertArrayEquals(new int[] { 65535 }, r.getUShortArray());
		assertArrayEquals(new boolean[] { true, false }, r.getBoolArray());
		assertArrayEquals(new double[] { 0.5 }, r.getDoubleArray(), 0);
		assertArrayEquals(new float[] { 0.25f }, r.getFloatArray(), 0);
		assertArrayEquals(new String[] { "x", "yz" }, r.getStringArray());
		assertArrayEquals(new Date[] { date }, r.getDateArray());

		// The buffer holds an int, so asking for a string must raise ASBufferException rather than
		// reinterpret the bytes.
		ASBuffer wrong = new ASBuffer();
		wrong.appendInt(1);
		try {
			wrong.extractString();
			fail();
		} catch (ASBufferException expected) {
		}
		// The second argument of readMessage is 16, and the frame written above is far longer than
		// 16 bytes, so this read must fail with ASBufferException.
		try {
			ASBuffer.readMessage(new ByteArrayInputStream(out.toByteArray()), 16);
			fail();
		} catch (ASBufferException expected) {
		}
	}

	/**
	 * The 10-second timeout bounds how long each malformed input below may take to be rejected.
	 */
	@Test(timeout = 10000)
	public void asBufferStopsAtTruncatedOrNestedInput() throws Exception {
		// a frame cut short by the peer
		try {
			// The first four bytes announce 8 bytes of content but only 3 follow, so the read must
			// end in IOException instead of returning a partial buffer.
			ASBuffer.readMessage(new ByteArrayInputStream(new byte[] { 0, 0, 0, 8, 1, 2, 3 }));
			fail();
		} catch (IOException expected) {
		}
		// a header announcing about 2 GB, with three bytes behind it
		try {
			ASBuffer.readMessage(new ByteArrayInputStream(new byte[] { 0x7f, (byte) 0xff, (byte) 0xff, (byte) 0xf0, 1, 2, 3 }));
			fail();
		} catch (IOException expected) {
		}
		// an array tag followed by another array tag, then an empty int array
		assertEquals("[ARRAY_ID],[ARRAY_ID][INT_ID]{}", new ASBuffer(new byte[] { 20, 20, 15, 0, 0, 0, 0 }, 7).toString());
	}

	@Test
	public void xdrEveryTypeAndReadingPastTheEnd() throws Exception {
		// Values are decoded below in exactly the order they are encoded here, because the stream
		// is read sequentially.
		XDRStream x = new XDRStream();
		x.xdr_encode_byte((byte) -1);
		x.xdr_encode_int(-5);
		x.xdr_encode_u_int(4000000000L);
		x.xdr_encode_long(Long.MIN_VALUE + 1);
		x.xdr_encode_char('z');
		x.xdr_encode_boolean(true);
		x.xdr_encode_opaque(new byte[] { 1, 2, 3 });
		x.xdr_encode_float(2.5f);
		x.xdr_encode_double(-0.125);
		x.xdr_encode_string("cadena");
		// The decoder is built from the encoder's bytes and size, so it sees the ten values and
		// nothing more.
		XDRStream y = new XDRStream(x.getStream(), x.getStreamSize());
		assertEquals(-1, y.xdr_decode_byte());
		assertEquals(-5, y.xdr_decode_int());
		assertEquals(4000000000L, y.xdr_decode_u_int());
		assertEquals(Long.MIN_VALUE + 1, y.xdr_decode_long());
		assertEquals('z', y.xdr_decode_char());
		assertTrue(y.xdr_decode_boolean());
		assertArrayEquals(new byte[] { 1, 2, 3 }, y.xdr_decode_opaque());
		assertEquals(2.5f, y.xdr_decode_float(), 0);
		assertEquals(-0.125, y.xdr_decode_double(), 0);
		assertEquals("cadena", y.xdr_decode_string());
		// After the last string nothing is left, so one more int read must raise XDRError.
		try {
			y.xdr_decode_int();
			fail();
		} catch (XDRError expected) {
		}
	}

	@Test
	public void chronoTimeoutAndThroughput() throws Exception {
		// The true argument has to start the clock at construction, because elapsed must already
		// be at least 50 ms after the sleep.
		Chrono chrono = new Chrono(true);
		Thread.sleep(50);
		chrono.stop();
		long frozen = chrono.elapsed();
		assertTrue(frozen >= 50);
		Thread.sleep(20);
		// Twenty more milliseconds pass after stop, yet elapsed must return the same value, which
		// proves that stop freezes the reading.
		assertEquals(frozen, chrono.elapsed());
		assertTrue(chrono.isStopped());

		Timeout timeout = new Timeout(40);
		timeout.start();
		assertFalse(timeout.isTimedOut());
		Thread.sleep(60);
		// After 60 ms the 40 ms timeout has passed; once isTimedOut(true) reports that,
		// remaining() must be positive again, so the call with true leaves a new interval running.
		assertTrue(timeout.isTimedOut(true));
		assertTrue(timeout.remaining() > 0);

		final BlockingQueue<Double> rates = new LinkedBlockingQueue<Double>();
		// The listener only queues each rate, so the test thread can wait for the first report
		// with a bounded poll.
		ThroughputCalculator calculator = new ThroughputCalculator(200, 200, true, new ThroughputListener() {
			public void handleThroughput(double perMillisecond) {
				rates.add(perMillisecond);
			}
		});
		for (int i = 0; i < 100; i++)
			calculator.increment();
		// With 100 increments and a 200 ms period the expected rate is 100 / 200 = 0.5 per
		// millisecond; the bounds 0.2 to 0.55 leave room for timer jitter.
		double rate = rates.poll(5, TimeUnit.SECONDS);
		calculator.stop();
		// 100 counts in about 200 ms
		assertTrue("rate " + rate, rate > 0.2 && rate <= 0.55);
	}

	@Test
	public void prettyPrinterAndErrorTexts() {
		StringWriter text = new StringWriter();
		PrettyPrinter printer = new PrettyPrinter(new PrintWriter(text));
		// The rule of equals signs is as wide as the longest line plus two (4 + 2 = 6), and the
		// shorter line "ab" is centred to the width 4 of "abcd" as " ab ".
		printer.upDownLines(new String[] { "ab", "abcd" });
		// underline prints the title, a row of dashes as long as the title (five for "Title"),
		// then each item indented by four spaces.
		printer.underline("Title", new String[] { "one" });
		// The platform line separator is used so the expected text matches on any system.
		String n = System.lineSeparator();
		assertEquals(n + "======" + n + " ab " + n + "abcd" + n + "======" + n + n + "Title" + n + "-----" + n + "    one" + n, text.toString());

		assertEquals("ERR_SVR_LOGIN_REFUSED", CErrorConstants.errorCodeToString(124));
		// A code with no entry, here -1, maps to "Unknown".
		assertEquals("Unknown", CErrorConstants.errorCodeToString(-1));
		assertEquals("NO USER LISTENER", NotificationErrorConstants.errorCodeToString(200));
		assertEquals("SEND_REQUEST", OpenProtocolConstants.getMethodString(1));
		assertEquals("NO_ERROR", OpenProtocolConstants.errorCodeString(100));
	}

	@Test
	public void resourceFinderSearchesRootParentAndConfFolders() throws Exception {
		// The layout gives one file in each folder the finder searches: root itself, its parent
		// (the temporary folder), and the my-conf folder under root.
		File root = tmp.newFolder("root");
		File conf = new File(root, "my-conf");
		conf.mkdirs();
		new File(root, "a.txt").createNewFile();
		new File(tmp.getRoot(), "b.txt").createNewFile();
		new File(conf, "c.txt").createNewFile();
		assertEquals(new File(root, "a.txt").getAbsolutePath(), OpenGateResourceFinder.findResource("a.txt", root.getPath()));
		// The file in the parent folder is checked only by its name suffix, not by its full path.
		assertTrue(OpenGateResourceFinder.findResource("b.txt", root.getPath()).endsWith("b.txt"));
		assertEquals(new File(conf, "c.txt").getAbsolutePath(), OpenGateResourceFinder.findResource("c.txt", root.getPath()));
		try {
			OpenGateResourceFinder.findResource("none.txt", root.getPath());
			fail();
		} catch (FileNotFoundException e) {
			// When nothing is found, the exception message must name both the missing file and the
			// my-conf folder that was searched.
			assertTrue(e.getMessage(), e.getMessage().contains("none.txt") && e.getMessage().contains("my-conf"));
		}
	}
}

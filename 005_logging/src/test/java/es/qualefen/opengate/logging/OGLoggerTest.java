package es.qualefen.opengate.logging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Level;
import org.apache.log4j.spi.LoggingEvent;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class OGLoggerTest {

	static class Capture extends AppenderSkeleton {
		final List<LoggingEvent> events = new ArrayList<LoggingEvent>();
		protected void append(LoggingEvent event) {
			event.getLocationInformation();
			event.getMDCCopy();
			events.add(event);
		}
		public void close() {}
		public boolean requiresLayout() { return false; }
	}

	private final Capture capture = new Capture();

	@Before
	public void attach() {
		LoggingInitializer.initialize();
		LoggingInitializer.getRootLogger().addAppender(capture);
	}

	@After
	public void detach() {
		LoggingInitializer.getRootLogger().removeAppender(capture);
	}

	@Test
	public void eventNamesTheCallingClassAndLine() {
		OGLogger logger = OGLogger.getLogger(OGLoggerTest.class);
		int line = new Throwable().getStackTrace()[0].getLineNumber() + 1;
		logger.warn("first\nsecond");
		assertEquals(1, capture.events.size());
		LoggingEvent event = capture.events.get(0);
		assertEquals(Level.WARN, event.getLevel());
		assertEquals("first\u21B5second", event.getRenderedMessage());
		assertEquals(OGLoggerTest.class.getName(), event.getLocationInformation().getClassName());
		assertEquals("eventNamesTheCallingClassAndLine", event.getLocationInformation().getMethodName());
		assertEquals(String.valueOf(line), event.getLocationInformation().getLineNumber());
		assertNotNull(event.getMDC("processId"));
		assertNotNull(event.getMDC("thn"));
	}
}

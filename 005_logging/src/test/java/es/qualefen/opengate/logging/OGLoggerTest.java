/*
 * Tests the OGLogger family against a Capture appender that is added to the root logger before
 * each test and removed after it. Capture records each event with its caller location and MDC
 * fixed at the moment of logging, and the tests compare those with the calling code. Other tests
 * reload the log4j files, load a properties file into the custom hierarchy and format events with
 * CustomPatternLayout.
 */
package es.qualefen.opengate.logging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Hierarchy;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class OGLoggerTest {

	/**
	 * Calling getLocationInformation and getMDCCopy inside append fixes both in the event while
	 * the logging call is still on the stack and the logging thread's MDC is still current,
	 * because the assertions read them only later.
	 */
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
		// initialize runs first, since the appender is added to the root logger that
		// LoggingInitializer provides.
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
		// The next statement's line, taken from this frame plus one, so these two lines must stay
		// next to each other.
		int line = new Throwable().getStackTrace()[0].getLineNumber() + 1;
		logger.warn("first\nsecond");
		assertEquals(1, capture.events.size());
		LoggingEvent event = capture.events.get(0);
		assertEquals(Level.WARN, event.getLevel());
		assertEquals("first\u21B5second", event.getRenderedMessage());
		// The location names this test class and method, not a class of the logging module.
		assertEquals(OGLoggerTest.class.getName(), event.getLocationInformation().getClassName());
		assertEquals("eventNamesTheCallingClassAndLine", event.getLocationInformation().getMethodName());
		assertEquals(String.valueOf(line), event.getLocationInformation().getLineNumber());
		assertNotNull(event.getMDC("processId"));
		assertNotNull(event.getMDC("thn"));
	}

	@Test
	public void levelsAndTheDisabledDebugWarning() {
		OGLogger logger = OGLogger.getLogger("levels");
		assertFalse(logger.isDebugEnabled());
		logger.debug("hidden");
		assertEquals(1, capture.events.size());
		assertTrue(capture.events.get(0).getRenderedMessage().startsWith("TODO at levels"));
		logger.info("i");
		logger.error("e", new IllegalStateException("boom"));
		assertEquals(Level.INFO, capture.events.get(1).getLevel());
		LoggingEvent error = capture.events.get(2);
		assertEquals(Level.ERROR, error.getLevel());
		// The exception text follows the message in the same single line.
		assertTrue(error.getRenderedMessage().startsWith("e java.lang.IllegalStateException: boom"));
		assertFalse(error.getRenderedMessage().contains("\n"));
	}

	@Test
	public void timeLoggerCarriesTheCorrelationId() {
		OGLogger4Time logger = OGLogger4Time.getLogger("orders");
		// The cast to Object picks the one-object overload; 0x1f lands in MDC "msgId" as 16 hex
		// digits, and the logger name gets the "__time." prefix.
		logger.info("sent", (Object) Long.valueOf(0x1f));
		LoggingEvent event = capture.events.get(0);
		assertEquals("__time.orders", event.getLoggerName());
		assertEquals("000000000000001f", event.getMDC("msgId"));
		assertTrue(logger.newUniqueCorrelationId() != logger.newUniqueCorrelationId());
	}

	@Test
	public void configurationIsReloadedFromTheFiles() {
		List<String> paths = LogConfigFileUtils.getLog4jPaths();
		// The first search path is logging-conf/log4j.xml under the working directory.
		assertEquals(new File("logging-conf/log4j.xml").getAbsolutePath(), paths.get(0));
		// Loading none.xml leaves the root at ALL; reloadConfiguration then restores INFO with
		// appenders.
		Logger root = LogConfigFileUtils.loadConfiguration("logging-conf/none.xml");
		assertEquals(Level.ALL, root.getLevel());
		LoggingInitializer.reloadConfiguration();
		assertEquals(Level.INFO, LoggingInitializer.getRootLogger().getLevel());
		assertTrue(LoggingInitializer.getRootLogger().getAllAppenders().hasMoreElements());
	}

	static class Named {}

	@Test
	public void propertiesConfigurationKeepsTheCallersLocation() throws Exception {
		File file = File.createTempFile("log4j", ".properties");
		file.deleteOnExit();
		FileWriter writer = new FileWriter(file);
		writer.write("log4j.rootLogger=INFO\nlog4j.logger." + Named.class.getName() + "=DEBUG\n");
		writer.close();
		// defrost and freeze are looked up on the hierarchy's runtime class by reflection, and
		// freeze runs in finally even if loading fails.
		Hierarchy hierarchy = LoggingInitializer.getCustomHierarchy();
		hierarchy.getClass().getMethod("defrost").invoke(hierarchy);
		try {
			LogConfigFileUtils.loadConfiguration(file.getPath());
		} finally {
			hierarchy.getClass().getMethod("freeze").invoke(hierarchy);
		}
		try {
			LoggingInitializer.getRootLogger().addAppender(capture);
			OGLogger.getLogger(Named.class).info("configured");
			// Even with a level set for Named in the file, the location names this test class,
			// which made the call.
			assertEquals(OGLoggerTest.class.getName(), capture.events.get(0).getLocationInformation().getClassName());
		} finally {
			// Reloads the normal files so later tests do not see the temporary configuration.
			LoggingInitializer.reloadConfiguration();
		}
	}

	@Test
	public void customLayoutMarksEveryLineSeparator() {
		CustomPatternLayout layout = new CustomPatternLayout();
		layout.setConversionPattern("%m%n");
		LoggingEvent event = new LoggingEvent("x", Logger.getLogger("x"), Level.INFO, "text", null);
		// The layout puts a tab, a NUL character and a tab before each line separator.
		assertEquals("text\t\0\t" + System.getProperty("line.separator"), layout.format(event));
	}

	@Test
	@SuppressWarnings("deprecation")
	public void deprecatedMessageFormatter() {
		// Builds "[" plus the simple class name, a dot, the method, "]" and then the message.
		assertEquals("[OGLoggerTest.run]ok", LogMessageFormatter.getMessage(OGLoggerTest.class, "run", "ok"));
	}
}

/*
 * Tests CommonConfig and AbstractIsolate against files written under a temporary folder, choosing
 * the directory they read by changing the "user.dir" system property. CommonConfig holds static
 * state, so restore puts user.dir back and reinitialises it after each test. The global properties
 * test shows the lookup moving from the working directory to a common-conf folder beside it and
 * resolving ${...} placeholders in values.
 */
package es.qualefen.opengate.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import org.springframework.web.context.support.XmlWebApplicationContext;

import es.qualefen.opengate.config.isolate.AbstractIsolate;

public class ConfigTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Captured when the test instance is built, before any test changes user.dir.
	 */
	private final String userDir = System.getProperty("user.dir");

	@After
	public void restore() {
		System.setProperty("user.dir", userDir);
		CommonConfig.initialize();
	}

	/**
	 * Creates missing parent folders, then writes the text as UTF-8.
	 */
	private static void write(File file, String text) throws Exception {
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), text.getBytes("UTF-8"));
	}

	@Test
	public void globalPropertiesFromWorkingDirOrCommonFolder() throws Exception {
		// the repository root, where the shipped global-conf/global.properties lives
		CommonConfig.initialize();
		// initialize also copies the node value into the NODE_ID system property.
		assertEquals("1", CommonConfig.getProperty(CommonProperty.NODE));
		assertEquals("1", System.getProperty(CommonSystemConstants.NODE_ID));
		assertEquals("127.0.0.1", CommonConfig.getProperty("global.logger.server.ip"));

		File app = tmp.newFolder("app");
		System.setProperty("user.dir", app.getPath());
		// A working directory with no global-conf and no common-conf beside it leaves the IP
		// unset.
		CommonConfig.initialize();
		assertNull(CommonConfig.getProperty(CommonProperty.IP));

		// Written beside app only after the empty run, so the next initialize finds it in
		// common-conf; "global.other" then resolves its placeholder to the same 10.0.0.1.
		write(new File(tmp.getRoot(), "common-conf/global-conf/global.properties"), "global.ip.local=10.0.0.1\nglobal.other=${global.ip.local}\n");
		CommonConfig.initialize();
		assertEquals("10.0.0.1", CommonConfig.getProperty(CommonProperty.IP));
		assertEquals("10.0.0.1", CommonConfig.getProperty("global.other"));
	}

	/**
	 * The location field selects the Spring XML to load, handleExit closes the context, and
	 * context() exposes the protected applicationContext to the tests.
	 */
	static class Isolate extends AbstractIsolate {
		String location = "classpath:isolate-context.xml";
		protected String[] getConfigLocations() { return new String[] { location }; }
		protected String getAppVersion() { return "test 1.0"; }
		protected void handleExit() { applicationContext.close(); }
		XmlWebApplicationContext context() { return applicationContext; }
	}

	@Test
	public void isolateBootsTheContextFromWorkingDirAndCommonFiles() throws Exception {
		File app = tmp.newFolder("app");
		// The working directory's conf/app.properties supplies local.ip for the commonConfig bean,
		// and common-conf/shared.properties supplies the greeting bean.
		write(new File(app, "conf/app.properties"), "local.ip=127.0.0.1\n");
		write(new File(tmp.getRoot(), "common-conf/shared.properties"), "greeting=hello\n");
		System.setProperty("user.dir", app.getPath());

		Isolate isolate = new Isolate();
		isolate.onSetUp();
		// handleExit closed it, after a successful refresh
		assertFalse(isolate.context().isActive());

		// An empty handleExit keeps the context open so its beans can be read; the test closes it
		// itself at the end.
		isolate = new Isolate() {
			protected void handleExit() {}
		};
		isolate.onSetUp();
		assertEquals("127.0.0.1", isolate.context().getBean("commonConfig", CommonConfigBean.class).getLocalIp());
		assertEquals("hello", isolate.context().getBean("greeting"));
		assertNotNull(isolate.context().getBean("perRequest"));
		assertNotNull(isolate.context().getBean("perSession"));
		isolate.context().close();
	}

	@Test
	public void missingPropertyFileStopsTheContext() throws Exception {
		System.setProperty("user.dir", tmp.newFolder("app").getPath());
		Isolate isolate = new Isolate();
		// With a context file naming a property file that does not exist, onSetUp must throw
		// IllegalStateException and leave the context inactive.
		isolate.location = "classpath:missing-file-context.xml";
		try {
			isolate.onSetUp();
			fail();
		} catch (IllegalStateException expected) {
		}
		assertFalse(isolate.context().isActive());
	}
}

/*
 * Checks end to end that OGSocketAppender delivers events to the log server named in
 * global.properties. A log4j SimpleSocketServer runs in a child JVM on a free port and writes each
 * event it receives to received.log as the logger name and the message. The test points
 * CommonConfig at that port through a temporary working directory, logs one warning and polls the
 * file. finally restores user.dir, reinitialises CommonConfig and destroys the server process.
 */
package es.qualefen.opengate.logging;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;

import org.apache.log4j.Logger;
import org.apache.log4j.net.SimpleSocketServer;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import es.qualefen.opengate.config.CommonConfig;

public class OGSocketAppenderTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void eventsReachTheLogServerNamedInGlobalProperties() throws Exception {
		// The port is found by opening and closing a server socket on port 0, then handed to the
		// child server.
		int port;
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		File received = new File(tmp.getRoot(), "received.log");
		File serverConfig = tmp.newFile("server.properties");
		Files.write(serverConfig.toPath(), ("log4j.rootLogger=DEBUG, F\n" + "log4j.appender.F=org.apache.log4j.FileAppender\n"
				+ "log4j.appender.F.File=" + received.getPath() + "\n" + "log4j.appender.F.layout=org.apache.log4j.PatternLayout\n"
				+ "log4j.appender.F.layout.ConversionPattern=%c %m%n\n").getBytes("UTF-8"));
		// The child's classpath is only the jar that holds SimpleSocketServer.
		String log4jJar = new File(SimpleSocketServer.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();
		// inheritIO shows the server's output with the test's output.
		Process server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", log4jJar,
				SimpleSocketServer.class.getName(), String.valueOf(port), serverConfig.getPath()).inheritIO().start();
		String userDir = System.getProperty("user.dir");
		try {
			// Probes up to 100 times, 100 ms apart, until the server accepts; a successful probe
			// breaks the loop, and if none succeeds the test goes on anyway.
			for (int i = 0; i < 100; i++) {
				try (Socket probe = new Socket("127.0.0.1", port)) {
					break;
				} catch (Exception notYet) {
					Thread.sleep(100);
				}
			}
			File app = tmp.newFolder("app");
			File global = new File(app, "global-conf/global.properties");
			global.getParentFile().mkdirs();
			Files.write(global.toPath(), ("global.logger.server.ip=127.0.0.1\nglobal.logger.server.port=" + port + "\n").getBytes("UTF-8"));
			System.setProperty("user.dir", app.getPath());
			// Reinitialised after user.dir changes, so CommonConfig has the new server address
			// before the appender's activateOptions runs.
			CommonConfig.initialize();

			OGSocketAppender appender = new OGSocketAppender();
			appender.activateOptions();
			OGLogger logger = OGLogger.getLogger("remote.events");
			Logger.getLogger("remote.events").addAppender(appender);
			logger.warn("to the log server");
			appender.close();
			String text = "";
			// Polls for about ten seconds, treating a missing file as empty text.
			for (int i = 0; i < 100 && !text.contains("to the log server"); i++) {
				Thread.sleep(100);
				text = received.isFile() ? new String(Files.readAllBytes(received.toPath()), "UTF-8") : "";
			}
			// The server's pattern "%c %m%n" puts the logger name before the message.
			assertTrue(text, text.contains("remote.events to the log server"));
		} finally {
			System.setProperty("user.dir", userDir);
			CommonConfig.initialize();
			server.destroy();
		}
	}
}

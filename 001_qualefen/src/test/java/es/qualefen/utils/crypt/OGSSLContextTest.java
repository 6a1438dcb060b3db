/*
 * Checks that the SSLContext built by OGSSLContext from a keystore that TestKeystore writes can
 * serve both ends of a TLS connection on loopback. A one-shot thread accepts a single connection
 * and echoes the first byte plus one, so the client writes 41 and expects 42 once the handshake
 * has completed.
 */
package es.qualefen.utils.crypt;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLSocket;

import org.junit.Test;

import es.qualefen.TestKeystore;

public class OGSSLContextTest {

	@Test
	public void clientAndServerCompleteAHandshake() throws Exception {
		File keystore = TestKeystore.create("ogserver.keystore");
		SSLContext context = OGSSLContext.getSSLContext(keystore.getName());
		final SSLServerSocket server = (SSLServerSocket) context.getServerSocketFactory()
				.createServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
		Thread echo = new Thread() {
			public void run() {
				try (Socket s = server.accept()) {
					s.getOutputStream().write(s.getInputStream().read() + 1);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		echo.start();
		try (SSLSocket client = (SSLSocket) context.getSocketFactory().createSocket("127.0.0.1", server.getLocalPort())) {
			client.startHandshake();
			OutputStream out = client.getOutputStream();
			InputStream in = client.getInputStream();
			out.write(41);
			assertEquals(42, in.read());
		} finally {
			// The join is bounded to five seconds so a stuck echo thread cannot hang the test, and
			// the server socket is closed only after that.
			echo.join(5000);
			server.close();
		}
	}
}

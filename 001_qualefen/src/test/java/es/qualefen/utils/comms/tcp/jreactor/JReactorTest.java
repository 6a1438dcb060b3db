/*
 * Checks that a JReactor dispatches an accept, incoming bytes and a closed connection to the
 * handlers registered for the listening and accepted sockets, and that removing a handler twice
 * succeeds only the first time.
 */
package es.qualefen.utils.comms.tcp.jreactor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class JReactorTest {

	@Test
	public void dispatchesAcceptsAndInputUntilRemoved() throws Exception {
		final JReactor reactor = new JReactor();
		final BlockingQueue<String> seen = new LinkedBlockingQueue<String>();
		EventHandler handler = new EventHandler() {
			public void handleConnected(Socket s) {
				seen.add("connected");
				// The accepted socket has to be registered too; otherwise its input and close
				// would never reach handleInput and handleDown.
				reactor.registerHandler(this, s);
			}
			public void handleDown(ServerSocket s) { seen.add("server down"); }
			public void handleInput(JRInputStream s) {
				try {
					byte[] b = new byte[16];
					seen.add(new String(b, 0, s.read(b), "UTF-8"));
				} catch (Exception e) {
					seen.add(e.toString());
				}
			}
			public void handleDown(Socket s) { seen.add("down"); }
		};
		ServerSocket server = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"));
		assertTrue(reactor.registerHandler(handler, server));
		Socket client = new Socket("127.0.0.1", server.getLocalPort());
		assertEquals("connected", seen.poll(5, TimeUnit.SECONDS));
		client.getOutputStream().write("abc".getBytes("UTF-8"));
		assertEquals("abc", seen.poll(5, TimeUnit.SECONDS));
		client.close();
		assertEquals("down", seen.poll(5, TimeUnit.SECONDS));

		assertTrue(reactor.removeHandler(handler, server));
		// The pair was removed by the first call, so a second removal returns false.
		assertFalse(reactor.removeHandler(handler, server));
		server.close();
		reactor.removeAllHandlers();
	}
}

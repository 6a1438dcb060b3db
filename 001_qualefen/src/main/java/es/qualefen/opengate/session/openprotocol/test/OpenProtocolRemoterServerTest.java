package es.qualefen.opengate.session.openprotocol.test;

public class OpenProtocolRemoterServerTest extends OpenProtocolRemoteTest {

	public static void main(String[] args) throws Exception {
		OpenProtocolRemoterServerTest test = new OpenProtocolRemoterServerTest();
		test.setup();
		test.run();
	}

	@Override
	public void run() throws Exception {
		// setup has started the server; this program only waits for requests and sends none.
		m_logger.info("Server started, waiting for requests");
	}

}

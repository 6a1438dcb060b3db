package es.qualefen.opengate.session.openprotocol.test;

public class OpenProtocolRemoterServerTest extends OpenProtocolRemoteTest {

	public static void main(String[] args) throws Exception {
		OpenProtocolRemoterServerTest test = new OpenProtocolRemoterServerTest();
		test.setup();
		test.run();
	}

	@Override
	public void run() throws Exception {
		// Replaces the base run with a server start only, sending no requests.
		m_remote.startServer();
	}

}

package es.qualefen.opengate.session.openprotocol.test;

public class OpenProtocolRemoterClientTest extends OpenProtocolRemoteTest {

	public static void main(String[] args) throws Exception {
		OpenProtocolRemoterClientTest test = new OpenProtocolRemoterClientTest();
		test.setup();
		test.run();
	}

	@Override
	public void run() throws Exception {
		// Replaces the base run: no backward toggling, one request built and sent.
		sendCommand();
	}

}

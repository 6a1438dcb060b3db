package es.qualefen.utils.comms.tcp.cbroker.cmd;

import es.qualefen.utils.comms.tcp.cbroker.CBrokerException;
import es.qualefen.utils.comms.tcp.cbroker.CBrokerServer;
import es.qualefen.utils.comms.tcp.cbroker.CBrokerServerContext;

/**
 * A command served from the package the session names with setPackage. The input is an operation
 * and an argument; the output is a string.
 */
public class Ops implements CBrokerServer {

	public int executeCommand(final CBrokerServerContext cxt) throws CBrokerException {
		try {
			String op = cxt.getInputBuffer().extractString();
			String arg = cxt.getInputBuffer().extractString();
			if ("fail".equals(op)) {
				throw new CBrokerException(arg, 130);
			}
			if ("slow".equals(op)) {
				Thread.sleep(Long.parseLong(arg));
			}
			if ("later".equals(op)) {
				new Thread() {
					public void run() {
						try {
							Thread.sleep(100);
							cxt.getOutputBuffer().appendString("later");
							cxt.sendResponse(false, 100, "");
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}.start();
				return -10;
			}
			cxt.getOutputBuffer().appendString(op + ":" + arg + ":" + Thread.currentThread().getName());
			return "remote".equals(op) ? 1500 : 100;
		} catch (CBrokerException e) {
			throw e;
		} catch (Exception e) {
			throw new CBrokerException(e.toString(), 131);
		}
	}

	/** The same operations, with "control" written first. */
	public int executeControlCommand(CBrokerServerContext cxt) throws CBrokerException {
		try {
			cxt.getOutputBuffer().appendString("control");
		} catch (Exception e) {
			throw new CBrokerException(e.toString(), 131);
		}
		return executeCommand(cxt);
	}
}

package es.qualefen.stubs;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import es.qualefen.opengate.common.ogmessage.OGMessage;
import es.qualefen.opengate.session.OpenGateRemoteException;
import es.qualefen.opengate.session.OpenGateSession;
import es.qualefen.opengate.session.OpenGateSessionException;
import es.qualefen.opengate.session.OpenGateSessionListener;
import es.qualefen.opengate.session.filetransfer.FileTransferListener;

/**
 * A listener as a user writes one: every callback is recorded as a line. Commands are answered
 * by their name: "echo" returns the first unit, "remote" throws, "silent" never answers, "later"
 * answers afterwards through sendResponse. An event "manual" is also notified by hand, with 150.
 */
public class Recorder implements OpenGateSessionListener, FileTransferListener {
	private final BlockingQueue<String> lines = new LinkedBlockingQueue<String>();
	private final String name;

	public Recorder(String name) {
		this.name = name;
	}

	public String next() throws InterruptedException {
		String line = lines.poll(10, TimeUnit.SECONDS);
		return line == null ? "nothing" : line;
	}

	static String first(OGMessage m) {
		return m.getData().isEmpty() ? "" : m.getDataUnitAt(0).toString();
	}

	public void handleResponse(long id, int error, String text, OpenGateSession s, OGMessage m) {
		lines.add(name + " response " + error + " " + m.getHeader().getOperationName());
	}

	public void handleException(long id, int error, String text, OpenGateSession s, OGMessage m) {
		lines.add(name + " exception " + first(m));
	}

	public OGMessage handleCommand(final long id, final OpenGateSession s, OGMessage m) throws OpenGateRemoteException {
		String op = m.getOperationName();
		lines.add(name + " command " + op);
		if ("remote".equals(op)) {
			OGMessage error = new OGMessage();
			error.addString("refused");
			throw new OpenGateRemoteException(error);
		}
		if ("silent".equals(op)) {
			return null;
		}
		if ("later".equals(op)) {
			new Thread() {
				public void run() {
					try {
						Thread.sleep(100);
						OGMessage reply = new OGMessage();
						reply.addString("later reply");
						s.sendResponse(id, reply, 100, "");
					} catch (InterruptedException | OpenGateSessionException e) {
						lines.add(e.toString());
					}
				}
			}.start();
			return null;
		}
		OGMessage reply = new OGMessage();
		reply.addString("echo " + m.getDataUnitAt(0).getStringValue());
		return reply;
	}

	public void handleEvent(OpenGateSession s, OGMessage m) {
		lines.add(name + " event " + m.getOperationName());
		if ("manual".equals(m.getOperationName())) {
			try {
				s.sendDestinationArrivedNotification(m, m.getHeader().getTransactionId(), 150);
			} catch (OpenGateSessionException e) {
				lines.add(e.toString());
			}
		}
	}

	public void handleControlEvent(OpenGateSession s, OGMessage m) {
		lines.add(name + " control event " + m.getOperationName());
	}

	public void handleDownConnection(OpenGateSession s) {
		lines.add(name + " down");
	}

	public void handleUpConnection(OpenGateSession s) {
		lines.add(name + " up");
	}

	public void handleNotification(byte level, long id, OpenGateSession s, int error, String identifier) {
		lines.add(name + " notification " + level + " " + error + " " + identifier);
	}

	public void handleNotifyFileTransfer(OGMessage m) {
		lines.add(name + " file transfer " + m.getOperationName());
	}
}

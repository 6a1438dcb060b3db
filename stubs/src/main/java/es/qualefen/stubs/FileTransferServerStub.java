/*
 * Serves a file-transfer protocol over plain or TLS sockets: start binds the listener and hands it
 * to an accept thread, and each accepted socket gets its own thread that reads ASBuffer request
 * messages in a loop. Every request begins with a notification flag and a command id. Until a
 * login whose version and password match the users table succeeds, any command other than
 * disconnect gets an error reply and ends the connection, and a failed login ends it too. Each
 * command maps its paths through resolve under the root folder, reads any trailing notification
 * frame, then answers with status frames. Uploads are written after the bytes already stored when
 * resumed, with the socket timeout lowered to the stall limit, and are then checked against the
 * client's CRC32. Downloads send the file's length and CRC32 before its bytes from the requested
 * offset.
 */
package es.qualefen.stubs;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.Properties;
import java.util.zip.CRC32;

import javax.net.ServerSocketFactory;

import es.qualefen.opengate.common.ogmessage.OGMessage;
import es.qualefen.opengate.logging.OGLogger;
import es.qualefen.opengate.session.filetransfer.FileStreamUtil;
import es.qualefen.opengate.session.filetransfer.FileTransferSession;
import es.qualefen.opengate.session.filetransfer.FileTransferStatus;
import es.qualefen.opengate.session.filetransfer.FileTransferSessionListener;
import es.qualefen.opengate.session.filetransfer.Notification;
import es.qualefen.opengate.session.filetransfer.StreamMonitor;
import es.qualefen.utils.asbuffer.ASBuffer;
import es.qualefen.utils.crypt.OGSSLContext;

/**
 * REPLACEMENT for the file transfer server that FileTransferSession talks to; it is not that
 * server. It stores files for real under a root folder and checks logins against login=password
 * pairs, speaking the client's protocol: login, put, resumed put, get, resumed get, delete, move,
 * mkdir, list and disconnect, each request optionally followed by a notification frame.
 *
 * Start: FileTransferServerStub port rootFolder users.properties [ssl]
 */
public class FileTransferServerStub implements Runnable {

	private static final OGLogger m_logger = OGLogger.getLogger(FileTransferServerStub.class);

	/** Login version of FileTransferSession */
	public static final int VERSION = 410;
	/** Value of an absent previous checksum in a resumed get */
	private static final long NO_CHECKSUM = 0xFFFFFFFFL;

	private final File m_root;
	private final Properties m_users;
	/** How long an upload may stall before it is kept as a partial file */
	private final int m_stallMillis;
	private ServerSocket m_serverSocket;

	public FileTransferServerStub(File _root, Properties _users, int _stallMillis) {
		m_root = _root;
		m_users = _users;
		m_stallMillis = _stallMillis;
	}

	/**
	 * Listens on 127.0.0.1 or every address, and serves each connection on its own thread.
	 * @return the port listened on
	 */
	public int start(String _ip, int _port, boolean _ssl) throws Exception {
		ServerSocketFactory factory = _ssl ? OGSSLContext.getSSLContext("ogserver.keystore").getServerSocketFactory()
				: ServerSocketFactory.getDefault();
		m_serverSocket = factory.createServerSocket();
		m_serverSocket.bind(_ip == null ? new InetSocketAddress(_port) : new InetSocketAddress(_ip, _port));
		new Thread(this, "FileTransferServerStub").start();
		return m_serverSocket.getLocalPort();
	}

	public void stop() throws IOException {
		m_serverSocket.close();
	}

	public void run() {
		while (!m_serverSocket.isClosed()) {
			try {
				final Socket socket = m_serverSocket.accept();
				new Thread("FileTransferConnection") {
					public void run() {
						serve(socket);
					}
				}.start();
			} catch (IOException e) {
				if (!m_serverSocket.isClosed())
					m_logger.error("accept", e);
			}
		}
	}

	private void serve(Socket _socket) {
		try {
			InputStream in = new BufferedInputStream(_socket.getInputStream());
			OutputStream out = _socket.getOutputStream();
			boolean loggedIn = false;
			while (true) {
				ASBuffer request = ASBuffer.readMessage(in);
				int flag = request.extractInt();
				int cmd = request.extractInt();
				if (cmd == FileTransferSession.COMMAND_ID_DISCONNECT) {
					break;
				}
				if (cmd == FileTransferSession.COMMAND_ID_LOGIN) {
					loggedIn = login(request, in, flag, out);
					if (!loggedIn)
						break;
					continue;
				}
				if (!loggedIn) {
					reply(out, FileTransferStatus.INVALID_USERNAME_PASSWORD, "Not logged in");
					break;
				}
				serveCommand(cmd, request, in, flag, out, _socket);
			}
		} catch (Exception e) {
			m_logger.info("Connection ended: " + e);
		} finally {
			try {
				_socket.close();
			} catch (IOException e) {
				m_logger.error("close", e);
			}
		}
	}

	/** Reads the notification frame that follows a request whose flag is 0 */
	private void readNotification(InputStream _in, int _flag) throws Exception {
		if (_flag != FileTransferSession.NOTIFICATION_TRUE)
			return;
		Notification notification = new Notification(null, new OGMessage());
		notification.fromBuffer(ASBuffer.readMessage(_in));
		m_logger.info("Notification from '" + notification.getFrom() + "' to '" + notification.getTo() + "' on channel '"
				+ notification.getChannel() + "': " + notification.getOgmessage());
	}

	private boolean login(ASBuffer _request, InputStream _in, int _flag, OutputStream _out) throws Exception {
		String login = _request.extractString();
		String password = _request.extractString();
		_request.extractString();
		int version = _request.extractInt();
		readNotification(_in, _flag);
		if (version != VERSION) {
			reply(_out, FileTransferStatus.VERSION_MISMATCH, "Version mismatch");
			return false;
		}
		if (!password.equals(m_users.getProperty(login))) {
			reply(_out, FileTransferStatus.INVALID_USERNAME_PASSWORD, "Invalid username or password");
			return false;
		}
		reply(_out, FileTransferStatus.OK, "OK");
		return true;
	}

	private void serveCommand(int _cmd, ASBuffer _request, InputStream _in, int _flag, OutputStream _out, Socket _socket) throws Exception {
		switch (_cmd) {
		case FileTransferSession.COMMAND_ID_PUT_FILE:
		case FileTransferSession.COMMAND_ID_RESUME_PUT: {
			long size = _request.extractUInt();
			File file = resolve(_request.extractString());
			long crc = _request.extractUInt();
			boolean mkdirs = _request.extractBoolean();
			readNotification(_in, _flag);
			if (!parentReady(file, mkdirs)) {
				frame(_out, FileTransferStatus.FILE_NOT_FOUND);
				reply(_out, FileTransferStatus.FILE_NOT_FOUND, "Directory not found");
				return;
			}
			long have = _cmd == FileTransferSession.COMMAND_ID_RESUME_PUT && file.isFile() && file.length() <= size ? file.length() : 0;
			ASBuffer ready = new ASBuffer();
			ready.appendInt(FileTransferStatus.OK);
			if (_cmd == FileTransferSession.COMMAND_ID_RESUME_PUT)
				ready.appendUInt(have);
			ready.writeMessage(_out);
			if (!receive(file, have, size - have, _in, _socket)) {
				reply(_out, FileTransferStatus.SERVER_ERROR, "Transfer incomplete, " + file.length() + " bytes kept");
			} else if (checksum(file, file.length()) != crc) {
				reply(_out, FileTransferStatus.CORRUPT_FILE, "Corrupt file");
			} else {
				reply(_out, FileTransferStatus.OK, "OK");
			}
			return;
		}
		case FileTransferSession.COMMAND_ID_GET_FILE:
		case FileTransferSession.COMMAND_ID_RESUME_GET: {
			File file = resolve(_request.extractString());
			boolean resume = _cmd == FileTransferSession.COMMAND_ID_RESUME_GET;
			long offset = resume ? _request.extractUInt() : 0;
			long previous = resume ? _request.extractUInt() : NO_CHECKSUM;
			readNotification(_in, _flag);
			int status = FileTransferStatus.OK;
			if (!file.isFile())
				status = FileTransferStatus.FILE_NOT_FOUND;
			else if (offset > file.length())
				status = FileTransferStatus.SERVER_ERROR;
			else if (previous != NO_CHECKSUM && checksum(file, offset) != previous)
				status = FileTransferStatus.CORRUPT_FILE;
			if (status != FileTransferStatus.OK) {
				frame(_out, status);
				reply(_out, status, status == FileTransferStatus.FILE_NOT_FOUND ? "File not found" : "Cannot resume");
				return;
			}
			ASBuffer header = new ASBuffer();
			header.appendInt(FileTransferStatus.OK);
			header.appendUInt(file.length());
			header.appendUInt(checksum(file, file.length()));
			header.writeMessage(_out);
			new FileStreamUtil().sendToOutputStream(new FileTransferSessionListener.FileTransferStatus(),
					file, _out, offset, null, new StreamMonitor());
			if (resume)
				reply(_out, FileTransferStatus.OK, "OK");
			return;
		}
		case FileTransferSession.COMMAND_ID_DELETE_FILE: {
			File file = resolve(_request.extractString());
			readNotification(_in, _flag);
			if (!file.exists())
				reply(_out, FileTransferStatus.FILE_NOT_FOUND, "File not found");
			else if (!file.delete())
				reply(_out, FileTransferStatus.SERVER_ERROR, "Cannot delete");
			else
				reply(_out, FileTransferStatus.OK, "OK");
			return;
		}
		case FileTransferSession.COMMAND_ID_MOVE_FILE: {
			File target = resolve(_request.extractString());
			File source = resolve(_request.extractString());
			boolean mkdirs = _request.extractBoolean();
			readNotification(_in, _flag);
			if (!source.exists() || !parentReady(target, mkdirs))
				reply(_out, FileTransferStatus.FILE_NOT_FOUND, "File not found");
			else if (!source.renameTo(target))
				reply(_out, FileTransferStatus.SERVER_ERROR, "Cannot move");
			else
				frame(_out, FileTransferStatus.OK);
			return;
		}
		case FileTransferSession.COMMAND_ID_MKDIR: {
			File dir = resolve(_request.extractString());
			readNotification(_in, _flag);
			if (dir.mkdirs() || dir.isDirectory())
				reply(_out, FileTransferStatus.OK, "OK");
			else
				reply(_out, FileTransferStatus.SERVER_ERROR, "Cannot make directory");
			return;
		}
		case FileTransferSession.COMMAND_ID_LIST: {
			File dir = resolve(_request.extractString());
			readNotification(_in, _flag);
			String[] names = dir.list();
			ASBuffer answer = new ASBuffer();
			if (names == null) {
				answer.appendInt(FileTransferStatus.FILE_NOT_FOUND);
				answer.appendInt(FileTransferStatus.FILE_NOT_FOUND);
				answer.appendString("Directory not found");
				answer.writeMessage(_out);
				return;
			}
			answer.appendInt(FileTransferStatus.OK);
			answer.appendInt(names.length);
			for (String name : names)
				answer.appendString(name);
			answer.writeMessage(_out);
			reply(_out, FileTransferStatus.OK, "OK");
			return;
		}
		default:
			readNotification(_in, _flag);
			reply(_out, FileTransferStatus.SERVER_ERROR, "Unknown command " + _cmd);
		}
	}

	/** A path under the root folder; one that leaves it is refused */
	private File resolve(String _path) throws IOException {
		File file = new File(m_root, _path).getCanonicalFile();
		if (!file.getPath().startsWith(m_root.getCanonicalPath()))
			throw new IOException("Path outside the root folder: " + _path);
		return file;
	}

	private static boolean parentReady(File _file, boolean _mkdirs) {
		File parent = _file.getParentFile();
		return parent.isDirectory() || (_mkdirs && parent.mkdirs());
	}

	/**
	 * Writes _count bytes from the stream at _offset of the file.
	 * @return false when the client stops sending before all of them arrived
	 */
	private boolean receive(File _file, long _offset, long _count, InputStream _in, Socket _socket) throws IOException {
		RandomAccessFile raf = new RandomAccessFile(_file, "rw");
		int timeout = _socket.getSoTimeout();
		_socket.setSoTimeout(m_stallMillis);
		try {
			raf.setLength(_offset);
			raf.seek(_offset);
			byte[] bytes = new byte[8192];
			while (_count > 0) {
				int read = _in.read(bytes, 0, (int) Math.min(bytes.length, _count));
				if (read < 0)
					throw new IOException("Connection closed during upload");
				raf.write(bytes, 0, read);
				_count -= read;
			}
			return true;
		} catch (SocketTimeoutException e) {
			return false;
		} finally {
			_socket.setSoTimeout(timeout);
			raf.close();
		}
	}

	/** CRC32 of the first _length bytes of the file */
	private static long checksum(File _file, long _length) throws IOException {
		CRC32 crc = new CRC32();
		InputStream in = new FileInputStream(_file);
		try {
			byte[] bytes = new byte[8192];
			while (_length > 0) {
				int read = in.read(bytes, 0, (int) Math.min(bytes.length, _length));
				if (read < 0)
					break;
				crc.update(bytes, 0, read);
				_length -= read;
			}
		} finally {
			in.close();
		}
		return crc.getValue();
	}

	private static void frame(OutputStream _out, int _code) throws Exception {
		ASBuffer buffer = new ASBuffer();
		buffer.appendInt(_code);
		buffer.writeMessage(_out);
	}

	private static void reply(OutputStream _out, int _code, String _text) throws Exception {
		new FileTransferStatus(_code, _text).toBuffer().writeMessage(_out);
	}

	public static void main(String[] args) throws Exception {
		if (args.length < 3) {
			System.out.println("usage: FileTransferServerStub port rootFolder users.properties [ssl]");
			return;
		}
		Properties users = new Properties();
		FileInputStream in = new FileInputStream(args[2]);
		try {
			users.load(in);
		} finally {
			in.close();
		}
		File root = new File(args[1]);
		root.mkdirs();
		FileTransferServerStub server = new FileTransferServerStub(root, users, 5000);
		int port = server.start(null, Integer.parseInt(args[0]), args.length > 3 && "ssl".equals(args[3]));
		System.out.println("File transfer server replacement listening on port " + port + ", root " + root.getCanonicalPath());
	}
}

package es.qualefen.opengate.session.filetransfer;

import es.qualefen.opengate.common.ogmessage.OGMessage;
import es.qualefen.opengate.logging.OGLogger;
import es.qualefen.utils.asbuffer.ASBuffer;
import es.qualefen.utils.asbuffer.ASBufferException;
import es.qualefen.utils.crypt.OGSSLContext;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.List;

import javax.net.SocketFactory;
import javax.net.ssl.SSLContext;

/**
 * No method here is synchronized, and every call writes a request and then reads its replies on
 * the same pair of streams. Calls on one session must therefore not overlap, or their frames would
 * interleave.
 */
public class FileTransferSession {

	// command identifiers of the file transfer protocol
	public final static int COMMAND_ID_LOGIN = 10;
	public final static int COMMAND_ID_PUT_FILE = 20;
	public final static int COMMAND_ID_GET_FILE = 30;
	public final static int COMMAND_ID_DELETE_FILE = 50;
	public final static int COMMAND_ID_MOVE_FILE = 60;
	public final static int COMMAND_ID_DISCONNECT = 40;
	public final static int COMMAND_ID_RESUME_GET = 70;
	public final static int COMMAND_ID_RESUME_PUT = 80;
	public final static int COMMAND_ID_MKDIR = 90;
	public final static int COMMAND_ID_LIST = 100;
	
	// socket for transferring command and data
	private Socket m_socket = null;
	private InputStream m_inputStream = null;
	private OutputStream m_outputStream = null;
	private FileStreamUtil m_fileUtil = null;

	// sandbox root directory
	private File m_rootDir = null;

	// logging
	private static final OGLogger m_logger = OGLogger
			.getLogger(FileTransferSession.class);

	// is true when connection is ready
	private boolean m_connected = false;
	private FileTransferSessionListener m_ftpListener = null;
	// identifiers of transactions
	public final static int NOTIFICATION_TRUE = 0;
	public final static int NOTIFICATION_FALSE = -1;

    /**
     * The non-resume get overloads pass this value, but only resumeGet sends a checksum, so in
     * those calls it never reaches the server.
     */
    private static final int NO_PREVIOUS_CHECKSUM = -1;
    private static final int NO_PREVIOUS_STATUS_CODE = -1;

	private String m_login;
	private String m_password;
	private String m_channel;
	private String m_organization;

	/**
	 * Without a sandbox root, local paths are used exactly as given.
	 */
	public FileTransferSession() {
		m_fileUtil = new FileStreamUtil();
	}

	/**
	 * @param _rootdirPath
	 *            path of root sandbox
	 */
	public FileTransferSession(String _rootdirPath) {
		m_rootDir = new File(_rootdirPath);
		m_fileUtil = new FileStreamUtil();
	}

	/**
	 * Connection method authenticate user in server
	 * 
	 * @param _address
	 *            server direction.
	 * @param _port
	 *            server port.
	 * @param _login
	 *            username.
	 * @param _password
	 *            password.
	 * @param _channel
	 *            channel for the Ftp, this channel is used for asynchronous
	 *            mechanism.
	 * @param _organization
	 *            organization that owned the device.
	 * @param _isConnectionSecure
	 *            indicates if the connection should be secured through OGSSL
	 * @param _timeoutConnMillisec
	 *            used to set a timeout on socket connect.
	 * @throws FileTransferSessionException
	 */
	public void connect(String _address, int _port, String _login,
			String _password, String _channel, String _organization,
			boolean _isConnectionSecure, int _timeoutConnMillisec)
			throws FileTransferSessionException {
		connect(_address, _port, _login, _password, _channel, _organization,
				null, _isConnectionSecure, _timeoutConnMillisec);
	}

	public void connect(String _address, int _port, String _login,
			String _password, String _channel, String _organization,
			OGMessage _message, boolean _isConnectionSecure,
			int _timeoutConnMillisec) throws FileTransferSessionException {

		ASBuffer buffer;
		int statusCode = NO_PREVIOUS_STATUS_CODE;
		String statusMessage;
		boolean connected = false;

		// These are stored before the login is sent because notificationToBuffer reads m_login and
		// m_channel, including for the notification sent during this login.
		m_login = _login;
		m_password = _password;
		m_channel = _channel;
		m_organization = _organization;
		try {

			SocketFactory socketFactory = null;
			if (_isConnectionSecure) {
				SSLContext sslcontext = OGSSLContext
						.getSSLContext("ogclient.keystore");
				socketFactory = sslcontext.getSocketFactory();
				if (m_logger.isDebugEnabled())
					m_logger.debug("SSL security activated");
			} else
				socketFactory = SocketFactory.getDefault();

			// The socket is created unconnected so that connect can take a timeout. Per
			// java.net.Socket, a timeout of 0 waits with no limit.
			m_socket = socketFactory.createSocket();
			m_socket.connect(new InetSocketAddress(_address, _port),
					_timeoutConnMillisec);
			m_outputStream = m_socket.getOutputStream();
			buffer = new ASBuffer();
			// Every request frame starts with this flag and then the command id. The flag tells
			// the server whether a notification frame follows the request, so it must agree with
			// the _message null check below.
			buffer.appendInt(_message == null ? NOTIFICATION_FALSE
					: NOTIFICATION_TRUE);
			buffer.appendInt(COMMAND_ID_LOGIN);
			buffer.appendString(_login);
			buffer.appendString(_password);
			buffer.appendString(_channel);
			buffer.appendInt(410);
			buffer.appendString(_organization);
			if (m_logger.isDebugEnabled())
				m_logger.debug("Sending login information");
			buffer.writeMessage(m_outputStream);

			m_inputStream = m_socket.getInputStream();
			// The notification frame has to go out after the command frame and before any reply is
			// read. Moving it would change the frame order the server reads.
			if (_message != null) {
				ASBuffer notificacionBuffer = notificationToBuffer(_message);
				notificacionBuffer.writeMessage(m_outputStream);
			}
			buffer = ASBuffer.readMessage(m_inputStream);
			statusCode = buffer.extractInt();
			statusMessage = buffer.extractString();
			if (m_logger.isDebugEnabled()) {
				m_logger.debug("FileTransferStatus code='" + statusCode + "'");
				m_logger.debug("FileTransferStatus message='" + statusMessage
						+ "'");
			}
			connected = true;
		} catch (Exception e) {
			// Any failure up to this point, including SSL context setup, leaves m_connected false,
			// so every other operation keeps refusing to run.
			closeSocket();
			throw (new FileTransferSessionException(
					"Error connecting file transfer client", e));
		}

		if (connected)
			switch (statusCode) {
			// Only a 200 reply marks the session usable. The 401 and other codes throw and leave
			// m_connected false.
			case FileTransferStatus.OK:
				m_connected = true;
				break;

			case FileTransferStatus.INVALID_USERNAME_PASSWORD:
				closeSocket();
				throw new FileTransferSessionException(
						"Invalid username or password");
			default:
				closeSocket();
				throw new FileTransferSessionException(
						"Error connecting file transfer client");

			}
		else {
			throw new FileTransferSessionException("Remote socket closed");
		}
	}

	/**
	 * Delete remote path.
	 * 
	 * @param _remotePath
	 *            path of file to delete, this path is relative to sandbox
	 *            directory position.
	 * @param _message
	 *            optional message whose identification is sent to the server
	 *            for a later notification, or null
	 * 
	 * @throws FileTransferSessionException
	 * 
	 */
	public void deleteFile(String _remotePath, OGMessage _message)
			throws FileTransferSessionException {
		FileTransferStatus status = new FileTransferStatus();
		// m_connected is set only by a 200 login reply and cleared only by a successful
		// disconnect.
		if (m_connected) {
			ASBuffer buffer = new ASBuffer();
			try {
				buffer.appendInt(_message == null ? NOTIFICATION_FALSE
						: NOTIFICATION_TRUE);
				buffer.appendInt(COMMAND_ID_DELETE_FILE);
				buffer.appendString(_remotePath);
				if (m_logger.isDebugEnabled()) {
					m_logger.debug("remote path='" + _remotePath + "'");
				}
				buffer.writeMessage(m_outputStream);

				if (_message != null) {
					ASBuffer notificacionBuffer = notificationToBuffer(_message);
					notificacionBuffer.writeMessage(m_outputStream);
				}

				buffer = ASBuffer.readMessage(m_inputStream);
				status.fromBuffer(buffer);
				int statusCode = status.getCode();
				String statusMessage = status.getMessage();
				if (statusCode == FileTransferStatus.OK) {
					if (m_logger.isDebugEnabled()) {
						m_logger.debug("Delete file successfully");
					}
				} else {
					throw new FileTransferSessionException(
							"Error deleting file. StatusCode='" + statusCode
									+ "' and StatusMessage='" + statusMessage
									+ "'");
				}
			} catch (FileTransferSessionException e) {
				// This rethrow keeps the status code and message from the branch above instead of
				// letting the generic catch wrap them.
				throw e;
			} catch (Exception e) {
				throw (new FileTransferSessionException(
						"Error deleting file", e));
			}
		} else {
			throw new FileTransferSessionException(
					"File transfer client not connected");
		}
	}

	/**
	 * disconnection method
	 * 
	 * @throws FileTransferSessionException
	 */
	public void disconnect() throws FileTransferSessionException {
		if (m_connected) {
			m_logger.debug("Try to disconnect");
			ASBuffer buffer = new ASBuffer();
			try {
				// A disconnect never carries a notification. The socket is closed without waiting
				// for a reply, and a session that is not connected does nothing here.
				buffer.appendInt(NOTIFICATION_FALSE);
				buffer.appendInt(COMMAND_ID_DISCONNECT);
				if (m_logger.isDebugEnabled())
					m_logger.debug("Sending disconnect information");
				buffer.writeMessage(m_outputStream);
				m_socket.close();
				m_connected = false;
			} catch (Exception e) {
				throw (new FileTransferSessionException(
						"Error disconnecting file transfer client", e));
			} finally {
				closeSocket();
			}
		}
	}

	/**
	 * Closes the socket, if any, without a word on failure: the caller already has its error.
	 */
	private void closeSocket() {
		try {
			if (m_socket != null)
				m_socket.close();
		} catch (IOException e) {
			m_logger.warn("Error closing socket", e);
		}
	}

	/**
	 * get a file.
	 * 
	 * @param _localPath
	 *            local path to save the file got
	 * @param _remotePath
	 *            remote path of file to get
	 * 
	 * @throws FileTransferSessionException
	 */
	public void get(String _localPath, String _remotePath)
			throws FileTransferSessionException, GetFileException {
		get(_localPath, _remotePath, false, true, NO_PREVIOUS_CHECKSUM, null);
	}

	/**
	 * get a file.
	 * 
	 * @param _localPath
	 *            local path to save the file got
	 * @param _remotePath
	 *            remote path of file to get
	 * @param _makedirs
	 *            make directories of local path.
	 * 
	 * @throws FileTransferSessionException
	 * @throws GetFileException
	 */
	public void get(String _localPath, String _remotePath, boolean _makedirs)
			throws FileTransferSessionException, GetFileException {
		get(_localPath, _remotePath, false, _makedirs, NO_PREVIOUS_CHECKSUM,
				null);
	}

	/**
	 * Get a file with @_resume parameter. This method allows to restart a get
	 * file action, but this used an extra paramater for obtain the previous
	 * local file checksum.
	 * 
	 * @param _localPath
	 *            local path to save the file got
	 * @param _remotePath
	 *            remote path of file to get
	 * @param _resume
	 *            true for resume download, otherwise false
	 * @param _makedirs
	 *            make directories of local path
	 * @param _previousChecksum
	 *            previous local checksum, -1 indicates that there is no
	 *            previous.
	 * 
	 * @throws FileTransferSessionException
	 * @throws GetFileException
	 */
	public void get(String _localPath, String _remotePath, boolean _resume,
			boolean _makedirs, long _previousChecksum)
			throws FileTransferSessionException, GetFileException {
		get(_localPath, _remotePath, _resume, _makedirs, _previousChecksum, null);
	}

	public void get(String _localPath, String _remotePath, boolean _resume,
			boolean _makedirs, long _previousChecksum, OGMessage _message)
			throws FileTransferSessionException, GetFileException {

		// A resumed get sends the local length and previous checksum, while a plain get always
		// fetches the whole file.
		if (!_resume) {
			getFile(_localPath, _remotePath, _makedirs, _message);
		} else {
			resumeGet(_localPath, _remotePath, _makedirs, _previousChecksum,
					_message);
		}

	}

	/**
	 * Get a normal file from remote to local.
	 * 
	 * @param _localPath
	 *            local path to save the file got
	 * @param _remotePath
	 *            remote path of file to get
	 * @param _mkdirs
	 *            true if the user want to create dirs, otherwise false.
     * @param _message
	 *            optional message whose identification is sent to the server
	 *            for a later notification, or null
	 * 
	 * @throws FileTransferSessionException
	 * @throws GetFileException
	 */
	private void getFile(String _localPath, String _remotePath, boolean _mkdirs, OGMessage _message)
			throws FileTransferSessionException, GetFileException {

		FileTransferStatus status = new FileTransferStatus();
		int statusCode;
        long remoteChecksum = 0;

		if (m_connected) {
			ASBuffer buffer = new ASBuffer();
			try {

				buffer.appendInt(_message == null ? NOTIFICATION_FALSE
						: NOTIFICATION_TRUE);
				buffer.appendInt(COMMAND_ID_GET_FILE);
				buffer.appendString(_remotePath);
				buffer.writeMessage(m_outputStream);

				if (_message != null) {
					ASBuffer notificacionBuffer = notificationToBuffer(_message);
					notificacionBuffer.writeMessage(m_outputStream);
				}
				buffer = ASBuffer.readMessage(m_inputStream);
				statusCode = buffer.extractInt();
				// When the first reply is not 200, it carries only the code. The status details
				// come in a second frame, which is read here so the stream stays in step.
				if (statusCode != FileTransferStatus.OK) {
					buffer = ASBuffer.readMessage(m_inputStream);
					status.fromBuffer(buffer);
					String statusMessage = status.getMessage();
					int errorCode = status.getCode();
					throw new FileTransferSessionException(
							"Error getting file. Status Code="
									+ errorCode + "',:'"
									+ statusMessage + "'");
				}
				// On success, the same reply frame also carries the file size and the remote
				// checksum, both as unsigned ints, in that order.
				long fileSize = buffer.extractUInt();
				remoteChecksum = buffer.extractUInt();
				
				File localFile = getLocalFile(_localPath, _mkdirs);
				FileTransferSessionListener.FileTransferStatus fs = new FileTransferSessionListener.FileTransferStatus();
				fs.m_localPath = _localPath;
				fs.m_remotePath = _remotePath;
				fs.m_totalSize = fileSize;
				fs.m_acumSize = 0;
				fs.m_blockSize = 0;
				// The file bytes follow the reply directly on m_inputStream. Exactly fileSize
				// bytes must be consumed, otherwise the next frame would be read from the middle
				// of the data.
				m_fileUtil.saveFromInputStream(fs, localFile, fileSize,
						m_inputStream, m_ftpListener, new StreamMonitor());

				if (m_logger.isDebugEnabled())
					m_logger.debug("File got with status " + statusCode);
				if (m_logger.isDebugEnabled())
					m_logger.debug("Checking CRC...");
				// The checksum covers the whole saved file. On a mismatch this method throws but
				// does not remove the local file.
				long localChecksum = m_fileUtil.getCheckum(localFile);
                if (m_logger.isDebugEnabled())
                    m_logger.debug("Remote checksum='" + remoteChecksum+ "',local checksum='"+localChecksum+"'");
				if (localChecksum != remoteChecksum){
                    throw new FileTransferSessionException(
                            "Error corrupt file");
                }

			} catch (SocketException ex) {
                throw new GetFileException("Shutdown communication!", remoteChecksum);
            } catch (ASBufferException e) {
				throw new FileTransferSessionException(
						"Buffer error exception", e);

			} catch (IOException e) {
				throw new FileTransferSessionException("I/O error exception",
						e);

			} catch (FileTransferSessionException e) {
				// the server's status or a checksum mismatch reaches the caller as it is
				throw e;
			}

			 catch (Exception e) {
				throw new FileTransferSessionException(
						"Generic error exception", e);

			}
		} else {
			throw new FileTransferSessionException(
					"File transfer client not connected");
		}
	}

	/**
	 * Based on sandbox directory return local path. if directories could be
	 * created, then actives _mkdirs flag.
	 * 
	 * @param _localFilePath
	 *            local path file to get.
	 * @param _mkdirs
	 *            make directories of local path.
	 * 
	 */
	private File getLocalFile(String _localFilePath, boolean _mkdirs) {
		File file;
		// With a sandbox root, local paths resolve under it. Otherwise they resolve against the
		// process working directory.
		if (m_rootDir != null) {
			file = new File(m_rootDir, _localFilePath);
		} else {

			file = new File(_localFilePath);
		}
		// check and create dirs in path if necessary
		File parent = file.getParentFile();
		// The result of mkdirs is not checked. If _mkdirs is false and the parent is missing, the
		// failure only shows when the file is opened.
		if ((parent != null) && !parent.exists()) {
			if (_mkdirs) {
				parent.mkdirs();
			}
		}
		return file;
	}

	/**
	 * return files list of current remote path.
	 * 
	 * @param _remotePath
	 *            remote path of list
	 * @param _message
	 *            optional message whose identification is sent to the server
	 *            for a later notification, or null
	 * 
	 * @throws FileTransferSessionException
	 */
	public String[] list(String _remotePath, OGMessage _message)
			throws FileTransferSessionException{

		FileTransferStatus status = new FileTransferStatus();
		int statusCode;
		if (m_connected) {
			ASBuffer buffer = new ASBuffer();
			try {

				buffer.appendInt(_message == null ? NOTIFICATION_FALSE
						: NOTIFICATION_TRUE);
				buffer.appendInt(COMMAND_ID_LIST);
				buffer.appendString(_remotePath);
				if (m_logger.isDebugEnabled()) {
					m_logger.debug("remote path='" + _remotePath + "'");
				}
				buffer.writeMessage(m_outputStream);

				if (_message != null) {
					ASBuffer notificacionBuffer = notificationToBuffer(_message);
					notificacionBuffer.writeMessage(m_outputStream);
				}
				buffer = ASBuffer.readMessage(m_inputStream);
				statusCode = buffer.extractInt();
				String [] directories;
				if (statusCode == FileTransferStatus.OK) {

					int filesNumber = buffer.extractInt();
					// A negative count is rejected before it can drive the loop below.
					if (filesNumber < 0) {
						throw new FileTransferSessionException(
								"Invalid number of entries in list response: "
										+ filesNumber);
					}
					List<String> entries = new ArrayList<String>();
					for(int k=0;k < filesNumber;k++){
						entries.add(buffer.extractString());
					}
					directories = entries.toArray(new String[entries.size()]);

				} else {
					status.fromBuffer(buffer);
					statusCode = status.getCode();
					String statusMessage = status.getMessage();
					throw new FileTransferSessionException(
							"Error list directory. StatusCode='" + statusCode
									+ "' and StatusMessage='" + statusMessage
									+ "'");
				}
				// After the entries, the server sends a closing status frame. It is read to keep
				// the stream aligned, but its code is only logged and does not change the result.
				buffer = ASBuffer.readMessage(m_inputStream);
				status.fromBuffer(buffer);
				statusCode = status.getCode();
				String statusMessage = status.getMessage();
				if (m_logger.isDebugEnabled()) {
					String logMensage;
					if (statusCode == FileTransferStatus.OK) {
						logMensage = "List directories successfully!";
					} else {
						logMensage = "Error list directory. StatusCode='"
								+ statusCode + "' and StatusMessage='"
								+ statusMessage + "'";
					}
					m_logger.debug(logMensage);
				}
				return directories;
			} catch(Exception e){
                throw (new FileTransferSessionException(
                        "Error in list,check path", e));
            }
		} else {
			throw new FileTransferSessionException(
					"File transfer client not connected");
		}

	}

    /**
     * Create path of ftp directory
     *
     * @param _remotePath
     *            remote path of mkdir
     * @param _message
     *            optional message whose identification is sent to the server
     *            for a later notification, or null
     *
     * @throws FileTransferSessionException
     */
    public void mkdir(String _remotePath, OGMessage _message)
            throws FileTransferSessionException {

        String errorMessage = null;
        FileTransferStatus status = new FileTransferStatus();
        int statusCode;

        if (m_connected) {
            ASBuffer buffer = new ASBuffer();

            try {
                buffer.appendInt(_message == null ? NOTIFICATION_FALSE
                        : NOTIFICATION_TRUE);
                buffer.appendInt(COMMAND_ID_MKDIR);
                buffer.appendString(_remotePath);
                if (m_logger.isDebugEnabled()) {
                    m_logger.debug("remote path='" + _remotePath + "'");
                }
                buffer.writeMessage(m_outputStream);

                if (_message != null) {
                    ASBuffer notificacionBuffer = notificationToBuffer(_message);
                    notificacionBuffer.writeMessage(m_outputStream);
                }
                buffer = ASBuffer.readMessage(m_inputStream);
                status.fromBuffer(buffer);
                statusCode = status.getCode();
                String statusMessage = status.getMessage();
                if (statusCode == FileTransferStatus.OK) {
                    if (m_logger.isDebugEnabled()) {
                        m_logger.debug("Make dirs done successfully!");
                     }
                } else {
                    if (m_logger.isDebugEnabled()) {
                        m_logger.debug("Error to make dirs. StatusCode='" + statusCode
                                + "' and StatusMessage='" + statusMessage + "'");
                    }
                    errorMessage = "Error to make dirs. StatusCode='" + statusCode
                            + "' and StatusMessage='" + statusMessage + "'";
                    throw new FileTransferSessionException(errorMessage);
                }
            } catch (FileTransferSessionException e) {
                throw e;
            } catch(Exception e){
                        throw (new FileTransferSessionException(
                        "Error in mkdir", e));
                }

        }else {
            throw new FileTransferSessionException(
                    "File transfer client not connected");
        }
    }

	/**
	 * Asks the server to move a file.
	 * 
	 * @param _localPath
	 *            local path to put the file move
	 * @param _remotePath
	 *            remote path of file to move.
	 * @param _mkdirs
	 *            true if the user want to create dirs, otherwise false.
	 * @param _message
	 *            optional message whose identification is sent to the server
	 *            for a later notification, or null
	 *
	 * @throws FileTransferSessionException
	 */
	public void moveFile(String _localPath, String _remotePath,
			boolean _mkdirs, OGMessage _message)
			throws FileTransferSessionException {

		if (m_connected) {

			ASBuffer buffer = new ASBuffer();

			try {

				buffer.appendInt(_message == null ? NOTIFICATION_FALSE
						: NOTIFICATION_TRUE);
				buffer.appendInt(COMMAND_ID_MOVE_FILE);
				buffer.appendString(_localPath);
				buffer.appendString(_remotePath);
				buffer.appendBoolean(_mkdirs);
				if (m_logger.isDebugEnabled()) {
					m_logger.debug("local path='" + _localPath + "'"
							+ "remote path='" + _remotePath + "'");
				}
				buffer.writeMessage(m_outputStream);

				if (_message != null) {
					ASBuffer notificacionBuffer = notificationToBuffer(_message);
					notificacionBuffer.writeMessage(m_outputStream);
				}
				buffer = ASBuffer.readMessage(m_inputStream);
				// Unlike get, a failed move carries the code and the message in the same frame, so
				// no second frame is read.
				int statusCode = buffer.extractInt();
				if (statusCode == FileTransferStatus.OK) {
					if (m_logger.isDebugEnabled()) {
						m_logger.debug("Move file successfully");
					}
				} else {
					String statusMessage = buffer.extractString();
					throw new FileTransferSessionException(
							"Error moving file. StatusCode='" + statusCode
									+ "' and StatusMessage='" + statusMessage
									+ "'");
				}
			} catch (FileTransferSessionException e) {
				// This rethrow keeps the server's status message from being wrapped by the generic
				// catch below.
				throw e;
			} catch (Exception e) {
				throw (new FileTransferSessionException("Error moving file", e));
			}
		} else {
			throw new FileTransferSessionException(
					"File transfer client not connected");
		}
	}

	/**
	 * Put,upload a file
	 * 
	 * @param _localPath
	 *            local path file to put.
	 * @param _remotePath
	 *            remote path, this path is relative to sandbox directory.
	 * 
	 * @throws FileTransferSessionException
	 */
	public void put(String _localPath, String _remotePath)
			throws FileTransferSessionException {
		put(_localPath, _remotePath, false, true,  null);
	}

	/**
	 * Put,upload a file.
	 * 
	 * @param _localPath
	 *            local path file to put.
	 * @param _remotePath
	 *            remote path, this path is relative to sandbox directory.
	 * @param _makedirs
	 *            indicate if is necessary to create directories of path.
	 * 
	 * @throws FileTransferSessionException
	 */
	public void put(String _localPath, String _remotePath, boolean _makedirs)
			throws FileTransferSessionException {
		put(_localPath, _remotePath, false, _makedirs,  null);
	}

	/**
	 * Put,upload a file.
	 * 
	 * @param _localPath
	 *            local path file to put.
	 * @param _remotePath
	 *            remote path, this path is relative to sandbox directory.
	 * @param _resume
	 *            true for resume upload, otherwise the file is normally
	 *            putted.
	 * @param _makedirs
	 *            indicate if is necessary to create directories of path.
	 * @throws FileTransferSessionException
	 */
	public void put(String _localPath, String _remotePath, boolean _resume,
			boolean _makedirs) throws FileTransferSessionException {
		put(_localPath, _remotePath, _resume, _makedirs,  null);
	}

	/**
	 * Put,upload a file.
	 * 
	 * @param _localPath
	 *            local path file to put.
	 * @param _remotePath
	 *            remote path, this path is relative to sandbox directory.
	 * @param _resume
	 *            true for resume upload, otherwise the file is normally
	 *            putted.
	 * @param _makedirs
	 *            indicate if is necessary to create directories of path.
	 * @param _message
	 *            optional message whose identification is sent to the server
	 *            for a later notification, or null
	 * @throws FileTransferSessionException
	 */
	public void put(String _localPath, String _remotePath, boolean _resume,
			boolean _makedirs, OGMessage _message)
			throws FileTransferSessionException {

		if (!_resume) {
			putFile(_localPath, _remotePath, _makedirs, _message);
		} else {
			resumePut(_localPath, _remotePath, _makedirs, _message);
		}
	}

	/**
	 * Send file to remote server.
	 * 
	 * @param _localPath
	 *            local path file to put.
	 * @param _remotePath
	 *            remote path, this path is relative to sandbox directory.
	 * @param _mkdirs
	 *            indicate if is necessary to create directories of path.
	 * @param _message
	 *            optional message whose identification is sent to the server
	 *            for a later notification, or null
	 * @throws FileTransferSessionException
	 */
	private void putFile(String _localPath, String _remotePath, boolean _mkdirs, OGMessage _message)
			throws FileTransferSessionException {

		FileTransferStatus status = null;
		int statusCode = NO_PREVIOUS_STATUS_CODE;

		if (m_connected) {

			// For put, the same _mkdirs flag creates local parent directories here and is also
			// sent to the server in the request.
			File localFile = getLocalFile(_localPath, _mkdirs);

			m_logger.info("LOCAL PATH--> " + localFile.getAbsolutePath());

			// A missing local file is rejected before any bytes are written, so the stream never
			// holds a half-sent request.
			if (localFile.exists()) {
				ASBuffer buffer = new ASBuffer();

				try {
					buffer.appendInt(_message == null ? NOTIFICATION_FALSE
							: NOTIFICATION_TRUE);
					buffer.appendInt(COMMAND_ID_PUT_FILE);
					// The request holds size, remote path, checksum and mkdirs flag, in that
					// order. The checksum is computed over the whole local file before anything is
					// written.
					long fileSize = localFile.length();
					buffer.appendUInt(fileSize);
					buffer.appendString(_remotePath);
					long checksum = m_fileUtil.getCheckum(localFile);
					buffer.appendUInt(checksum);
					buffer.appendBoolean(_mkdirs);
					if (m_logger.isDebugEnabled())
						m_logger.debug("Sending put file information");
					buffer.writeMessage(m_outputStream);

					if (_message != null) {
						ASBuffer notificacionBuffer = notificationToBuffer(_message);
						notificacionBuffer.writeMessage(m_outputStream);
					}

					buffer = ASBuffer.readMessage(m_inputStream);
					statusCode = buffer.extractInt();
					// File data is streamed only after a 200 reply. The final status frame is read
					// in either case, and its code alone decides success.
					if (statusCode == FileTransferStatus.OK) {
						FileTransferSessionListener.FileTransferStatus fs = new FileTransferSessionListener.FileTransferStatus();
						fs.m_localPath = _localPath;
						fs.m_remotePath = _remotePath;
						fs.m_totalSize = fileSize;
						fs.m_acumSize = 0;
						fs.m_blockSize = 0;
						m_fileUtil.sendToOutputStream(fs, localFile,
								m_outputStream, m_ftpListener,
								new StreamMonitor());
					}
					buffer = ASBuffer.readMessage(m_inputStream);
					status = new FileTransferStatus();
					status.fromBuffer(buffer);
					if (m_logger.isDebugEnabled()) {
						m_logger.debug("File put with status='"
								+ status.getMessage() + "'");
					}
				} catch (ASBufferException _asBufException) {
					throw new FileTransferSessionException(
							"Error putting file", _asBufException);
				} catch (IOException _ioException) {
					throw new FileTransferSessionException(
							"Error I/O file", _ioException);
				}

				// The first reply code is not checked on its own; only this final status decides
				// whether the put succeeded.
				if (status.getCode() != FileTransferStatus.OK) {
					throw new FileTransferSessionException(status.getMessage());
				}
			} else {
				throw new FileTransferSessionException("Local file not found");
			}

		} else {
			throw new FileTransferSessionException(
					"File transfer client not connected");
		}
	}

	/**
	 * Resume get a remote file to local path
	 * 
	 * @param _localPath
	 *            local path to save the file got
	 * @param _remotePath
	 *            remote path of file to get
	 * @param _mkdirs
	 *            indicate if is necessary to create directories of path.
	 * @param _previousChecksum
	 *            represent a previous checksum value
	 * @param _message
	 *            optional message whose identification is sent to the server
	 *            for a later notification, or null
	 * @throws FileTransferSessionException
	 */
	private void resumeGet(String _localPath, String _remotePath,
			boolean _mkdirs, long _previousChecksum, OGMessage _message)
			throws FileTransferSessionException {

		FileTransferStatus status = new FileTransferStatus();
		int statusCode;

		if (m_connected) {
			ASBuffer buffer = new ASBuffer();

			try {
				File localFile = getLocalFile(_localPath, _mkdirs);

				// The current local length is the resume offset. File.length returns 0 for a
				// missing file, so resuming without a local file fetches from the start.
				long localFileSize = localFile.length();
				m_logger.debug("length of local file='" + localFileSize + "'");
				buffer.appendInt(_message == null ? NOTIFICATION_FALSE
						: NOTIFICATION_TRUE);
				buffer.appendInt(COMMAND_ID_RESUME_GET);
				buffer.appendString(_remotePath);
				buffer.appendUInt(localFileSize);
				// This value is -1 when the caller has no previous checksum, as the plain get
				// overloads never reach this path.
				buffer.appendUInt(_previousChecksum);
				buffer.writeMessage(m_outputStream);
				if (_message != null) {
					ASBuffer notificacionBuffer = notificationToBuffer(_message);
					notificacionBuffer.writeMessage(m_outputStream);
				}
				buffer = ASBuffer.readMessage(m_inputStream);
				statusCode = buffer.extractInt();
				if (statusCode != FileTransferStatus.OK) {
					if (m_logger.isDebugEnabled()) {
						m_logger.debug("Status Code received='"
								+ statusCode + "'");
					}

					buffer = ASBuffer.readMessage(m_inputStream);
					status.fromBuffer(buffer);
					String statusMessage = status.getMessage();
					int errorCode = status.getCode();
					throw new FileTransferSessionException(
							"Error getting file. Status Code="
									+ errorCode + "',:'"
									+ statusMessage + "'");
				}
				long fileSize = buffer.extractUInt();
                long remoteChecksum = buffer.extractUInt();
				FileTransferSessionListener.FileTransferStatus fs = new FileTransferSessionListener.FileTransferStatus();
				fs.m_localPath = _localPath;
				fs.m_remotePath = _remotePath;
				fs.m_totalSize = fileSize;
				fs.m_acumSize = 0;
				fs.m_blockSize = 0;
				// This overload takes localFileSize as the offset, so bytes already on disk are
				// kept and only the rest is read from the stream.
				m_fileUtil.saveFromInputStream(fs, localFile, fileSize,
						localFileSize, m_inputStream, m_ftpListener,
						new StreamMonitor());
				// Unlike getFile, a resumed get is followed by a closing status frame, which must
				// be read before the checksum check.
				buffer = ASBuffer.readMessage(m_inputStream);
				status.fromBuffer(buffer);
				if (m_logger.isDebugEnabled()) {
					m_logger.debug("File got with status='"
							+ status.getMessage() + "' and code='"
							+ status.getCode() + "'");
				}
				if (m_logger.isDebugEnabled()) {
					m_logger.debug("Checking CRC...");
				}
				// The checksum covers the full file, both the part kept from the earlier attempt
				// and the newly received bytes.
				long localChecksum = m_fileUtil.getCheckum(localFile);
				if (m_logger.isDebugEnabled()) {
					m_logger.debug("Remote checksum='"+ remoteChecksum + "',local checksum='"
							+ localChecksum + "'");
				}
                if (localChecksum != remoteChecksum){
                    throw new FileTransferSessionException(
                            "Error corrupt file");
                }
			} catch (ASBufferException e) {
				throw new FileTransferSessionException(
						"Buffer error exception", e);

			} catch (IOException e) {
				throw new FileTransferSessionException("I/O error exception",
						e);

			}
		} else {
			throw new FileTransferSessionException(
					"File transfer client not connected");
		}

	}

	/**
	 * Resumes a put file.
	 * 
	 * @param _localPath
	 *            local path to put the file data
	 * @param _remotePath
	 *            remote path of file to put
	 * @param _mkdirs
	 *            indicate if is necessary to create directories of path.
	 * @param _message
	 *            optional message whose identification is sent to the server
	 *            for a later notification, or null
	 * @throws FileTransferSessionException
	 */
	private void resumePut(String _localPath, String _remotePath,
			boolean _mkdirs, OGMessage _message)
			throws FileTransferSessionException {

		int statusCode = NO_PREVIOUS_STATUS_CODE;
		FileTransferStatus status = null;
		if (m_connected) {
			File localFile = getLocalFile(_localPath, _mkdirs);
			if (localFile.exists()) {
				ASBuffer buffer = new ASBuffer();
				try {
					buffer.appendInt(_message == null ? NOTIFICATION_FALSE
							: NOTIFICATION_TRUE);
					buffer.appendInt(COMMAND_ID_RESUME_PUT);
					long fileSize = localFile.length();
					buffer.appendUInt(fileSize);
					buffer.appendString(_remotePath);
					long checksum = m_fileUtil.getCheckum(localFile);
					buffer.appendUInt(checksum);
					buffer.appendBoolean(_mkdirs);
					if (m_logger.isDebugEnabled()) {
						m_logger.debug("Sending put file information");
					}
					buffer.writeMessage(m_outputStream);

					if (_message != null) {
						ASBuffer notificacionBuffer = notificationToBuffer(_message);
						notificacionBuffer.writeMessage(m_outputStream);
					}

					buffer = ASBuffer.readMessage(m_inputStream);
					statusCode = buffer.extractInt();
					if (statusCode == FileTransferStatus.OK) {
						// On success, the server reports how many bytes it already holds. Sending
						// resumes from that offset, while the checksum sent above still covers the
						// whole local file.
						long remoteFileSize = buffer.extractUInt();
						if (m_logger.isDebugEnabled()) {
							m_logger.debug("Received remote size file='"
									+ remoteFileSize + "'");
						}
						FileTransferSessionListener.FileTransferStatus fs = new FileTransferSessionListener.FileTransferStatus();
						fs.m_localPath = _localPath;
						fs.m_remotePath = _remotePath;
						fs.m_totalSize = fileSize;
						fs.m_acumSize = 0;
						fs.m_blockSize = 0;
						m_fileUtil.sendToOutputStream(fs, localFile,
								m_outputStream, remoteFileSize, m_ftpListener,
								new StreamMonitor());
					}
					// The closing status frame is read whether or not data was sent, and its code
					// alone decides the outcome below.
					buffer = ASBuffer.readMessage(m_inputStream);
					status = new FileTransferStatus();
					status.fromBuffer(buffer);
					if (m_logger.isDebugEnabled()) {
						m_logger.debug("File put with status='"
								+ status.getMessage());
					}

				} catch (IOException _ioException) {
					throw new FileTransferSessionException(
							"Error I/O file", _ioException);
				} catch (ASBufferException _asBufException) {
					throw new FileTransferSessionException(
							"Error putting file", _asBufException);
				}

				if (status.getCode() != FileTransferStatus.OK) {
					throw new FileTransferSessionException(status.getMessage());
				}
			} else {
				throw new FileTransferSessionException("Local file not found");
			}

		} else {
			throw new FileTransferSessionException(
					"File transfer client not connected");
		}
	}

	/**
	 * add file transfer Listener, of this listener will receive a notification
	 * of current status operation by using a identifier, this identifier
	 * receive in get and put operation.
	 * 
	 * @param _listener
	 *            ftp session listener .
	 */
	public void setFileTranferListener(FileTransferSessionListener _listener) {
		// The listener may be null. It is read at the start of each transfer, so setting it during
		// a transfer has no effect on that transfer.
		m_ftpListener = _listener;
	}

    /**
     * Transform OGMessage into ASBuffer with the label parameters (@login and
     * @channel) for fileTransfer
     *
     * @param _message
     *            message (OGMessage) to be sent
     * @return ASBuffer of the message
     * @throws ASBufferException
     */
    private ASBuffer notificationToBuffer(OGMessage _message)
            throws ASBufferException {

        ASBuffer buffer = new ASBuffer();
        buffer.appendString(m_login);
        buffer.appendString(_message.getHeader().getIdentifier());
        buffer.appendString(m_channel);
        // The notification frame holds the login, the message identifier and the channel, followed
        // by the message body.
        _message.toBuffer(buffer, 8192);
        return buffer;
    }

}

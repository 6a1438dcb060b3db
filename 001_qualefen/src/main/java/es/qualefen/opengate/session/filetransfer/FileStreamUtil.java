package es.qualefen.opengate.session.filetransfer;

import es.qualefen.opengate.logging.OGLogger;
import es.qualefen.opengate.session.filetransfer.FileTransferSessionListener.FileTransferStatus;

import java.io.BufferedInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.util.zip.CRC32;
import java.util.zip.CheckedInputStream;

/**
 * Moves file contents between local files and streams in blocks. After each block it reports
 * progress to an optional listener, which may cancel.
 */
public class FileStreamUtil {

	/**
	 * Block size in bytes for the overloads that take no explicit size.
	 */
	protected static final int sm_blockSize = 1024;

	/**
	 * Logger
	 */
	private static final OGLogger m_logger = OGLogger
			.getLogger(FileStreamUtil.class);

	/**
	 * Writes into the file that is passed as argument, the contents of
	 * the inputStream.
	 * @param _status Object containing information about the status of the file transfer
	 * @param _file File to save
	 * @param _fileSize Size of file to save
	 * @param _inputStream Source input stream
	 * @param _progressListener Object tu report progress information
	 * @param _streamMonitor Monitor that reflets activity in the user interface. It notifies that data is being moved.
	 * @throws Exception If it is unable to read from the streams.
	 */
	public void saveFromInputStream(FileTransferStatus _status, File _file, long _fileSize, InputStream _inputStream, FileTransferSessionListener _progressListener, StreamMonitor _streamMonitor) throws Exception {
		// Full overwriting download with the default 1024-byte block.
		saveFromInputStream(_status, _file, _fileSize, _inputStream, sm_blockSize, _progressListener, _streamMonitor);
	}
	
	/**
	 * Writes into the file that is passed as argument, the contents of
	 * the inputStream, from the point
	 * where a previous retrieval was interrupted. It gets the local
	 * file's size in order to know how much has been obtained previously.
	 * For this to work, it asumes that the file is opened in append mode.
	 * @param _status Object containing information about the status of the file transfer
	 *
	 */
	public void saveFromInputStream(FileTransferStatus _status, File _file, long _fileSize, long _localFileSize, InputStream _inputStream, FileTransferSessionListener _progressListener, StreamMonitor _streamMonitor) throws IOException
	{
		// Resumed download with the default block size.
		saveFromInputStream(_status, _file, _fileSize, _localFileSize, _inputStream, sm_blockSize, _progressListener, _streamMonitor);
	}
		
	/**
	 * Appends the missing _fileSize - _localFileSize bytes to _file. Append mode keeps the bytes
	 * already saved. Example: remote 5000 and local 3000 leave 2000 bytes, read as 1024 and then
	 * 976.
	 */
	public void saveFromInputStream(FileTransferStatus _status, File _file, long _fileSize, long _localFileSize, InputStream _inputStream, int _readBlockSize, FileTransferSessionListener _progressListener, StreamMonitor _streamMonitor) throws IOException {
		if (m_logger.isDebugEnabled()) {
			m_logger.debug("Try to save file='" + _file.getCanonicalPath()
								+"','"+ _fileSize+"'");
		}
		FileOutputStream fileOutputStream = new FileOutputStream(_file, true);
		try {
			byte[] bytes = new byte[_readBlockSize];
			long totalBytesReaded = 0;
			long bytesReaded = 0;
			if (m_logger.isDebugEnabled()){
				m_logger.debug("Number of bytes to rest copy='" + (_fileSize - _localFileSize) + 
						"Local file='"+_localFileSize+"',"+"Remote file='"+_fileSize+"'");
			}
			// Zero or negative when the local file is already as large as the remote one, and then the
			// loop does not run.
			long relativeSize = (_fileSize-_localFileSize);
			while (totalBytesReaded < relativeSize) {
				// Caps the last read at the bytes still owed, so no bytes beyond this file are taken
				// from the stream.
				long dataGap = relativeSize - totalBytesReaded;
				if (dataGap < _readBlockSize) bytesReaded = _inputStream.read(bytes,0,(int)dataGap);
				else bytesReaded = _inputStream.read(bytes,0,_readBlockSize);
				if (bytesReaded != -1) {
					totalBytesReaded = totalBytesReaded + bytesReaded;
				}	
				else throw new EOFException("Stream ended after " + totalBytesReaded + " of " + relativeSize + " bytes");
				_streamMonitor.update();
			
				fileOutputStream.write(bytes,0,(int)bytesReaded);
				fileOutputStream.flush();
			
				// Counts only bytes read in this call, not those already in the local file. So
				// endTransfer is true only when m_totalSize holds that remaining count.
				_status.m_acumSize = totalBytesReaded;
				_status.m_blockSize = _readBlockSize;
				boolean endTransfer = (_status.m_acumSize==_status.m_totalSize);
				if (_progressListener != null) {
					// A cancel answer ends the loop, and the bytes written so far stay in the file.
					int action = _progressListener.handleGetProgress(_status, 100, "", endTransfer);
					if (action==FileTransferSessionListener.FT_ACTION_CANCEL) {
						break;
					}
				}
			}
		} finally {
			fileOutputStream.close();
		}
	}
	/**
	 * Overwrites _file with _fileSize bytes while holding an exclusive lock on that range. If the
	 * lock is refused, nothing is read from the stream, the file is left as it was and an
	 * IOException is thrown.
	 */
	public void saveFromInputStream(FileTransferStatus _status, File _file, long _fileSize, InputStream _inputStream, int _readBlockSize, FileTransferSessionListener _progressListener, StreamMonitor _streamMonitor) throws Exception {
		if (m_logger.isDebugEnabled()) {
			m_logger.debug("Try to save file='" + _file.getCanonicalPath()
								+"','"+ _fileSize+"'");
		}
		// Opened without truncating: the old contents go only once the lock is held.
		FileOutputStream fileOutputStream = new FileOutputStream(_file, true);
		FileChannel channel = fileOutputStream.getChannel();
		FileLock fLock = null;
		try {
			// tryLock returns null instead of waiting when another program holds an overlapping lock.
			fLock = channel.tryLock(0,_fileSize,false);
			if (fLock != null) {
				channel.truncate(0);
				byte[] bytes = new byte[_readBlockSize];
				long totalBytesReaded = 0;
				long bytesReaded = 0;
				// Same block loop as the resumed download, counting from zero up to _fileSize.
				while (totalBytesReaded < _fileSize) {
					long dataGap = _fileSize - totalBytesReaded;
					if (dataGap < _readBlockSize) bytesReaded = _inputStream.read(bytes,0,(int)dataGap);
					else bytesReaded = _inputStream.read(bytes,0,_readBlockSize);
					if (bytesReaded != -1) {
						totalBytesReaded = totalBytesReaded + bytesReaded;
					}
					else throw new EOFException("Stream ended after " + totalBytesReaded + " of " + _fileSize + " bytes");
					fileOutputStream.write(bytes,0,(int)bytesReaded);
					fileOutputStream.flush();
					_streamMonitor.update();
					_status.m_acumSize = totalBytesReaded;
					_status.m_blockSize = _readBlockSize;
					boolean endTransfer = (_status.m_acumSize==_status.m_totalSize);
					if (_progressListener != null) {
						int action = _progressListener.handleGetProgress(_status, 100, "", endTransfer);
						if (action==FileTransferSessionListener.FT_ACTION_CANCEL) {
							break;
						}
					}
				}
				fLock.release();
				fileOutputStream.close();
			} else {
				if (m_logger.isDebugEnabled()) m_logger.debug("Error getting lock to file!!!");
				throw new IOException("File '" + _file + "' is locked by another program");
			}
		} catch (Exception _e) {
			m_logger.error("Exception caught!",_e);
			if (fLock != null) fLock.release();
			fileOutputStream.close();
			// Rethrown after logging so the caller still sees the failure.
			throw (_e);
		}
		
	}
	/**
	 * Reads the contents of the file that is passed as argument and
	 * write it into the outputStream.
	 * @param _file File to read from
	 * @param _outputStream The output stream to write to.
	 * @param _progressListener Object tu report progress information
	 * @param _streamMonitor Monitor that reflets activity in the user interface. It notifies that data is being moved.
	 * @throws IOException
	 */
	
	public void sendToOutputStream(FileTransferStatus _status, File _file, OutputStream _outputStream, long _localSize,FileTransferSessionListener _progressListener, StreamMonitor _streamMonitor) throws IOException {
		// Resumed upload with the default block size.
		sendToOutputStream(_status, _file, _outputStream,sm_blockSize, _localSize, _progressListener, _streamMonitor);
	}
	/**
	 * 
	 * Copies a file from a position specified by the parameter _localSize.
	 * Skips this position and copies the rest of the file.
	 * 
	 */
	public void sendToOutputStream(FileTransferStatus _status, File _file, OutputStream _outputStream, int _blockSize, long _localSize,FileTransferSessionListener _progressListener, StreamMonitor _streamMonitor) throws IOException {
		String response = null;
		if (m_logger.isDebugEnabled()) {
			m_logger.debug("Reading file ='" + _file.getCanonicalPath()
			+ "','"+ _file.length()+"'");
		}
		byte[] bytes = new byte[_blockSize];
		FileInputStream fileInputStream = new FileInputStream(_file);
		try {
			// Skips the bytes the receiver already has. Example: a 5000-byte file with _localSize 3000
			// sends the last 2000.
			fileInputStream.skip(_localSize);
			long totalBytesReaded = 0;
			int bytesReaded = fileInputStream.read(bytes); 
			// Progress counts only bytes sent by this call, starting from the first block rather than
			// from _localSize.
			totalBytesReaded = bytesReaded;
			while (bytesReaded != -1) {
				_outputStream.write(bytes, 0, bytesReaded);
				_outputStream.flush();
				_status.m_acumSize = totalBytesReaded;
				_status.m_blockSize = _blockSize;
				boolean endTransfer = (_status.m_acumSize==_status.m_totalSize);
				if (_progressListener != null) {
					int action = _progressListener.handlePutProgress(_status, 100, "", endTransfer);
					// Cancelling stops before the next read, so the block just written is the last one
					// sent.
					if (action==FileTransferSessionListener.FT_ACTION_CANCEL) break;
				}
				bytesReaded = fileInputStream.read(bytes);
				_streamMonitor.update();
				if (bytesReaded != -1) {
					totalBytesReaded = totalBytesReaded + bytesReaded;
				}
			}
		} finally {
			fileInputStream.close();
		}
	}
	
	public void sendToOutputStream(FileTransferStatus _status, File _file, OutputStream _outputStream,FileTransferSessionListener _progressListener, StreamMonitor _streamMonitor) throws IOException {
		sendToOutputStream(_status, _file, _outputStream, sm_blockSize, _progressListener, _streamMonitor);
	}
	
	/**
	 * Sends the whole file in _blockSize chunks. The listener sees the running total after each
	 * chunk is written and flushed.
	 */
	public void sendToOutputStream(FileTransferStatus _status, File _file, OutputStream _outputStream,int _blockSize, FileTransferSessionListener _progressListener, StreamMonitor _streamMonitor) throws IOException {
		String response = null;
		if (m_logger.isDebugEnabled()) {
			m_logger.debug("Reading file ='" + _file.getCanonicalPath()
			+ "','"+ _file.length()+"'");
		}
		byte[] bytes = new byte[_blockSize];
		FileInputStream fileInputStream = new FileInputStream(_file);
		try {
			long totalBytesReaded = 0;
			int bytesReaded = fileInputStream.read(bytes); 
			// For an empty file the first read returns -1, so nothing is written and the listener is
			// never called.
			totalBytesReaded = bytesReaded;
			while (bytesReaded != -1) {
				_outputStream.write(bytes, 0, bytesReaded);
				_outputStream.flush();
				if (m_logger.isDebugEnabled()){
					m_logger.debug("total bytes readed: "+totalBytesReaded);
				}
				_status.m_acumSize = totalBytesReaded;
				_status.m_blockSize = _blockSize;
				boolean endTransfer = (_status.m_acumSize==_status.m_totalSize);
				if (_progressListener != null) {
					int action = _progressListener.handlePutProgress(_status, 100, "", endTransfer);
					if (action==FileTransferSessionListener.FT_ACTION_CANCEL) break;
				}
				_streamMonitor.update();
				bytesReaded = fileInputStream.read(bytes);
				if (bytesReaded != -1) {
					totalBytesReaded = totalBytesReaded + bytesReaded;
				}
			}
		} finally {
			fileInputStream.close();
		}
	}
	/**
	 * Gets the checksum of a file.
	 * @param _fileToCheck File to get checksum from.
	 * @return The checksum assigned to the file.
	 * @throws IOException If it is unable to read from the file.
	 */
	public long getCheckum(File _fileToCheck) throws IOException {
		// CRC32 over every byte of the file. An empty file gives 0.
		FileInputStream fileInputStream = new FileInputStream(_fileToCheck);
		CRC32 crc32 = new CRC32();
		CheckedInputStream checkedInputStream = new CheckedInputStream(fileInputStream, crc32);
		// The buffer pulls large chunks through the checked stream, so the CRC still sees every
		// byte while the loop reads one at a time.
		BufferedInputStream bufferedInputStream = new BufferedInputStream(checkedInputStream);
		while (bufferedInputStream.read() != -1) {
			// reading the whole stream feeds every byte into the checksum
		}
		// Read before close. Closing the buffered stream also closes the inner streams.
		long checksum = checkedInputStream.getChecksum().getValue();
		bufferedInputStream.close();
		return checksum;
	}
	
	/**
	 * Checks if a file is being manipulated before an attempt is done to get
	 * access to it, thus avoiding to find read errors or similar.
	 * @param _fileToCheck File to check
	 * @return <code>true</code> if nobody is having access to it. <code>false</code> in any other case.
	 * @throws IOException
	 */
	public boolean testLock(File _fileToCheck) throws IOException {
		if (m_logger.isDebugEnabled()) m_logger.debug("testLock... "+_fileToCheck.length());
		boolean response = true;
		FileInputStream fileInputStream = new FileInputStream(_fileToCheck);
		FileChannel channel = fileInputStream.getChannel();
		// A shared lock is needed because the channel comes from an input stream, which is open
		// only for reading. Long.MAX_VALUE covers the file even if it grows. The lock ends when
		// the channel closes, so the result only describes this moment.
		FileLock fLock = channel.tryLock(0, Long.MAX_VALUE, true);
		if (fLock != null) {
			if (m_logger.isDebugEnabled()) {
				m_logger.debug("tryLock not is null");
				m_logger.debug("File length: "+_fileToCheck.length());
			}
		} else {
			if (m_logger.isDebugEnabled())m_logger.debug("tryLock is null");
			response = false;
		}
		//resources are released even if fLock is null.
		channel.close();
		fileInputStream.close();
		if (m_logger.isDebugEnabled()) {
			m_logger.debug("Returning "+response);
			m_logger.debug("File length: "+_fileToCheck.length());
		}
		return response;
	}
	

}

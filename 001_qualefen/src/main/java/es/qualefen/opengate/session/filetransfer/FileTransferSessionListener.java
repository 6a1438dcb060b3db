/*
 * Progress callbacks for FileStreamUtil's copy loops. After each block, a loop fills the shared
 * FileTransferStatus and calls handleGetProgress when receiving or handlePutProgress when sending.
 * The copy stops when FT_ACTION_CANCEL is returned.
 */
package es.qualefen.opengate.session.filetransfer;

public interface FileTransferSessionListener {
	public class FileTransferStatus {
		public String m_localPath;
		public String m_remotePath;
		public long m_totalSize;
		/**
		 * Bytes copied so far by the current call; the end flag is set when this equals
		 * m_totalSize.
		 */
		public long m_acumSize;
		public int m_blockSize;
	}
	
	/**Continuar con la transferencia*/
	public static final int FT_ACTION_CONTINUE=0;
	/**Cancelar la transferencia*/
	public static final int FT_ACTION_CANCEL=1;
	
	
	int handlePutProgress(FileTransferStatus _status, int _percentIterval, String _name, boolean _endTransfer);
	int handleGetProgress(FileTransferStatus _status, int _percentIterval, String _name, boolean _endTransfer);
}

package es.qualefen.opengate.session.filetransfer;

import es.qualefen.utils.asbuffer.ASBuffer;
import es.qualefen.utils.asbuffer.ASBufferException;

/**
 * This class is used to return information about the status of the current
 * file transfer, in response to a synch or asynch request.
 * If there is an error, m_code contains the error code.
 * In that case, m_message contains the description of the error.
 *
 */
public class FileTransferStatus
{
	/**
	 * Result codes stored in m_code.
	 */
	public static final int OK = 200;
	
	public static final int INVALID_USERNAME_PASSWORD = 401;
	public static final int SERVER_ERROR = 500;
	
	public static final int FILE_NOT_FOUND = 601;
	public static final int CORRUPT_FILE = 602;
	public static final int VERSION_MISMATCH = 603;
	public static final int FILE_LOCKED = 604;
	
	/**
	 * Stays -1 until a code is set, and none of the constants use that value.
	 */
	private int m_code = -1;
	private String m_message = "";
	
	/**
	 * Contains the size actually transfered so far.
	 * If -1 then all file has been transfered.
	 */
	private long m_sizeTransfered = -1;
	
	public FileTransferStatus()
	{
		
	}

	public FileTransferStatus(int _code,String _string)
	{
		m_code = _code;
		m_message = _string;
	}

	public int getCode() 
	{
		return m_code;
	}

	public void setCode(int _code) 
	{
		this.m_code = _code;
	}

	public String getMessage() 
	{
		return m_message;
	}

	public void setMessage(String _string) 
	{
		this.m_message = _string;
	}
	
	/**
	 * Serialises only the code and then the message. m_sizeTransfered is not included, so
	 * fromBuffer reads the same two fields in the same order.
	 */
	public ASBuffer toBuffer() throws ASBufferException
	{
		ASBuffer buffer = new ASBuffer();
		buffer.appendInt(m_code);
		buffer.appendString(m_message);
		return buffer;
	}
	
	public void fromBuffer(ASBuffer _buffer) throws ASBufferException
	{
		m_code = _buffer.extractInt();
		m_message = _buffer.extractString();
	}
	
	public String toString()
	{
		return "code: "+Integer.toString(m_code)+", message:"+m_message;
	}

	public long getSizeTransfered() {
		return m_sizeTransfered;
	}

	public void setSizeTransfered(long sizeTransfered) {
		this.m_sizeTransfered = sizeTransfered;
	}

}

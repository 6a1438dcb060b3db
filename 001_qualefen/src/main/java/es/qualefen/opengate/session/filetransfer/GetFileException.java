package es.qualefen.opengate.session.filetransfer;

import es.qualefen.opengate.lang.SerialVersionuidGenerator;

/**
 * 
 * Common type of exceptions that can occur with a GetFile
 *
 */
public class GetFileException extends Exception {

	/**
	 * Derived from the revision and date keyword strings.
	 */
	private static final long serialVersionUID = SerialVersionuidGenerator.
													fromCVSVersion	("$Revision: 1.1 $", 
																	 "$Date: 2010/02/10 15:13:20 $");
	
	/*** Handles the error code**/
	private int code;
	/**Message returned by getMessage(), set through setMessage()*/
	private String message = null;
	
	/**Contains the checksum of the remote file*/
	private long checksumRemote;
	
	public GetFileException() 
	{
		super();
	}
	
	public GetFileException(String _message) 
	{
		super(_message);
	}
	
	public GetFileException(String _message,long _ckecksum) 
	{
		super(_message);
		setChecksumRemote(_ckecksum);
	}
	
	
	public long getChecksumRemote() 
	{
		return checksumRemote;
	}
	public void setChecksumRemote(long _checksumRemote) 
	{
		this.checksumRemote = _checksumRemote;
	}

	public int getCode() {
		return code;
	}

	public void setCode(int _code) {
		code = _code;
	}


	/**
	 * Overrides Throwable's message. A text given to a constructor is not returned here, and the
	 * result is null until setMessage is called.
	 */
	public String getMessage() {
		return message;
	}

	public void setMessage(String _message) {
		message = _message;
	}	
}

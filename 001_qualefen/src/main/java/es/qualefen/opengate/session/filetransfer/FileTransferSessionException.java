/*
 * Checked exception for file-transfer session failures. Each of its four constructors passes its
 * message and cause straight to Exception.
 */
package es.qualefen.opengate.session.filetransfer;

import es.qualefen.opengate.lang.SerialVersionuidGenerator;

/**
 * 
 * Common type of exceptions that can occur with a FileTransferSession
 *
 */
public class FileTransferSessionException extends Exception {

	/**
	 * SerialVersionuidGenerator computes this id from the two keyword strings; the id is not
	 * written as a literal.
	 */
	private static final long serialVersionUID = SerialVersionuidGenerator.
													fromCVSVersion	("$Revision: 1.1 $", 
																	 "$Date: 2010/02/10 15:13:20 $");

	public FileTransferSessionException() {
		super();
	}
	public FileTransferSessionException(String message) {
		super(message);
	}
	public FileTransferSessionException(String message, Throwable cause) {
		super(message,cause);
	}	
	public FileTransferSessionException(Throwable cause) {
		super(cause);
	}	
}

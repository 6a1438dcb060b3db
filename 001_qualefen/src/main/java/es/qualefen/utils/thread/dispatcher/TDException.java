package es.qualefen.utils.thread.dispatcher;

import es.qualefen.opengate.lang.SerialVersionuidGenerator;

/**
 * Exception ThreadDispatcherException
 * 
 */
public class TDException extends Exception {
	// -------------------------------------------
	//								Static members
	// -------------------------------------------
	/**
	 * Class serial id
	 */
	private static final long serialVersionUID = 
		SerialVersionuidGenerator.fromCVSVersion("$Revision: 1.1 $","$Date: 2010/02/10 15:13:24 $");

	// -------------------------------------------
	//								Constructors
	// -------------------------------------------
	/**
	 * Constructor. Creates an exception with message
	 * @param s Exception message
	 */
	public TDException(String s) {
		// Only the message is kept. An interrupt turned into this exception by the dispatcher
		// arrives without its cause.
		super(s);
	}
}

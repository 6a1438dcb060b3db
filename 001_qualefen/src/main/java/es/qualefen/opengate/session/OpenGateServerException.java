/*
 * Checked exception whose four constructors pass message and cause straight to Exception.
 */
package es.qualefen.opengate.session;

import es.qualefen.opengate.lang.SerialVersionuidGenerator;

/**
 * A same-named class in the platform package has the same constructors; the import decides which
 * one a catch clause matches.
 */
public class OpenGateServerException extends Exception {

	private static final long serialVersionUID = 
		SerialVersionuidGenerator.fromCVSVersion( "$Revision: 1.1 $", "$Date: 2010/02/10 15:13:20 $" );

	public OpenGateServerException( ) {
		super( );
	}

	public OpenGateServerException( String _message, Throwable cause ) {
		super( _message, cause );
	}

	public OpenGateServerException( String _message ) {
		super( _message );
	}

	public OpenGateServerException( Throwable cause ) {
		super( cause );
	}
}

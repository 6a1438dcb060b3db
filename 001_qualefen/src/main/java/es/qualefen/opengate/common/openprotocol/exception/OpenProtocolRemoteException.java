/*
 * Checked exception with only the implicit no-argument constructor, so it carries no message or
 * cause.
 */
package es.qualefen.opengate.common.openprotocol.exception;

import es.qualefen.opengate.lang.SerialVersionuidGenerator;

public class OpenProtocolRemoteException extends Exception {

	private static final long serialVersionUID = SerialVersionuidGenerator.fromCVSVersion( "$Revision: 1.1 $", "$Date: 2010/02/10 15:13:19 $" );
}

/*
 * Checked exception that carries only a message; its serialVersionUID is computed by
 * SerialVersionuidGenerator from revision and date strings.
 */
package es.qualefen.utils.comms.tcp.cbroker;

import es.qualefen.opengate.lang.SerialVersionuidGenerator;

public class CBrokerTimeoutException extends Exception {

	private static final long serialVersionUID = SerialVersionuidGenerator.fromCVSVersion("$Revision: 1.1 $", "$Date: 2010/02/10 15:13:22 $");

	public CBrokerTimeoutException(String excp) {
		super(excp);
	}
	
}

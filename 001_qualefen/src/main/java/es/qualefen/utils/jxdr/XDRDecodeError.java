/*
 * Exception that XDRStream throws when a read needs more bytes than remain unread; it always
 * carries reason code 2.
 */
package es.qualefen.utils.jxdr;

import es.qualefen.opengate.lang.SerialVersionuidGenerator;

public class XDRDecodeError  extends XDRError{

	public XDRDecodeError(String message){
		super(message, 2);
	}

	private static final long serialVersionUID = SerialVersionuidGenerator.fromCVSVersion(
			"$Revision: 1.1 $", "$Date: 2010/02/10 15:13:23 $");


}

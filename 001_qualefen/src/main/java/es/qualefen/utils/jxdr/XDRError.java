/*
 * Checked exception thrown by XDRStream reads; it carries an integer reason code that callers read
 * with getReason.
 */
package es.qualefen.utils.jxdr;

import es.qualefen.opengate.lang.SerialVersionuidGenerator;

public class XDRError  extends Exception {

	int reason;

	public XDRError(String message) {
		super(message);
		// The message-only constructor defaults the reason to 16, while XDRDecodeError passes 2
		// instead.
		reason = 16;
	} 
	
	public XDRError(String message, int reason) {
		super(message);
		this.reason = reason;
	}

	public int getReason(){
		return reason;
	}
	private static final long serialVersionUID = SerialVersionuidGenerator.fromCVSVersion(
    		"$Revision: 1.1 $", "$Date: 2010/02/10 15:13:23 $");
}

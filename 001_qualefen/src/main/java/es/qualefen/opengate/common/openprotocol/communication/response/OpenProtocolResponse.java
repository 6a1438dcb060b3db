/*
 * Represents a protocol response: the constructor puts a response header into the inherited header
 * field, and getResponseHeader casts that field back to its response type.
 */
package es.qualefen.opengate.common.openprotocol.communication.response;

import es.qualefen.opengate.common.openprotocol.OpenProtocolConstants;
import es.qualefen.opengate.common.openprotocol.communication.OpenProtocolCommunication;

public class OpenProtocolResponse extends OpenProtocolCommunication {

	public OpenProtocolResponse() {
		m_header = new OpenProtocolResponseHeader();
	}
	
	public int getType() {
		return OpenProtocolConstants.RESPONSE_TYPE;
	}
	
	public OpenProtocolResponseHeader getResponseHeader() {
		// The cast throws ClassCastException if the inherited field was later set to another
		// header type.
		return (OpenProtocolResponseHeader)m_header;
	}

}

/*
 * Response header that adds an integer result code to the inherited method, and prints both
 * through a short-prefix ToStringBuilder.
 */
package es.qualefen.opengate.common.openprotocol.communication.response;

import es.qualefen.opengate.common.openprotocol.communication.OpenProtocolCommunicationHeader;
import es.qualefen.opengate.common.openprotocol.communication.message.parameter.OPInteger;

import org.apache.commons.lang.builder.StandardToStringStyle;
import org.apache.commons.lang.builder.ToStringBuilder;

public class OpenProtocolResponseHeader extends OpenProtocolCommunicationHeader {

	private OPInteger m_resultCode;
	
	public int getResultCode() {
		// The field starts null, so calling this before setResultCode throws NullPointerException.
		return m_resultCode.getInteger();
	}
	
	public void setResultCode(int _resultCode) {
		m_resultCode = new OPInteger(_resultCode);
	}
	
	@Override
	public String toString() {
		ToStringBuilder builder = new ToStringBuilder(this, StandardToStringStyle.SHORT_PREFIX_STYLE);

		builder.append("Method",getMethod());
		// The OPInteger is appended as an object, so its own toString decides the text.
		builder.append("ResultCode", m_resultCode);
		return builder.toString();
	}
}

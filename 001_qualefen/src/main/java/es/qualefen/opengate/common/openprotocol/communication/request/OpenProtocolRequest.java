package es.qualefen.opengate.common.openprotocol.communication.request;

import es.qualefen.opengate.common.openprotocol.OpenProtocolConstants;
import es.qualefen.opengate.common.openprotocol.communication.OpenProtocolCommunication;

/**
 * Clase que encapsula una comunicación del protocolo <i>Open Protocol</i> de 
 * tipo <i>request</i>.
 *
 * @see    OpenProtocolCommunication
 */
public class OpenProtocolRequest 
	extends OpenProtocolCommunication
{
	/**
	 * Constructor básico; crea el header de tipo <i>request</i>.
	 */
	public OpenProtocolRequest()
	{
		// The header is created here, so the cast in getRequestHeader holds unless m_header is
		// replaced.
		m_header = new OpenProtocolRequestHeader();
	}
	
	/**
	 * Devuelve el tipo de comunicación (<i>request</i>).
	 * 
	 * @see OpenProtocolCommunication#getType()
	 */
	@Override
	public int getType() 
	{
		// 1 marks a request and is returned for every instance of this class.
		return OpenProtocolConstants.REQUEST_TYPE;
	}
	
	/**
	 * Devuelve el header del mensaje.
	 * 
	 * @return El header del mensaje.
	 */
	public OpenProtocolRequestHeader getRequestHeader()
	{
		return (OpenProtocolRequestHeader)m_header;
	}
}

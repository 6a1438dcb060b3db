package es.qualefen.opengate.session.filetransfer;

import es.qualefen.opengate.common.ogmessage.OGMessage;
import es.qualefen.utils.asbuffer.ASBuffer;
import es.qualefen.utils.asbuffer.ASBufferException;

public class Notification {

	public String m_from = null;
	public String m_to = null;
	public String m_channel = null;
	
	public OGMessage m_ogmessage = null;

	/**
	 * m_from and m_channel stay null until their setters are called.
	 */
	public Notification(String _to,OGMessage _ogmessage){
		m_to = _to;
		m_ogmessage = _ogmessage;
	}
	  
	//Loading information from this object into the utilized buffer.
	public ASBuffer toBuffer() throws ASBufferException {
		// Field order is from, to, channel, then the message. fromBuffer must read them back in
		// exactly this order.
		ASBuffer buffer = new ASBuffer();
		buffer.appendString(m_from);
		buffer.appendString(m_to);
		buffer.appendString(m_channel);
		
		// Written with the same 8192 limit that fromBuffer passes when reading.
		m_ogmessage.toBuffer(buffer, 8192);
		
		return buffer;
	}
	  
	/*** 
	 * Sets the information contained in the buffer into the corresponding objects.
	 * @param _buffer Buffer in which the information was stored
	 * @throws ASBufferException
	 */
	public void fromBuffer(ASBuffer _buffer) throws ASBufferException {
		m_from = _buffer.extractString();
		m_to = _buffer.extractString();	
		m_channel = _buffer.extractString();
		// m_ogmessage must already be set, because it is filled in place rather than created here.
		m_ogmessage.fromBuffer(_buffer, 8192);
	}
	
	/******* Setters and getters below. *******/
	
	public String getChannel() {
		return m_channel;
	}


	public void setChannel(String _channel) {
		this.m_channel = _channel;
	}


	public String getFrom() {
		return m_from;
	}


	public void setFrom(String _from) {
		this.m_from = _from;
	}


	public String getTo() {
		return m_to;
	}


	public void setTo(String _to) {
		this.m_to = _to;
	}


	public OGMessage getOgmessage() {
		return m_ogmessage;
	}


	public void setOgmessage(OGMessage _ogmessage) {
		this.m_ogmessage = _ogmessage;
	}
}

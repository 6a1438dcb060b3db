/*
 * Holds an SMS result code and description and writes them to an OGMessage as two data units, code
 * first and then description. Reading takes them back in the same order. The overloads that take
 * an operation name and identifier create a new message with that header and delegate to the
 * writer.
 */
package es.qualefen.opengate.session.sms;

import es.qualefen.opengate.common.ogmessage.OGDataUnitIterator;
import es.qualefen.opengate.common.ogmessage.OGMessage;
import es.qualefen.opengate.session.mapped.OGMappedSession;
import es.qualefen.opengate.session.mapped.serializable.OGSerializable;

public class OGSmsResponse implements OGSerializable {

	private OGMappedSession m_mappedSession = null;

	// attributes
	private int m_code;
	private String m_descripton;
	
	// constructor
	public OGSmsResponse() {
	}
	
	public OGSmsResponse(OGMappedSession _mappedSession) {
		m_mappedSession = _mappedSession;
	}

	public int getCode() {
		return m_code;
	}
	
	public String getDescripton() {
		return m_descripton;
	}


	public void setCode(int _code) {
		m_code = _code;
	}

	public void setDescripton(String _descripton) {
		m_descripton = _descripton;
	}

	@Override
	public OGMessage toOGMessage(String _operationName) {
		return toOGMessage(_operationName, null);
	}

	@Override
	public OGMessage toOGMessage(String _operationName, String _identifier) {
		OGMessage ogMessage = new OGMessage();
		ogMessage.getHeader().setOperationName(_operationName);
		// A null identifier leaves the header identifier as the new OGMessage sets it.
		if (_identifier != null) {
			ogMessage.getHeader().setIdentifier(_identifier);
		}

		return toOGMessage(ogMessage);
	}

	@Override
	public OGMessage toOGMessage() {
		OGMessage ogMessage = new OGMessage();

		return toOGMessage(ogMessage);
	}
	
	/**
	 * Example: code 101 with description "too long" becomes the units 101 then "too long".
	 */
	@Override
	public OGMessage toOGMessage(OGMessage _ogMessage) {
		int size = 0;
		_ogMessage.addData(m_code);
		_ogMessage.addData(m_descripton);
		return _ogMessage;
	}
	
	@Override
	public void fromOGMessage(OGMessage _ogMessage) {
		fromOGMessage(_ogMessage.getDataUnitIterator());
	}

	@Override
	public void fromOGMessage(OGDataUnitIterator _ogDUiterator) {
		int size = 0;
		m_code = _ogDUiterator.nextDataUnit().getIntValue();
		m_descripton = _ogDUiterator.nextDataUnit().getStringValue();
	}

}

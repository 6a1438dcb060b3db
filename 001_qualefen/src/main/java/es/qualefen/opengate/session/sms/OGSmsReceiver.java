/*
 * Passes incoming SMS into the mapped session as OG_SMS_IN_EVT events, either with no destination
 * or to a given one. Its own serialization carries no fields. Writing returns the given message
 * with no data added, and reading consumes no data units. The overloads that take an operation
 * name therefore only build a message header.
 */
package es.qualefen.opengate.session.sms;

import es.qualefen.opengate.common.ogmessage.OGDataUnitIterator;
import es.qualefen.opengate.common.ogmessage.OGMessage;
import es.qualefen.opengate.session.OpenGateSessionException;
import es.qualefen.opengate.session.mapped.OGMappedSession;
import es.qualefen.opengate.session.mapped.serializable.OGSerializable;

public class OGSmsReceiver implements OGSerializable {

	private OGMappedSession m_mappedSession = null;
	
	// constructor
	public OGSmsReceiver() {
	}

	/**
	 * handleSms needs this session; the no-argument constructor leaves it null.
	 */
	public OGSmsReceiver(OGMappedSession _mappedSession) {
		m_mappedSession = _mappedSession;
	}

	// OGSerializable methods
	@Override
	public OGMessage toOGMessage(String _operationName) {
		return toOGMessage(_operationName, null);
	}

	@Override
	public OGMessage toOGMessage(String _operationName, String _identifier) {
		OGMessage ogMessage = new OGMessage();
		ogMessage.getHeader().setOperationName(_operationName);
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
	 * Adds no data units and returns the given message unchanged.
	 */
	@Override
	public OGMessage toOGMessage(OGMessage _ogMessage) {
		int size = 0;
		return _ogMessage;
	}
	
	@Override
	public void fromOGMessage(OGMessage _ogMessage) {
		fromOGMessage(_ogMessage.getDataUnitIterator());
	}

	/**
	 * Consumes no data units, so the iterator stays where it was.
	 */
	@Override
	public void fromOGMessage(OGDataUnitIterator _ogDUiterator) {
		int size = 0;
	}
	
	// request methods
	
	public void handleSms(OGSms _oGSms) throws OpenGateSessionException {
		// OG_SMS_IN_EVT is the single operation name OGSmsReceiverHandler subscribes to.
		m_mappedSession.sendEvent(_oGSms, "OG_SMS_IN_EVT");
	}
	
	public void handleSms(OGSms _oGSms, String _destination) throws OpenGateSessionException {
		m_mappedSession.sendEvent(_oGSms, "OG_SMS_IN_EVT", _destination);
	}
}

/*
 * Holds an SMS, made of text, sender telephone, adapter telephone and lists of destination
 * telephones and users, and converts it to and from an OGMessage as a flat sequence of data units.
 * Writing appends the text, sender and adapter, then each list as a count followed by its strings.
 * Reading consumes data units in exactly that order, so writer and reader must stay in step. The
 * overloads that take an operation name and identifier create a new message, set its header and
 * delegate to the writer. Reading a whole message also keeps that message so getIdentifier can
 * read its header.
 */
package es.qualefen.opengate.session.sms;

import es.qualefen.opengate.common.ogmessage.OGDataUnitIterator;
import es.qualefen.opengate.common.ogmessage.OGMessage;
import es.qualefen.opengate.session.mapped.OGMappedSession;
import es.qualefen.opengate.session.mapped.serializable.OGSerializable;

import java.util.ArrayList;
import java.util.List;

public class OGSms implements OGSerializable {

	private OGMappedSession m_mappedSession = null;
	/**
	 * Null until fromOGMessage(OGMessage) stores the message it reads; getIdentifier reads its
	 * header.
	 */
	private OGMessage m_ogMessage = null;

	// attributes
	private String m_text;
	private String m_fromTelephone;
	private String m_adapterTelephone;
	private String[] m_telephoneList;
	private String[] m_userList;

	// constructor
	public OGSms() {
	}

	public OGSms(OGMappedSession _mappedSession) {
		m_mappedSession = _mappedSession;
	}

	public OGMessage getOGMessage() {
		return m_ogMessage;
	}

	public String getIdentifier() {
		return m_ogMessage.getHeader().getIdentifier();
	}

	public String getText() {
		return m_text;
	}

	public String getFromTelephone() {
		return m_fromTelephone;
	}

	public String getAdapterTelephone() {
		return m_adapterTelephone;
	}
	
	public void setText(String _text) {
		m_text = _text;
	}

	public void setFromTelephone(String _fromTelephone) {
		m_fromTelephone = _fromTelephone;
	}

	public void setAdapterTelephone(String _adapterTelephone) {
		m_adapterTelephone = _adapterTelephone;
	}
	
	public String[] getTelephoneList() {
		return m_telephoneList;
	}
	
	public String[] getUserList() {
		return m_userList;
	}
	
	public void setTelephoneList(String[] _telephoneList) {
		m_telephoneList = _telephoneList;
	}
	
	public void setUserList(String[] _userList) {
		m_userList = _userList;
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
	
	@Override
	public OGMessage toOGMessage(OGMessage _ogMessage) {
		// Example: text "hi", sender "A", adapter "B", telephones ["1","2"] and no users are
		// written as the units "hi", "A", "B", 2, "1", "2", 0.
		int size = 0;
		_ogMessage.addData(m_text);
		_ogMessage.addData(m_fromTelephone);
		_ogMessage.addData(m_adapterTelephone);
		// Both lists must be non-null here; a null array throws NullPointerException when its
		// length is read.
		size = m_telephoneList.length;
		_ogMessage.addData(size);
		for (int i = 0; i<m_telephoneList.length;i++) {
			_ogMessage.addData(m_telephoneList[i]);
		}
		size = m_userList.length;
		_ogMessage.addData(size);
		for (int i = 0; i<m_userList.length;i++) {
			_ogMessage.addData(m_userList[i]);
		}
		
		return _ogMessage;
	}
	
	@Override
	public void fromOGMessage(OGMessage _ogMessage) {
		m_ogMessage = _ogMessage;
		fromOGMessage(_ogMessage.getDataUnitIterator());
	}

	@Override
	public void fromOGMessage(OGDataUnitIterator _ogDUiterator) {
		int size = 0;
		m_text = _ogDUiterator.nextDataUnit().getStringValue();
		m_fromTelephone = _ogDUiterator.nextDataUnit().getStringValue();
		m_adapterTelephone = _ogDUiterator.nextDataUnit().getStringValue();
		// Each count read here decides how many following units readStringList consumes as that
		// list.
		size = _ogDUiterator.nextDataUnit().getIntValue();
		m_telephoneList = readStringList(_ogDUiterator, size);
		size = _ogDUiterator.nextDataUnit().getIntValue();
		m_userList = readStringList(_ogDUiterator, size);
	}

	private static String[] readStringList(OGDataUnitIterator _ogDUiterator, int _size) {
		// A negative count is rejected; zero yields an empty array.
		if (_size < 0) {
			throw new IllegalArgumentException("Invalid list size: " + _size);
		}
		List<String> list = new ArrayList<String>();
		for (int i = 0; i<_size; i++) {
			list.add(_ogDUiterator.nextDataUnit().getStringValue());
		}
		return list.toArray(new String[list.size()]);
	}

}

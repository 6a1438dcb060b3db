/*
 * Holds one byte-sized character and moves it in and out of an OGMessage through addChar and
 * getCharValue. Every toOGMessage overload ends in toOGMessage(OGMessage), which appends to the
 * given message and returns it. Decoding pulls one unit from an iterator.
 */
package es.qualefen.opengate.session.mapped.serializable;

import es.qualefen.opengate.common.ogmessage.OGDataUnitIterator;
import es.qualefen.opengate.common.ogmessage.OGMessage;
import es.qualefen.opengate.session.mapped.OGMappedSession;

public class OGChar implements OGSerializable {

    private OGMappedSession m_mappedSession = null;

    /**
     * A signed Java byte, so a character code of 200 is held and returned as -56 unless the caller
     * masks it with 0xFF.
     */
    private byte m_ogChar;

    public OGChar() {
    }

    public OGChar(OGMappedSession _mappedSession) {
        m_mappedSession = _mappedSession;
    }

    public byte getOgChar() {
        return m_ogChar;
    }

    public void setOgChar(byte _ogChar) {
        this.m_ogChar = _ogChar;
    }

    @Override
    public OGMessage toOGMessage(String _operationName) {
        return this.toOGMessage(_operationName, null);
    }

    @Override
    public OGMessage toOGMessage(String _operationName, String _identifier) {
        OGMessage ogMessage = new OGMessage();
        ogMessage.getHeader().setOperationName(_operationName);
        if (_identifier != null) {
            ogMessage.getHeader().setIdentifier(_identifier);
        }

        return this.toOGMessage(ogMessage);
    }

    @Override
    public OGMessage toOGMessage() {
        OGMessage ogMessage = new OGMessage();
        this.toOGMessage(ogMessage);
        return ogMessage;
    }

    /**
     * Appends to the caller's message and returns that same instance, so several serializables can
     * write into one message one after another.
     */
    @Override
    public OGMessage toOGMessage(OGMessage _ogMessage) {
        int size = 0;

        _ogMessage.addChar(m_ogChar);
        return _ogMessage;
    }

    @Override
    public void fromOGMessage(OGMessage _ogMessage) {
        fromOGMessage(_ogMessage.getDataUnitIterator());
    }

    /**
     * Advances the iterator by one unit.
     */
    @Override
    public void fromOGMessage(OGDataUnitIterator _ogDUiterator) {
        int size = 0;

        m_ogChar = _ogDUiterator.nextDataUnit().getCharValue();

    }
}

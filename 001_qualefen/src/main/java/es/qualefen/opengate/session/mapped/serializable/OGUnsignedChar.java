/*
 * Holds one unsigned-char value in a Java byte and converts it to and from a single data unit of
 * an OGMessage. The header-building overloads create a message and delegate to
 * toOGMessage(OGMessage), which appends the byte. Decoding reads one unit from an iterator.
 */
package es.qualefen.opengate.session.mapped.serializable;

import es.qualefen.opengate.common.ogmessage.OGDataUnitIterator;
import es.qualefen.opengate.common.ogmessage.OGMessage;
import es.qualefen.opengate.session.mapped.OGMappedSession;

public class OGUnsignedChar implements OGSerializable {

    /**
     * Null unless the session-taking constructor supplied one.
     */
    private OGMappedSession m_mappedSession = null;

    /**
     * Java bytes are signed, so an unsigned value of 200 is held and returned as -56. Mask with
     * 0xFF to get 200 back.
     */
    private byte m_ogUnsignedChar;

    public OGUnsignedChar() {
    }

    public OGUnsignedChar(OGMappedSession _mappedSession) {
        m_mappedSession = _mappedSession;
    }

    public byte getOgUnsignedChar() {
        return m_ogUnsignedChar;
    }

    public void setOgUnsignedChar(byte _ogUnsignedChar) {
        this.m_ogUnsignedChar = _ogUnsignedChar;
    }

    @Override
    public OGMessage toOGMessage(String _operationName) {
        return this.toOGMessage(_operationName, null);
    }

    /**
     * Operation name always set. The identifier only when it is non-null, so the one-argument
     * overload leaves it unset.
     */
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
     * Passes the byte to addData and returns the same message instance, so several serializables
     * can append into it in order.
     */
    @Override
    public OGMessage toOGMessage(OGMessage _ogMessage) {
        int size = 0;

        _ogMessage.addData(m_ogUnsignedChar);
        return _ogMessage;
    }

    @Override
    public void fromOGMessage(OGMessage _ogMessage) {
        fromOGMessage(_ogMessage.getDataUnitIterator());
    }

    @Override
    public void fromOGMessage(OGDataUnitIterator _ogDUiterator) {
        int size = 0;

        // Read as the unsigned char that toOGMessage writes; the iterator advances one unit.
        m_ogUnsignedChar = _ogDUiterator.nextDataUnit().getUCharValue();

    }
}

/*
 * Wraps one short and converts it to and from a single data unit of an OGMessage. All
 * message-creating overloads end in toOGMessage(OGMessage), which appends the value to a given
 * message. Decoding reads one unit, either from a supplied iterator or from the message's own.
 */
package es.qualefen.opengate.session.mapped.serializable;

import es.qualefen.opengate.common.ogmessage.OGDataUnitIterator;
import es.qualefen.opengate.common.ogmessage.OGMessage;
import es.qualefen.opengate.session.mapped.OGMappedSession;

public class OGShort implements OGSerializable {

    /**
     * Null when the no-argument constructor is used.
     */
    private OGMappedSession m_mappedSession = null;

    private short m_ogShort;

    public OGShort() {
    }

    public OGShort(OGMappedSession _mappedSession) {
        m_mappedSession = _mappedSession;
    }

    public short getOgShort() {
        return m_ogShort;
    }

    public void setOgShort(short _ogShort) {
        this.m_ogShort = _ogShort;
    }

    @Override
    public OGMessage toOGMessage(String _operationName) {
        return this.toOGMessage(_operationName, null);
    }

    /**
     * Operation name is always set. The identifier only when non-null, so the shorter overload
     * passes null to leave it unset.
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
     * The short field picks the short overload of addData. The same message object is returned for
     * chaining.
     */
    @Override
    public OGMessage toOGMessage(OGMessage _ogMessage) {
        int size = 0;

        _ogMessage.addData(m_ogShort);
        return _ogMessage;
    }

    @Override
    public void fromOGMessage(OGMessage _ogMessage) {
        fromOGMessage(_ogMessage.getDataUnitIterator());
    }

    /**
     * Advances the iterator past one unit, reading it as a short.
     */
    @Override
    public void fromOGMessage(OGDataUnitIterator _ogDUiterator) {
        int size = 0;

        m_ogShort = _ogDUiterator.nextDataUnit().getShortValue();

    }
}

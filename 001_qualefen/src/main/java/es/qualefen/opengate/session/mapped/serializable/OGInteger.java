/*
 * Wraps one int and converts it to and from a single data unit of an OGMessage. The toOGMessage
 * overloads differ only in how the message and header are prepared before toOGMessage(OGMessage)
 * appends the value. Decoding reads the next unit from an iterator.
 */
package es.qualefen.opengate.session.mapped.serializable;

import es.qualefen.opengate.common.ogmessage.OGDataUnitIterator;
import es.qualefen.opengate.common.ogmessage.OGMessage;
import es.qualefen.opengate.session.mapped.OGMappedSession;

public class OGInteger implements OGSerializable {

    /**
     * Remains null unless the session-taking constructor is used.
     */
    private OGMappedSession m_mappedSession = null;

    private int m_ogInteger;

    public OGInteger() {
    }

    public OGInteger(OGMappedSession _mappedSession) {
        m_mappedSession = _mappedSession;
    }

    public int getOgInteger() {
        return m_ogInteger;
    }

    public void setOgInteger(int _ogInteger) {
        this.m_ogInteger = _ogInteger;
    }

    @Override
    public OGMessage toOGMessage(String _operationName) {
        return this.toOGMessage(_operationName, null);
    }

    /**
     * A new message is created here. A null identifier skips setIdentifier, so toOGMessage(name)
     * and toOGMessage(name, null) yield the same header.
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
     * Appends through the int overload of addData and returns the caller's own message so further
     * values can follow.
     */
    @Override
    public OGMessage toOGMessage(OGMessage _ogMessage) {
        int size = 0;

        _ogMessage.addData(m_ogInteger);
        return _ogMessage;
    }

    @Override
    public void fromOGMessage(OGMessage _ogMessage) {
        fromOGMessage(_ogMessage.getDataUnitIterator());
    }

    /**
     * Reads exactly one unit, so an iterator shared across several serializables stays aligned
     * with the write order.
     */
    @Override
    public void fromOGMessage(OGDataUnitIterator _ogDUiterator) {
        int size = 0;

        m_ogInteger = _ogDUiterator.nextDataUnit().getIntValue();

    }
}

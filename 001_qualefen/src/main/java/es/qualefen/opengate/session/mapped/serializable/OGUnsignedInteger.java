/*
 * Holds one unsigned-integer value in a long and converts it to and from a single data unit of an
 * OGMessage. Message-creating overloads set up the header and delegate to toOGMessage(OGMessage).
 * The reverse direction reads one unit via getUIntValue from an iterator.
 */
package es.qualefen.opengate.session.mapped.serializable;

import es.qualefen.opengate.common.ogmessage.OGDataUnitIterator;
import es.qualefen.opengate.common.ogmessage.OGMessage;
import es.qualefen.opengate.session.mapped.OGMappedSession;

public class OGUnsignedInteger implements OGSerializable {

    /**
     * Null when built with the no-argument constructor.
     */
    private OGMappedSession m_mappedSession = null;

    private long m_ogUnsignedInteger;

    public OGUnsignedInteger() {
    }

    public OGUnsignedInteger(OGMappedSession _mappedSession) {
        m_mappedSession = _mappedSession;
    }

    public long getOgUnsignedInteger() {
        return m_ogUnsignedInteger;
    }

    public void setOgUnsignedInteger(long _ogUnsignedInteger) {
        this.m_ogUnsignedInteger = _ogUnsignedInteger;
    }

    @Override
    public OGMessage toOGMessage(String _operationName) {
        return this.toOGMessage(_operationName, null);
    }

    /**
     * Builds a new message. A null identifier leaves the header's identifier as a new OGMessage
     * has it, which is the path toOGMessage(name) takes.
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
     * The long field selects the long overload of addData. The passed message is extended in place
     * and returned.
     */
    @Override
    public OGMessage toOGMessage(OGMessage _ogMessage) {
        int size = 0;

        _ogMessage.addData(m_ogUnsignedInteger);
        return _ogMessage;
    }

    @Override
    public void fromOGMessage(OGMessage _ogMessage) {
        fromOGMessage(_ogMessage.getDataUnitIterator());
    }

    /**
     * Consumes exactly one unit, keeping a shared iterator aligned with the order in which values
     * were written.
     */
    @Override
    public void fromOGMessage(OGDataUnitIterator _ogDUiterator) {
        int size = 0;

        m_ogUnsignedInteger = _ogDUiterator.nextDataUnit().getUIntValue();

    }
}

/*
 * Serializable with no payload. It can still produce a message carrying only a header with an
 * operation name and optional identifier, but it adds no data units and consumes none when
 * decoding.
 */
package es.qualefen.opengate.session.mapped.serializable;

import es.qualefen.opengate.common.ogmessage.OGDataUnitIterator;
import es.qualefen.opengate.common.ogmessage.OGMessage;
import es.qualefen.opengate.session.mapped.OGMappedSession;

public class OGVoid implements OGSerializable {

    /**
     * Null when the no-argument constructor is used.
     */
    private OGMappedSession m_mappedSession = null;

    public OGVoid() {
    }

    public OGVoid(OGMappedSession _mappedSession) {
        m_mappedSession = _mappedSession;
    }

    @Override
    public OGMessage toOGMessage(String _operationName) {
        return this.toOGMessage(_operationName, null);
    }

    /**
     * Sets the operation name and, only when non-null, the identifier. The resulting message has a
     * header and no data.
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
     * Returns the message untouched, so including this in a sequence of serializables adds nothing
     * to the data.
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
     * Leaves the iterator where it is, so whatever is decoded next sees the same unit.
     */
    @Override
    public void fromOGMessage(OGDataUnitIterator _ogDUiterator) {
        int size = 0;

    }
}

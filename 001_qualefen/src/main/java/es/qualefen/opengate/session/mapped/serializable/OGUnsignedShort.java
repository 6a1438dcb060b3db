/*
 * Holds one unsigned-short value in a Java short and converts it to and from a single data unit of
 * an OGMessage. All toOGMessage overloads end in toOGMessage(OGMessage), which appends the value.
 * fromOGMessage reads one unit back through an iterator.
 */
package es.qualefen.opengate.session.mapped.serializable;

import es.qualefen.opengate.common.ogmessage.OGDataUnitIterator;
import es.qualefen.opengate.common.ogmessage.OGMessage;
import es.qualefen.opengate.session.mapped.OGMappedSession;

public class OGUnsignedShort implements OGSerializable {

    /**
     * Null unless the session-taking constructor is used.
     */
    private OGMappedSession m_mappedSession = null;

    /**
     * Java shorts are signed, so an unsigned 40000 is held and returned as -25536. Mask with
     * 0xFFFF to recover 40000.
     */
    private short m_ogUnsignedShort;

    public OGUnsignedShort() {
    }

    public OGUnsignedShort(OGMappedSession _mappedSession) {
        m_mappedSession = _mappedSession;
    }

    public short getOgUnsignedShort() {
        return m_ogUnsignedShort;
    }

    public void setOgUnsignedShort(short _ogUnsignedShort) {
        this.m_ogUnsignedShort = _ogUnsignedShort;
    }

    @Override
    public OGMessage toOGMessage(String _operationName) {
        return this.toOGMessage(_operationName, null);
    }

    /**
     * The identifier goes into the header only when non-null, so toOGMessage(name) produces a
     * header with just the operation name set.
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
     * Appends through the short overload of addData and returns the caller's message for further
     * appends.
     */
    @Override
    public OGMessage toOGMessage(OGMessage _ogMessage) {
        int size = 0;

        _ogMessage.addData(m_ogUnsignedShort);
        return _ogMessage;
    }

    @Override
    public void fromOGMessage(OGMessage _ogMessage) {
        fromOGMessage(_ogMessage.getDataUnitIterator());
    }

    /**
     * Reads one unit through getShortValue and stores it unchanged in the short field, advancing
     * the iterator.
     */
    @Override
    public void fromOGMessage(OGDataUnitIterator _ogDUiterator) {
        int size = 0;

        m_ogUnsignedShort = _ogDUiterator.nextDataUnit().getShortValue();

    }
}

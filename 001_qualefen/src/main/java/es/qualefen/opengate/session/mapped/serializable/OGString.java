/*
 * Wraps one String and converts it to and from a single data unit of an OGMessage. toOGMessage
 * overloads prepare a new or given message and end in toOGMessage(OGMessage), which appends the
 * text. fromOGMessage reads it back through a data-unit iterator.
 */
package es.qualefen.opengate.session.mapped.serializable;

import es.qualefen.opengate.common.ogmessage.OGDataUnitIterator;
import es.qualefen.opengate.common.ogmessage.OGMessage;
import es.qualefen.opengate.session.mapped.OGMappedSession;

public class OGString implements OGSerializable {

    /**
     * Stays null after the no-argument constructor.
     */
    private OGMappedSession m_mappedSession = null;

    /**
     * Null until setOgString or fromOGMessage assigns it.
     */
    private String m_ogString;

    public OGString() {
    }

    public OGString(OGMappedSession _mappedSession) {
        m_mappedSession = _mappedSession;
    }

    public String getOgString() {
        return m_ogString;
    }

    public void setOgString(String _ogString) {
        this.m_ogString = _ogString;
    }

    @Override
    public OGMessage toOGMessage(String _operationName) {
        return this.toOGMessage(_operationName, null);
    }

    /**
     * Creates a new message. setIdentifier is skipped for a null identifier, which is what
     * toOGMessage(name) relies on.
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
     * Appends the current string through addData and returns the caller's message so more values
     * can be written after it.
     */
    @Override
    public OGMessage toOGMessage(OGMessage _ogMessage) {
        int size = 0;

        _ogMessage.addData(m_ogString);
        return _ogMessage;
    }

    @Override
    public void fromOGMessage(OGMessage _ogMessage) {
        fromOGMessage(_ogMessage.getDataUnitIterator());
    }

    /**
     * Reads one unit as a string, leaving the iterator positioned at the next unit.
     */
    @Override
    public void fromOGMessage(OGDataUnitIterator _ogDUiterator) {
        int size = 0;

        m_ogString = _ogDUiterator.nextDataUnit().getStringValue();

    }
}

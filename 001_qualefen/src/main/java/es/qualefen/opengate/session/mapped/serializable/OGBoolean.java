/*
 * Holds one boolean and converts it to and from an OGMessage as a single data unit. The overloads
 * that build headers all end in toOGMessage(OGMessage), which appends the value. Decoding reads
 * one unit through the message's iterator.
 */
package es.qualefen.opengate.session.mapped.serializable;

import es.qualefen.opengate.common.ogmessage.OGDataUnitIterator;
import es.qualefen.opengate.common.ogmessage.OGMessage;
import es.qualefen.opengate.session.mapped.OGMappedSession;

public class OGBoolean implements OGSerializable {

    /**
     * Stays null when the no-argument constructor is used.
     */
    private OGMappedSession m_mappedSession = null;

    private boolean m_ogBoolean;

    public OGBoolean() {
    }

    public OGBoolean(OGMappedSession _mappedSession) {
        m_mappedSession = _mappedSession;
    }

    public boolean getOgBoolean() {
        return m_ogBoolean;
    }

    public void setOgBoolean(boolean _ogBoolean) {
        this.m_ogBoolean = _ogBoolean;
    }

    @Override
    public OGMessage toOGMessage(String _operationName) {
        return this.toOGMessage(_operationName, null);
    }

    /**
     * Builds a fresh message and sets its operation name. The identifier is set only when
     * non-null, so the one-argument overload leaves whatever identifier a new OGMessage starts
     * with.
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

    @Override
    public OGMessage toOGMessage(OGMessage _ogMessage) {
        int size = 0;

        _ogMessage.addData(m_ogBoolean);
        return _ogMessage;
    }

    @Override
    public void fromOGMessage(OGMessage _ogMessage) {
        fromOGMessage(_ogMessage.getDataUnitIterator());
    }

    /**
     * Consumes exactly one data unit, so callers can decode several values in turn from one shared
     * iterator.
     */
    @Override
    public void fromOGMessage(OGDataUnitIterator _ogDUiterator) {
        int size = 0;

        m_ogBoolean = _ogDUiterator.nextDataUnit().getBoolValue();

    }
}

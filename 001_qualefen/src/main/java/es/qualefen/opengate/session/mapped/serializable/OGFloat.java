/*
 * Wraps one float and encodes it as one data unit of an OGMessage or decodes it back.
 * Header-building overloads create a message and delegate to toOGMessage(OGMessage). Reading goes
 * through a data-unit iterator, taken from the message when a whole message is given.
 */
package es.qualefen.opengate.session.mapped.serializable;

import es.qualefen.opengate.common.ogmessage.OGDataUnitIterator;
import es.qualefen.opengate.common.ogmessage.OGMessage;
import es.qualefen.opengate.session.mapped.OGMappedSession;

public class OGFloat implements OGSerializable {

    /**
     * Null when built with the no-argument constructor.
     */
    private OGMappedSession m_mappedSession = null;

    private float m_ogFloat;

    public OGFloat() {
    }

    public OGFloat(OGMappedSession _mappedSession) {
        m_mappedSession = _mappedSession;
    }

    public float getOgFloat() {
        return m_ogFloat;
    }

    public void setOgFloat(float _ogFloat) {
        this.m_ogFloat = _ogFloat;
    }

    @Override
    public OGMessage toOGMessage(String _operationName) {
        return this.toOGMessage(_operationName, null);
    }

    /**
     * The operation name is always written. The identifier is written only when non-null, which is
     * how the one-argument overload omits it.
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
     * The float field selects the float overload of addData. The passed message is extended in
     * place and returned.
     */
    @Override
    public OGMessage toOGMessage(OGMessage _ogMessage) {
        int size = 0;

        _ogMessage.addData(m_ogFloat);
        return _ogMessage;
    }

    @Override
    public void fromOGMessage(OGMessage _ogMessage) {
        fromOGMessage(_ogMessage.getDataUnitIterator());
    }

    /**
     * Reads one unit as a float, leaving the iterator at the following unit.
     */
    @Override
    public void fromOGMessage(OGDataUnitIterator _ogDUiterator) {
        int size = 0;

        m_ogFloat = _ogDUiterator.nextDataUnit().getFloatValue();

    }
}

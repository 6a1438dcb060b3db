/*
 * Wraps one double and encodes it as a single data unit of an OGMessage or decodes it back. The
 * three message-creating overloads build or take a header and delegate to toOGMessage(OGMessage).
 * Both fromOGMessage forms read through a data-unit iterator.
 */
package es.qualefen.opengate.session.mapped.serializable;

import es.qualefen.opengate.common.ogmessage.OGDataUnitIterator;
import es.qualefen.opengate.common.ogmessage.OGMessage;
import es.qualefen.opengate.session.mapped.OGMappedSession;

public class OGDouble implements OGSerializable {

    /**
     * Null unless the session-taking constructor supplied one.
     */
    private OGMappedSession m_mappedSession = null;

    private double m_ogDouble;

    public OGDouble() {
    }

    public OGDouble(OGMappedSession _mappedSession) {
        m_mappedSession = _mappedSession;
    }

    public double getOgDouble() {
        return m_ogDouble;
    }

    public void setOgDouble(double _ogDouble) {
        this.m_ogDouble = _ogDouble;
    }

    @Override
    public OGMessage toOGMessage(String _operationName) {
        return this.toOGMessage(_operationName, null);
    }

    /**
     * Sets the identifier only when it is non-null, so a call with just an operation name produces
     * a header without an explicit identifier.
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
     * Adds the value through the double overload of addData and hands back the same message so the
     * caller can append more.
     */
    @Override
    public OGMessage toOGMessage(OGMessage _ogMessage) {
        int size = 0;

        _ogMessage.addData(m_ogDouble);
        return _ogMessage;
    }

    @Override
    public void fromOGMessage(OGMessage _ogMessage) {
        fromOGMessage(_ogMessage.getDataUnitIterator());
    }

    /**
     * Takes the next unit as a double and moves the iterator past it.
     */
    @Override
    public void fromOGMessage(OGDataUnitIterator _ogDUiterator) {
        int size = 0;

        m_ogDouble = _ogDUiterator.nextDataUnit().getDoubleValue();

    }
}

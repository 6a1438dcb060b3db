/*
 * Contract for values that write themselves into an OGMessage, optionally creating it with an
 * operation name and identifier, and read themselves back from a message or a shared data-unit
 * iterator.
 */
package es.qualefen.opengate.session.mapped.serializable;

import es.qualefen.opengate.common.ogmessage.OGDataUnitIterator;
import es.qualefen.opengate.common.ogmessage.OGMessage;

public interface OGSerializable {
    OGMessage toOGMessage();

    OGMessage toOGMessage(String _operationName);

    OGMessage toOGMessage(String _operationName, String _identifier);

    OGMessage toOGMessage(OGMessage _ogMessage);

    void fromOGMessage(OGMessage _ogMessage);

    void fromOGMessage(OGDataUnitIterator _ogDUiterator);
}

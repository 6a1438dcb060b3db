package es.qualefen.opengate.common.ogmessage;

import java.util.Iterator;
import java.util.List;

/**
 * Encapsulation of an iterator over a list of 'OGDataUnit'.
 */
public class OGDataUnitIterator implements Iterator<OGDataUnit> {

    private List<OGDataUnit> m_dataUnitList = null;

    private Iterator<OGDataUnit> m_iterator = null;

    protected OGDataUnitIterator(List<OGDataUnit> _dataUnitList) {
        m_dataUnitList = _dataUnitList;
        // The list is kept as given and not copied, so remove() deletes from the caller's list,
        // and size() and getDataUnitAt() show that removal at once.
        m_iterator = m_dataUnitList.iterator();
    }

    /**
     * Gets specified DataUnit
     *
     * @param _elementIndex Index of the DataUnit
     * @return DataUnit identified by the input index
     */
    public OGDataUnit getDataUnitAt(int _elementIndex) {
        // Indexed access ignores the iterator's position, so it does not move next().
        return m_dataUnitList.get(_elementIndex);
    }

    /**
     * Get number of defined DataUnits in the message.
     *
     * @return Number of defined DataUnits in the message
     */
    public int size() {
        return m_dataUnitList.size();
    }

    @Override
    public void remove() {
        m_iterator.remove();
    }

    @Override
    public boolean hasNext() {
        return m_iterator.hasNext();
    }

    @Override
    public OGDataUnit next() {
        return m_iterator.next();
    }

    /**
     * Gets next DataUnit
     *
     * @return The next DataUnit
     */
    public OGDataUnit nextDataUnit() {
        return this.next();
    }

}

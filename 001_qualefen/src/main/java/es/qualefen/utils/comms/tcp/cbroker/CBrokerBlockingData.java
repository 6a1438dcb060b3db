package es.qualefen.utils.comms.tcp.cbroker;

import es.qualefen.utils.asbuffer.ASBuffer;
import es.qualefen.utils.asbuffer.ASBufferException;
import es.qualefen.utils.asbuffer.ASSerializable;

/**
 * Pairs a cache name with its serializable data. toBuffer writes the name before the data, but
 * fromBuffer reads only the data and leaves m_name as it was.
 */
class CBrokerBlockingData implements ASSerializable {

    /**
     * El nombre del objecto en la cache
     **/
    public String m_name;
    /**
     * La objecto seriable que se ha buscado en la cache
     **/
    public ASSerializable m_data;

    /**
     * Deserializador de clase CacheBlockingData
     *
     * @param _buffer el buffer de entrada
     * @generates ASBufferException en caso de que no se pueda deserializar.
     */
    @Override
    public void fromBuffer(ASBuffer _buffer) throws ASBufferException {
        // m_data must already be assigned. It is filled in place.
        m_data.fromBuffer(_buffer);
    }

    /**
     * Serializador de clase CacheBlockingData
     *
     * @param _buffer el buffer de salida
     * @generates ASBufferException en caso de que no se pueda serializar.
     */
    @Override
    public void toBuffer(ASBuffer _buffer) throws ASBufferException {
        _buffer.appendString(m_name);
        m_data.toBuffer(_buffer);
    }

}

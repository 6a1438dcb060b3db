package es.qualefen.opengate.common.ogmessage.serializer;

import es.qualefen.opengate.common.ogmessage.OGMessage;
import es.qualefen.utils.asbuffer.ASBuffer;
import es.qualefen.utils.asbuffer.ASBufferException;

public interface OGMessageSerializer {
    /**
     * Converts OGMessage object into ASBuffer object
     * 
     * @param _message the OGMessage parameter to be converted to ASBuffer
     * @return the ASBuffer obtained from the OGMessage
     * @throws ASBufferException
     */
    public abstract ASBuffer serialize(OGMessage _message) throws ASBufferException;
    
    /**
     * Converts an ASBuffer object into OGMessage object
     * 
     * @param _buffer the ASBuffer parameter to be translated to OGMessage
     * @return the OGMessage obtained from the ASBuffer
     * @throws ASBufferException
     */
    public abstract OGMessage deserialize(ASBuffer _buffer) throws ASBufferException;
}

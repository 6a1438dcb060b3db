package es.qualefen.opengate.common.openprotocol.codec;

import org.apache.mina.filter.codec.ProtocolCodecFactory;
import org.apache.mina.filter.codec.ProtocolDecoder;
import org.apache.mina.filter.codec.ProtocolEncoder;

/**
 * Factory that returns a protocol encoder and decoder
 */
public class OpenProtocolClientCodecFactory implements ProtocolCodecFactory {

    /**
     * Returns an instance of the decoder
     * 
     * @return ProtocolDecoder instance
     */
    @Override
    public ProtocolDecoder getDecoder() throws Exception {
        return new OpenProtocolResponseDecoder();
    }
    
    /**
     * Returns an instance of the encoder
     * 
     * @return ProtocolEncoder instance
     */
    @Override
    public ProtocolEncoder getEncoder() throws Exception {
        return new OpenProtocolEncoder();
    }

}

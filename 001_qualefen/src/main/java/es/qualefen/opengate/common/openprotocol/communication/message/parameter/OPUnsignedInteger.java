package es.qualefen.opengate.common.openprotocol.communication.message.parameter;

/**
 * Open Protocol Unsigned Integer
 */
public class OPUnsignedInteger extends OpenProtocolMessageParameter {
    
    public OPUnsignedInteger(long _unsignedInteger) {
        // Takes a long because unsigned 32-bit values reach 4294967295, past int's maximum.
        super(OpenProtocolMessageParameterTypeEnum.UNSIGNED_INTEGER, new UnsignedInteger(_unsignedInteger));
    }
    
    public long getUnsignedInteger() {
        return ((UnsignedInteger) m_value).longValue();
    }
}

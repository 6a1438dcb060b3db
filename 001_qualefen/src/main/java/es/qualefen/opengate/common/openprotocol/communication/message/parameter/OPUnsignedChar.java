/*
 * Holds an unsigned char, passed as a short, as an UNSIGNED_CHAR parameter inside an UnsignedChar
 * wrapper; getUnsignedChar returns that wrapper's shortValue.
 */
package es.qualefen.opengate.common.openprotocol.communication.message.parameter;

/**
 * Open protocol Unsigned Char
 */
public class OPUnsignedChar extends OpenProtocolMessageParameter {
    
    public OPUnsignedChar(short _unsignedChar) {
        super(OpenProtocolMessageParameterTypeEnum.UNSIGNED_CHAR, new UnsignedChar(_unsignedChar));
    }
    
    public short getUnsignedChar() {
        return ((UnsignedChar) m_value).shortValue();
    }
}

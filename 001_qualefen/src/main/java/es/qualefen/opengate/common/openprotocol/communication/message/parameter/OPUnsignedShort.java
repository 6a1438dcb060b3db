/*
 * Holds an unsigned short, passed as an int, as an UNSIGNED_SHORT parameter inside an
 * UnsignedShort wrapper; getUnsignedShort returns that wrapper's intValue.
 */
package es.qualefen.opengate.common.openprotocol.communication.message.parameter;

/**
 * Open protocol Unsigned Short
 *
 */
public class OPUnsignedShort extends OpenProtocolMessageParameter {
    
    public OPUnsignedShort(int _unsignedShort) {
        super(OpenProtocolMessageParameterTypeEnum.UNSIGNED_SHORT, new UnsignedShort(_unsignedShort));
    }
    
    public int getUnsignedShort() {
        return ((UnsignedShort) m_value).intValue();
    }
}

/*
 * Holds one signed byte as a parameter tagged CHAR rather than BYTE, boxed to Byte and unboxed by
 * getChar.
 */
package es.qualefen.opengate.common.openprotocol.communication.message.parameter;

/**
 * Open Protocol Char
 *
 */
public class OPChar extends OpenProtocolMessageParameter {
    
    public OPChar(byte _byte) {
        super(OpenProtocolMessageParameterTypeEnum.CHAR, new Byte(_byte));
    }

    public byte getChar() {
        return (Byte) m_value;
    }
}

/*
 * Holds one byte as a parameter tagged BYTE, boxed to Byte on construction; getChar unboxes it
 * again.
 */
package es.qualefen.opengate.common.openprotocol.communication.message.parameter;

/**
 * Open Protocol OPByte
 */
public class OPByte extends OpenProtocolMessageParameter {
    
    public OPByte(byte _byte) {
        super(OpenProtocolMessageParameterTypeEnum.BYTE, new Byte(_byte));
    }

    public byte getChar() {
        return (Byte) m_value;
    }
}

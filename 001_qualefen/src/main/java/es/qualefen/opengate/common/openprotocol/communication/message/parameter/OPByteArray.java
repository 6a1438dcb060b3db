/*
 * Holds a byte array as a BYTE-tagged parameter, boxed element by element into a Byte[];
 * getCharArray unboxes it into a new primitive array.
 */
package es.qualefen.opengate.common.openprotocol.communication.message.parameter;

import org.apache.commons.lang.ArrayUtils;

/**
 * Open Protocol Byte Array
 *
 */
public class OPByteArray extends OpenProtocolMessageParameter {
    
    public OPByteArray(byte[] _bytes) {
        super(OpenProtocolMessageParameterTypeEnum.BYTE, ArrayUtils.toObject(_bytes));
    }
    
    public byte[] getCharArray() {
        return ArrayUtils.toPrimitive((Byte[])m_value);
    }
}

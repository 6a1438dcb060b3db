/*
 * Holds a signed byte array under the CHAR tag. It boxes to Byte[] exactly as OPByteArray does,
 * and differs only in the tag it passes up.
 */
package es.qualefen.opengate.common.openprotocol.communication.message.parameter;

import org.apache.commons.lang.ArrayUtils;

/**
 * Open Protocol Char Array
 *
 */
public class OPCharArray extends OpenProtocolMessageParameter {
    
    public OPCharArray(byte[] _bytes) {
        super(OpenProtocolMessageParameterTypeEnum.CHAR, ArrayUtils.toObject(_bytes));
    }
    
    public byte[] getCharArray() {
        return ArrayUtils.toPrimitive((Byte[])m_value);
    }
}

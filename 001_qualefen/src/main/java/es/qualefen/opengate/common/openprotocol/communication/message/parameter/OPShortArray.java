/*
 * Carries a short array under the same SHORT tag as OPShort. The constructor boxes it to Short[]
 * with ArrayUtils.toObject, and getShortArray rebuilds a primitive array with toPrimitive.
 */
package es.qualefen.opengate.common.openprotocol.communication.message.parameter;

import org.apache.commons.lang.ArrayUtils;

/**
 * Open Protocol Short Array
 *
 */
public class OPShortArray extends OpenProtocolMessageParameter {
    
    public OPShortArray(short[] _shorts) {
        super(OpenProtocolMessageParameterTypeEnum.SHORT, ArrayUtils.toObject(_shorts));
    }
    
    public short[] getShortArray() {
        return ArrayUtils.toPrimitive((Short[])m_value);
    }
}

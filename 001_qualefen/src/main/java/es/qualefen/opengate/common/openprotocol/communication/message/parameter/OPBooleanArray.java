/*
 * Carries a boolean array as a parameter under the same BOOLEAN tag as OPBoolean. The constructor
 * boxes it to Boolean[] with ArrayUtils.toObject, and getBooleanArray rebuilds a primitive array
 * with toPrimitive.
 */
package es.qualefen.opengate.common.openprotocol.communication.message.parameter;

import org.apache.commons.lang.ArrayUtils;

/**
 * Open Protocol Boolean Array
 *
 */
public class OPBooleanArray extends OpenProtocolMessageParameter {
    
    public OPBooleanArray(boolean[] _booleans) {
        super(OpenProtocolMessageParameterTypeEnum.BOOLEAN, ArrayUtils.toObject(_booleans));
    }
    
    public boolean[] getBooleanArray() {
        return ArrayUtils.toPrimitive((Boolean[])m_value);
    }
}

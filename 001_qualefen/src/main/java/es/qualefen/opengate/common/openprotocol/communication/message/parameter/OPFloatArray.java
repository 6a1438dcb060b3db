/*
 * Carries a float array under the same FLOAT tag as OPFloat. The constructor boxes it to Float[]
 * with ArrayUtils.toObject, and getFloatArray rebuilds a primitive array with toPrimitive.
 */
package es.qualefen.opengate.common.openprotocol.communication.message.parameter;

import org.apache.commons.lang.ArrayUtils;

/**
 * Open protocol Float Array
 *
 */
public class OPFloatArray extends OpenProtocolMessageParameter {
    
    public OPFloatArray(float[] _floats) {
        super(OpenProtocolMessageParameterTypeEnum.FLOAT, ArrayUtils.toObject(_floats));
    }
    
    public float[] getFloatArray() {
        return ArrayUtils.toPrimitive((Float[])m_value);
    }
}

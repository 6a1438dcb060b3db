/*
 * Carries a double array under the same DOUBLE tag as OPDouble. The constructor boxes it to
 * Double[] with ArrayUtils.toObject, and getDoubleArray rebuilds a primitive array with
 * toPrimitive.
 */
package es.qualefen.opengate.common.openprotocol.communication.message.parameter;

import org.apache.commons.lang.ArrayUtils;

/**
 * Open protocol Double Array
 *
 */
public class OPDoubleArray extends OpenProtocolMessageParameter {
    
    public OPDoubleArray(double[] _doubles) {
        super(OpenProtocolMessageParameterTypeEnum.DOUBLE, ArrayUtils.toObject(_doubles));
    }
    
    public double[] getDoubleArray() {
        return ArrayUtils.toPrimitive((Double[])m_value);
    }
}

/*
 * Carries an int array under the same INTEGER tag as OPInteger. The constructor boxes it to
 * Integer[] with ArrayUtils.toObject, and getIntegerArray rebuilds a primitive array with
 * toPrimitive.
 */
package es.qualefen.opengate.common.openprotocol.communication.message.parameter;

import org.apache.commons.lang.ArrayUtils;

/**
 * Open Protocol Integer Array
 *
 */
public class OPIntegerArray extends OpenProtocolMessageParameter {
    
    public OPIntegerArray(int[] _integers) {
        super(OpenProtocolMessageParameterTypeEnum.INTEGER, ArrayUtils.toObject(_integers));
    }
    
    public int[] getIntegerArray() {
        return ArrayUtils.toPrimitive((Integer[])m_value);
    }
}

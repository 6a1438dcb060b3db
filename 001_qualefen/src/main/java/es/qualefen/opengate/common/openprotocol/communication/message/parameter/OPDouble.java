/*
 * Wraps one double as a DOUBLE-tagged parameter, boxed on construction; getDouble casts the stored
 * value back to Double and unboxes it.
 */
package es.qualefen.opengate.common.openprotocol.communication.message.parameter;

/**
 * Open protocol Double
 *
 */
public class OPDouble extends OpenProtocolMessageParameter {
    
    public OPDouble(double _double) {
        super(OpenProtocolMessageParameterTypeEnum.DOUBLE, new Double(_double));
    }
    
    public double getDouble() {
        return (Double) m_value;
    }
}

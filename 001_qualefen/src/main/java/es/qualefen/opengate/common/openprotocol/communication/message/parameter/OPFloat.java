/*
 * Wraps one float as a FLOAT-tagged parameter, boxed on construction; getFloat casts the stored
 * value back to Float and unboxes it.
 */
package es.qualefen.opengate.common.openprotocol.communication.message.parameter;

/**
 * Open protocol Float
 *
 */
public class OPFloat extends OpenProtocolMessageParameter {
    
    public OPFloat(float _float) {
        super(OpenProtocolMessageParameterTypeEnum.FLOAT, new Float(_float));
    }
    
    public float getFloat() {
        return (Float) m_value;
    }
}

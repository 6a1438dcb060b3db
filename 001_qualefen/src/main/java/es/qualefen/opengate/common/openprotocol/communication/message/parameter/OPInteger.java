/*
 * Wraps one signed int as an INTEGER-tagged parameter, boxed on construction; getInteger casts the
 * stored value back to Integer and unboxes it.
 */
package es.qualefen.opengate.common.openprotocol.communication.message.parameter;

/**
 * Open Protocol Integer
 *
 */
public class OPInteger extends OpenProtocolMessageParameter {
    
    public OPInteger(int _integer) {
        super(OpenProtocolMessageParameterTypeEnum.INTEGER, new Integer(_integer));
    }
    
    public int getInteger() {
        return (Integer) m_value;
    }
}

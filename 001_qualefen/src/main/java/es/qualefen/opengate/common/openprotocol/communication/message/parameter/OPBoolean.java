/*
 * Wraps one boolean as a parameter tagged BOOLEAN, boxing it on construction and unboxing it again
 * in getBoolean.
 */
package es.qualefen.opengate.common.openprotocol.communication.message.parameter;

/**
 * Open Protocol Boolean
 */
public class OPBoolean extends OpenProtocolMessageParameter {

    public OPBoolean(boolean _boolean) {
        super(OpenProtocolMessageParameterTypeEnum.BOOLEAN, new Boolean(_boolean));
    }

    public boolean getBoolean() {
        return (Boolean) m_value;
    }
}

/*
 * Wraps one signed short as a SHORT-tagged parameter, boxed on construction; getShort casts the
 * stored value back to Short and unboxes it.
 */
package es.qualefen.opengate.common.openprotocol.communication.message.parameter;

/**
 * Open Protocol Short
 *
 */
public class OPShort extends OpenProtocolMessageParameter {
    
    public OPShort(short _short) {
        super(OpenProtocolMessageParameterTypeEnum.SHORT, new Short(_short));
    }
    
    public short getShort() {
        return (Short) m_value;
    }
}

/*
 * Passes a String to the base class unchanged under the STRING tag, with no boxing step; getString
 * casts the stored value back.
 */
package es.qualefen.opengate.common.openprotocol.communication.message.parameter;

/**
 * Open protocol String
 *
 */
public class OPString extends OpenProtocolMessageParameter {
    
    public OPString(String _string) {
        super(OpenProtocolMessageParameterTypeEnum.STRING, _string);
    }
    
    public String getString() {
        return (String) m_value;
    }
}

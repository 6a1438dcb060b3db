/*
 * Passes the String array to the base class as is, under the same STRING tag as OPString;
 * getStringArray only casts it back.
 */
package es.qualefen.opengate.common.openprotocol.communication.message.parameter;

/**
 * Open Protocol String Array
 *
 */
public class OPStringArray extends OpenProtocolMessageParameter {
    
    public OPStringArray(String[] _strings) {
        super(OpenProtocolMessageParameterTypeEnum.STRING, _strings);
    }
    
    public String[] getStringArray() {
        return (String[]) m_value;
    }
}

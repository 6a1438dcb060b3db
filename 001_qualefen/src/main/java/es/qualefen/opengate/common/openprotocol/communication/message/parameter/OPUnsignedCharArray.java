/*
 * Carries unsigned chars, passed as shorts, as one UNSIGNED_CHAR parameter stored as an
 * UnsignedChar[]. The static toObject helper builds that array before the base constructor runs,
 * and getUnsignedCharArray unwraps it again.
 */
package es.qualefen.opengate.common.openprotocol.communication.message.parameter;

/**
 * Open Protocol Unsigned Char Array
 */
public class OPUnsignedCharArray extends OpenProtocolMessageParameter {
    
    public OPUnsignedCharArray(short[] _unsignedChars) {
        super(OpenProtocolMessageParameterTypeEnum.UNSIGNED_CHAR, toObject(_unsignedChars));
    }
    
    /**
     * Copies element by element into a new short array of equal length, so changing the returned
     * array leaves the stored wrappers untouched.
     */
    public short[] getUnsignedCharArray() {
        final UnsignedChar[] unsignedChars = (UnsignedChar[]) m_value;
        final short[] shorts = new short[unsignedChars.length]; 
        
        for (int i = 0; i < unsignedChars.length; i++) {
            shorts[i] = unsignedChars[i].shortValue();
        }
        
        return shorts;
    }

    private static UnsignedChar[] toObject(final short[] _unsignedChars) {
        UnsignedChar[] unsignedChars = new UnsignedChar[_unsignedChars.length];

        for (int i = 0; i < _unsignedChars.length; i++) {
            unsignedChars[i] = new UnsignedChar(_unsignedChars[i]);
        }

        return unsignedChars;
    }
}

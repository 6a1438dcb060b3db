/*
 * Carries unsigned integers, passed as longs, as one UNSIGNED_INTEGER parameter stored as an
 * UnsignedInteger[]. The static toObject helper builds that array before the base constructor
 * runs, and getUnsignedIntegerArray unwraps it.
 */
package es.qualefen.opengate.common.openprotocol.communication.message.parameter;

/**
 * Open Protocol Unsigned Integer Array
 */
public class OPUnsignedIntegerArray extends OpenProtocolMessageParameter {
    
    public OPUnsignedIntegerArray(long[] _unsignedIntegers) {
        super(OpenProtocolMessageParameterTypeEnum.UNSIGNED_INTEGER, toObject(_unsignedIntegers));
    }
    
    /**
     * Reads longValue from each stored wrapper into a new long array of the same length, so the
     * caller gets a copy, not the stored objects.
     */
    public long[] getUnsignedIntegerArray() {
        final UnsignedInteger[] unsignedIntegers = (UnsignedInteger[]) m_value;
        final long[] longs = new long[unsignedIntegers.length]; 
        
        for (int i = 0; i < unsignedIntegers.length; i++) {
            longs[i] = unsignedIntegers[i].longValue();
        }
        
        return longs;
    }
    
    /**
     * Static because it runs inside the super call, before the instance exists; element i of the
     * result wraps input element i, and an empty input gives an empty array.
     */
    private static UnsignedInteger[] toObject(final long[] _unsignedIntegers) {
        UnsignedInteger[] unsignedIntegers = new UnsignedInteger[_unsignedIntegers.length];

        for (int i = 0; i < _unsignedIntegers.length; i++) {
            unsignedIntegers[i] = new UnsignedInteger(_unsignedIntegers[i]);
        }

        return unsignedIntegers;
    }
}

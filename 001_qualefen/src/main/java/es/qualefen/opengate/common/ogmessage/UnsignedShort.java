/*
 * Wraps an int that must lie in the unsigned 16-bit range 0 to 65535 as a Number, so each of its
 * numeric views returns that same value unchanged.
 */
package es.qualefen.opengate.common.ogmessage;

import es.qualefen.opengate.lang.SerialVersionuidGenerator;

public class UnsignedShort extends Number {
   
    private static final long serialVersionUID = SerialVersionuidGenerator.fromCVSVersion("$Revision: 1.1 $", "$Date: 2010/02/10 15:13:18 $");

    public static final int MIN_VALUE = 0;
    public static final int MAX_VALUE = 65535;

    private int m_value;

    public UnsignedShort(int _value) {

        // Values just outside the range, such as -1 or 65536, throw, while 0 and 65535 are both
        // accepted.
        if (_value < MIN_VALUE || _value > MAX_VALUE)
                throw new IllegalArgumentException("value out of range for unsigned short (" +
                                MIN_VALUE + " - " + MAX_VALUE + "). Value:" + _value);
        m_value = _value;
    }

    @Override
    public double doubleValue() {
        return m_value;
    }

    @Override
    public float floatValue() {
        // The conversion is exact, because every value up to 65535 fits in a float's 24-bit
        // significand.
        return m_value;
    }

    @Override
    public int intValue() {
        return m_value;
    }

    @Override
    public long longValue() {
        return m_value;
    }

}

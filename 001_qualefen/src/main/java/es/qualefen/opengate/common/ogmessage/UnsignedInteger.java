/*
 * Boxes an unsigned 32-bit value in a long and checks its range at construction. OGMessage.addUInt
 * unwraps it with longValue.
 */
package es.qualefen.opengate.common.ogmessage;

import es.qualefen.opengate.lang.SerialVersionuidGenerator;

public class UnsignedInteger extends Number {

	private static final long serialVersionUID = SerialVersionuidGenerator.fromCVSVersion("$Revision: 1.1 $",
																							"$Date: 2010/02/10 15:13:18 $");

	/**
	 * The minimum value an <code>UnsignedInteger</code> can have,
	 * 0.
	 *
	 */
	public static final long MIN_VALUE  = 0;

	/**
	 * The maximum value an <code>UnsignedInteger</code> can have,
	 * 2<sup>32</sup>-1
	 *
	 */
	public static final long MAX_VALUE = 4294967295L;

	public long m_value;

	public UnsignedInteger(long _value) {
		// Rejects anything outside 0 to 4294967295 with IllegalArgumentException.
		if ((_value < MIN_VALUE) || (_value > MAX_VALUE)) {
			throw new IllegalArgumentException("value out of range for unsigned integer (" + MIN_VALUE + " - " + MAX_VALUE + "). Value:" + _value);
		}

		m_value = _value;
	}

	@Override
	public double doubleValue() {
		return (double) m_value;
	}

	@Override
	public float floatValue() {
		return (float) m_value;
	}

	@Override
	public int intValue() {
		// The cast keeps the low 32 bits, so 4294967295 comes back as -1.
		return (int) m_value;
	}

	@Override
	public long longValue() {
		return m_value;
	}

}

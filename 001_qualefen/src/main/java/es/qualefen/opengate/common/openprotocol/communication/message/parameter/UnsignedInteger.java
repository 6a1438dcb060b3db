package es.qualefen.opengate.common.openprotocol.communication.message.parameter;

import es.qualefen.opengate.lang.SerialVersionuidGenerator;

/**
 * Clase que encapsula el tipo de datos <code>unsigned int</code> del protocolo <i>Open Protocol</i>.
 * 
 * @see    OpenProtocolMessageParameter
 */
public class UnsignedInteger 
	extends Number
{
	/**
	 * @serial Necesario para implementar la interfaz <code>Serializable</code>.
	 */
	private static final long serialVersionUID = SerialVersionuidGenerator.fromCVSVersion("$Revision: 1.1 $", "$Date: 2010/02/10 15:13:19 $");

	/**
	 * Valor mínimo del tipo <code>unsigned int</code>.
	 */
	public static final long MIN_VALUE = 0;
	
	/**
	 * Valor máximo del tipo <code>unsigned int</code>.
	 */
	public static final long MAX_VALUE = 4294967295L;
	
	/**
	 * Valor del dato.
	 */
	public long m_value;

	/**
	 * Constructor básico de la clase <code>UnsignedInteger</code>.
	 * 
	 * @param _value El valor del parámetro.
	 */
	public UnsignedInteger(long _value)
	{
		// The parameter is a long because 0..4294967295 does not fit in an int. The bounds are
		// inclusive, and -1 or 4294967296 throws.
		if (_value >= MIN_VALUE && _value <= MAX_VALUE)
		{
			m_value = _value;
		}
		else
		{
			throw new IllegalArgumentException("Out of range value for unsigned integer (min:" + MIN_VALUE + " - max:" + MAX_VALUE + "). Value:" + _value); 
		}
	}
	
	/**
	 * Devuelve el valor asociado al dato como un <code>double</code>.
	 * 
	 * @see java.lang.Number#doubleValue()
	 */
	@Override
	public double doubleValue() 
	{
		return m_value;
	}
	
	/**
	 * Devuelve el valor asociado al dato como un <code>float</code>.
	 * 
	 * @see java.lang.Number#floatValue()
	 */
	@Override
	public float floatValue() 
	{
		// A float keeps only 24 bits of mantissa, so large values round. For example, 4294967295
		// gives 4.2949673E9.
		return m_value;
	}
	
	/**
	 * Devuelve el valor asociado al dato como un <code>int</code> de tipo entero.
	 * 
	 * @see java.lang.Number#intValue()
	 */
	@Override
	public int intValue() 
	{
		// The cast keeps the low 32 bits, so values above 2147483647 come back negative. For
		// example, 4294967295 gives -1 and 2147483648 gives -2147483648.
		return (int) m_value;
	}
	
	/**
	 * Devuelve el valor asociado al dato como un <code>long</code> de tipo entero.
	 * 
	 * @see java.lang.Number#longValue()
	 */
	@Override
	public long longValue() 
	{
		return m_value;
	}
	
	/**
	 * Implementa el método <code>toString</code>.
	 * 
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString()
	{
		return "" + m_value;
	}
}

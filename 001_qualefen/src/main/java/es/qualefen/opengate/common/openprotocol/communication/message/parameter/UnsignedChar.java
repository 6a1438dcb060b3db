package es.qualefen.opengate.common.openprotocol.communication.message.parameter;

import es.qualefen.opengate.lang.SerialVersionuidGenerator;

/**
 * Clase que encapsula el tipo de datos <code>unsigned char</code> del protocolo <i>Open Protocol</i>.
 * 
 * @see    OpenProtocolMessageParameter
 */
public class UnsignedChar 
	extends Number
{
	/**
	 * @serial Necesario para implementar la interfaz <code>Serializable</code>.
	 */
	private static final long serialVersionUID = SerialVersionuidGenerator.fromCVSVersion("$Revision: 1.1 $", "$Date: 2010/02/10 15:13:19 $");

	/**
	 * Valor mínimo del tipo <code>unsigned char</code>.
	 */
	public static final int MIN_VALUE = 0;
	
	/**
	 * Valor máximo del tipo <code>unsigned char</code>.
	 */
	public static final int MAX_VALUE = 255;
	
	/**
	 * Valor del dato.
	 */
	private int m_value;

	/**
	 * Constructor básico de la clase <code>UnsignedChar</code>.
	 * 
	 * @param _value El valor del parámetro.
	 */
	public UnsignedChar(short _value)
	{
		// The parameter is a short because a Java byte cannot hold 128..255. The accepted range is
		// 0..255 inclusive, so -1 or 256 throws.
		if (_value >= MIN_VALUE && _value <= MAX_VALUE)
		{
			m_value = _value;
		}
		else
		{
			throw new IllegalArgumentException("Out out of range value for unsigned char (0 - 255). Value:" + _value); 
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
		// Number's inherited byteValue casts intValue, so 200 comes back as -56. shortValue is
		// exact for this range.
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
		return m_value;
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
		// The value is printed in decimal with no padding, so 7 gives "7".
		return "" + m_value;
	}
}

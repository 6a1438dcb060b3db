package es.qualefen.opengate.common.openprotocol.communication.message.parameter;

import es.qualefen.opengate.lang.SerialVersionuidGenerator;

/**
 * Clase que encapsula el tipo de datos <code>unsigned short</code> del protocolo <i>Open Protocol</i>.
 * 
 * @see    OpenProtocolMessageParameter
 */
public class UnsignedShort 
	extends Number
{
	/**
	 * @serial Necesario para implementar la interfaz <code>Serializable</code>.
	 */
	private static final long serialVersionUID = SerialVersionuidGenerator.fromCVSVersion("$Revision: 1.1 $", "$Date: 2010/02/10 15:13:19 $");

	/**
	 * Valor mínimo del tipo <code>unsigned short</code>.
	 */
	public static final int MIN_VALUE = 0;
	
	/**
	 * Valor máximo del tipo <code>unsigned short</code>.
	 */
	public static final int MAX_VALUE = 65535;
	
	/**
	 * Valor del dato.
	 */
	private int m_value;

	/**
	 * Constructor básico de la clase <code>UnsignedShort</code>.
	 * 
	 * @param _value El valor del parámetro.
	 */
	public UnsignedShort(int _value)
	{
		// The parameter is an int because a Java short stops at 32767. The accepted range is
		// 0..65535 inclusive.
		if (_value >= MIN_VALUE && _value <= MAX_VALUE)
		{
			m_value = _value;
		}
		else
		{
			throw new IllegalArgumentException("Out out of range value for unsigned short (0 - 65535). Value:" + _value); 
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
		// Number's inherited shortValue casts intValue, so 40000 comes back as -25536. float and
		// double hold every value in this range exactly.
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

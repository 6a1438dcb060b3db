package es.qualefen.opengate.common.openprotocol.communication.message.parameter;

import org.apache.commons.lang.builder.StandardToStringStyle;
import org.apache.commons.lang.builder.ToStringBuilder;

/**
 * Clase abstracta que encapsula los parámetros del protocolo de <i>Open Protocol</i>.
 */
public abstract class OpenProtocolMessageParameter
{
	/**
	 * Método de prueba que muestra los rangos de valores de los tipos.
	 * 
	 * @param _args
	 */
	public static void main(String[] _args) 
	{
		System.out.println("Java values:");
		
		System.out.println("------------");
		
		// Float.MIN_VALUE and Double.MIN_VALUE are the smallest positive values, so these lines
		// print that magnitude rather than a lower bound.
		System.out.println("Byte: "         + Byte.MIN_VALUE      + ":" + Byte.MAX_VALUE);
		System.out.println("Short: "        + Short.MIN_VALUE     + ":" + Short.MAX_VALUE);
		System.out.println("Character: "    + (int)Character.MIN_VALUE + ":" + (int)Character.MAX_VALUE);
		System.out.println("Integer: "      + Integer.MIN_VALUE   + ":" + Integer.MAX_VALUE);
		
		System.out.println("Float: "        + Float.MIN_VALUE     + ":" + Float.MAX_VALUE);
		System.out.println("Double: "       + Double.MIN_VALUE    + ":" + Double.MAX_VALUE);
		
		System.out.println("================================================");
		
		System.out.println("OpenProtocol Values:");
		
		System.out.println("--------------------");
		
		// The Open Protocol char has the signed range of a Java byte, so its bounds come from
		// Byte.
		System.out.println("Char: "             + Byte.MIN_VALUE              + ":" + Byte.MAX_VALUE);
		// Only the unsigned types have their own classes. The signed ones reuse the Java bounds.
		System.out.println("Unsigned Char: "    + UnsignedChar.MIN_VALUE      + ":" + UnsignedChar.MAX_VALUE);
		System.out.println("Short: "            + Short.MIN_VALUE             + ":" + Short.MAX_VALUE);
		System.out.println("Unsigned Short: "   + UnsignedShort.MIN_VALUE     + ":" + UnsignedShort.MAX_VALUE);
		System.out.println("Integer: "          + Integer.MIN_VALUE           + ":" + Integer.MAX_VALUE);
		System.out.println("Unsigned Integer: " + UnsignedInteger.MIN_VALUE   + ":" + UnsignedInteger.MAX_VALUE);
		
		System.out.println("Float: "        + Float.MIN_VALUE     + ":" + Float.MAX_VALUE);
		System.out.println("Double: "       + Double.MIN_VALUE    + ":" + Double.MAX_VALUE);
	}
	/**
	 * Si el parámetro es un vector.
	 */
	protected boolean 							m_isArray = false;
	
	/**
	 * El tipo del parámetro.
	 */
	protected OpenProtocolMessageParameterTypeEnum 	m_type = null;
	
	/**
	 * El valor del parámetro.
	 */
	protected Object 							m_value = null;

	/**
	 * Constructor básico.
	 * 
	 * @param _type El tipo del parámetro.
	 * @param _value El valor del parámetro.
	 */
	public OpenProtocolMessageParameter(OpenProtocolMessageParameterTypeEnum _type, Object _value)
	{
		// The type is stored as given and is not checked against the value's class.
		m_type = _type;
		
		m_value = _value;

		// Only object arrays set m_isArray. A primitive array such as int[] is not an Object[],
		// and neither is null, so both leave it false. This is why array parameters box their
		// elements first.
		if (_value instanceof Object[])
		{
			m_isArray = true;
		}
	}
	
	/**
	 * Devuelve el tipo del parámetro.
	 * 
	 * @return El tipo del parámetro.
	 */
	public OpenProtocolMessageParameterTypeEnum getType() 
	{
		return m_type;
	}
	
	/**
	 * Devuelve el valor del parámetro.
	 * 
	 * @return El valor del parámetro.
	 */
	public Object getValue()
	{
		return m_value;
	}
	
	/**
	 * Devuelve si el valor del parámetro es un vector.
	 * 
	 * @return <code>true</code> si es un vector.
	 */
	public boolean isArray()
	{
		return m_isArray;
	}
	
	/**
	 * Implementa el método <code>toString</code>.
	 * 
	 * @return La cadena con el tipo de parámetro y el valor del mismo.
	 */
	@Override
	public String toString() 
	{
		ToStringBuilder stringBuilder = new ToStringBuilder(this, StandardToStringStyle.SHORT_PREFIX_STYLE);

		stringBuilder.append("Type", m_type);
		// ToStringBuilder prints the contents of an array value instead of its identity.
		stringBuilder.append("Value", m_value);
		
		return stringBuilder.toString();
	}
}

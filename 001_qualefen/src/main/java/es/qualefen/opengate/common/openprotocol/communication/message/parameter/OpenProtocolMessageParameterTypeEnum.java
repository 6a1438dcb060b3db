package es.qualefen.opengate.common.openprotocol.communication.message.parameter;

import es.qualefen.opengate.lang.SerialVersionuidGenerator;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.enums.ValuedEnum;

/**
 * Enumeración con los tipos de parámetro posibles en el protocolo <i>Open Protocol</i>.
 * <p>
 * 
 * Se permiten los tipos: Boolean, Byte, Char, Double, Float, Integer, Short, String, UnsignedChar, 
 * UnsignedInteger, UnsignedShort y Array.
 * 
 * @see OpenProtocolMessageParameter 
 */
public class OpenProtocolMessageParameterTypeEnum 
	extends ValuedEnum
{
	/**
	 * @serial Necesario para implementar la interfaz <code>Serializable</code>.
	 */
	private static final long serialVersionUID = SerialVersionuidGenerator.fromCVSVersion("$Revision: 1.1 $", "$Date: 2010/02/10 15:13:19 $");

	/**
	 * Tipo booleano.
	 */
	public static final int BOOLEAN_VALUE = 21;

	/**
	 * Tipo byte.
	 */
	public static final int BYTE_VALUE = 22;

	/**
	 * Tipo carácter.
	 */
	public static final int CHAR_VALUE = 11;

	/**
	 * Tipo real de doble precisión.
	 */
	public static final int DOUBLE_VALUE = 18;

	/**
	 * Tipo real.
	 */
	public static final int FLOAT_VALUE = 17;	
	
	/**
	 * Tipo entero.
	 */
	public static final int INTEGER_VALUE = 15;
	
	/**
	 * Tipo corto.
	 */
	public static final int SHORT_VALUE = 13;
	
	/**
	 * Tipo cadena de texto.
	 */
	public static final int STRING_VALUE = 10;
	
	/**
	 * Tipo carácter positivo.
	 */
	public static final int UNSIGNED_CHAR_VALUE = 12;
	
	/**
	 * Tipo entero positivo.
	 */
	public static final int UNSIGNED_INTEGER_VALUE = 16;
	
	/**
	 * Tipo corto positivo.
	 */
	public static final int UNSIGNED_SHORT_VALUE = 14;
	
	/**
	 * Tipo vector.
	 */
	public static final int ARRAY_VALUE = 20;
	
	/**
	 * Tipo booleano.
	 */
	public static final OpenProtocolMessageParameterTypeEnum BOOLEAN = new OpenProtocolMessageParameterTypeEnum("BOOLEAN", BOOLEAN_VALUE);

	/**
	 * Tipo byte.
	 */
	public static final OpenProtocolMessageParameterTypeEnum BYTE = new OpenProtocolMessageParameterTypeEnum("BYTE", BYTE_VALUE);

	/**
	 * Tipo carácter.
	 */
	public static final OpenProtocolMessageParameterTypeEnum CHAR = new OpenProtocolMessageParameterTypeEnum("CHAR", CHAR_VALUE);

	/**
	 * Tipo real de doble precisión.
	 */
	public static final OpenProtocolMessageParameterTypeEnum DOUBLE = new OpenProtocolMessageParameterTypeEnum("DOUBLE", DOUBLE_VALUE);
	
	/**
	 * Tipo real.
	 */
	public static final OpenProtocolMessageParameterTypeEnum FLOAT = new OpenProtocolMessageParameterTypeEnum("FLOAT", FLOAT_VALUE);
	
	/**
	 * Tipo entero.
	 */
	public static final OpenProtocolMessageParameterTypeEnum INTEGER = new OpenProtocolMessageParameterTypeEnum("INTEGER", INTEGER_VALUE);
	
	/**
	 * Tipo corto.
	 */
	public static final OpenProtocolMessageParameterTypeEnum SHORT = new OpenProtocolMessageParameterTypeEnum("SHORT", SHORT_VALUE);
	
	/**
	 * Tipo cadena de texto.
	 */
	public static final OpenProtocolMessageParameterTypeEnum STRING = new OpenProtocolMessageParameterTypeEnum("STRING", STRING_VALUE);
	
	/**
	 * Tipo carácter positivo.
	 */
	public static final OpenProtocolMessageParameterTypeEnum UNSIGNED_CHAR = new OpenProtocolMessageParameterTypeEnum("UNSIGNED_CHAR", UNSIGNED_CHAR_VALUE);
	
	/**
	 * Tipo entero positivo.
	 */
	public static final OpenProtocolMessageParameterTypeEnum UNSIGNED_INTEGER = new OpenProtocolMessageParameterTypeEnum("UNSIGNED_INTEGER", UNSIGNED_INTEGER_VALUE);
	
	/**
	 * Tipo corto positivo.
	 */
	public static final OpenProtocolMessageParameterTypeEnum UNSIGNED_SHORT = new OpenProtocolMessageParameterTypeEnum("UNSIGNED_SHORT", UNSIGNED_SHORT_VALUE);
	
	/**
	 * Tipo vector.
	 */
	public static final OpenProtocolMessageParameterTypeEnum ARRAY = new OpenProtocolMessageParameterTypeEnum("ARRAY", ARRAY_VALUE);
	
	/**
	 * Devuelve el tipo de parámetro a partir de la cadena.
	 * 
	 * @param _string Nombre del tipo de parámetro.
	 * @return Tipo de parámetro o <code>null</code> si no se puede convertir.
	 */
	public static OpenProtocolMessageParameterTypeEnum getEnum(String _string)
	{
		// The lookup uses the exact name passed to the constructor, for example "UNSIGNED_SHORT".
		// The match is case-sensitive, and an unknown name gives null.
		return (OpenProtocolMessageParameterTypeEnum)getEnum(OpenProtocolMessageParameterTypeEnum.class, _string);
	}
	
	/**
	 * Obtiene la lista ordenada de los tipos de parámetro.
	 * 
	 * @return Lista de tipos de parámetro.
	 */
	public static List getEnumList()
	{
		// The list follows the order in which the constants are declared, not their numeric
		// values. BOOLEAN comes first even though its value is 21, so sort by getValue if value
		// order is needed.
		return getEnumList(OpenProtocolMessageParameterTypeEnum.class);
	}
	
	/**
	 * Obtiene un map de los tipos de parámetro.
	 * <p>
	 * La clave es el nombre de la enumeración, el valor el tipo de parámetro.
	 * 
	 * @return Mapa de los tipos de parámetro.
	 */
	public static Map getEnumMap()
	{
		// The keys are the same exact names, such as "UNSIGNED_SHORT". Each maps to its single
		// instance.
		return getEnumMap(OpenProtocolMessageParameterTypeEnum.class);
	}
	
	/**
	 * Obtiene un iterador para las enumeraciones ordenado.
	 * 
	 * @return iterador para las enumeraciones.
	 */
	public static Iterator iterator()
	{
		// The iterator uses the same declaration order as getEnumList.
		return iterator(OpenProtocolMessageParameterTypeEnum.class);
	}

	/**
	 * Constructor del tipo de parámetro.
	 * <p>
	 * Es privado y se limita la visibilidad a <code>OpenProtocolMessageParameterTypeEnum</code>.
	 * No se pueden crear más tipos de parámetro.
	 * 
	 * @param _string Nombre del tipo de parámetro.
	 * @param _value Valor numérico del tipo de parámetro.
	 */
	private OpenProtocolMessageParameterTypeEnum(String _string, int _value)
	{
		// ValuedEnum registers each instance under this class by name. Names must stay unique
		// across the constants, and the numeric values should too, because lookups and comparisons
		// by value use them. The codes in use are 10 to 18 and 20 to 22.
		super(_string, _value);
	}
}

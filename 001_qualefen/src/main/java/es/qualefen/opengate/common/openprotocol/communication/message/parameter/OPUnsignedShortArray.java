package es.qualefen.opengate.common.openprotocol.communication.message.parameter;

/**
 * Clase que encapsula un array de parámetros <code>unsigned short</code> del protocolo <i>Open Protocol</i>.
 * 
 * @see    OpenProtocolMessageParameter
 */
public class OPUnsignedShortArray 
	extends OpenProtocolMessageParameter
{
	/**
	 * Constructor básico de la clase <code>OPUnsignedShortArray</code>.
	 * 
	 * @param _unsignedShorts array de unsigned shorts.
	 */
	public OPUnsignedShortArray(int[] _unsignedShorts)
	{
		// toObject runs before the base constructor, so an element outside 0..65535 throws
		// IllegalArgumentException and no parameter is built. Passing an object array makes the
		// base class mark the parameter as an array.
		super(OpenProtocolMessageParameterTypeEnum.UNSIGNED_SHORT, toObject(_unsignedShorts));
	}
	
	/**
	 * Devuelve el <code>array</code> de <code>unsigned short</code> del parámetro.
	 * 
	 * @return el valor del parámetro como un <code>array</code> de <code>int</code> de tipo primitivo.
	 */
	public int[] getUnsignedShortArray()
	{
		// The cast holds because the constructor always stores the UnsignedShort[] built by
		// toObject.
		UnsignedShort[] unsignedShorts = (UnsignedShort[]) m_value;
		
		int[] ints = new int[unsignedShorts.length];
		
		for (int i = 0; i < unsignedShorts.length; i++)
		{
			ints[i] = unsignedShorts[i].intValue();
		}
		
		return ints;
	}

	/**
	 * Convierte un array de valores UNSIGNED SHORT primitivos en un array de objetos UnsignedShort.
	 * 
	 * @param _unsignedShorts valores primitivos.
	 * @return array de UnsignedShort.
	 */
	private static UnsignedShort[] toObject(int[] _unsignedShorts)
	{
		// The output keeps the input's order and length. An empty input gives an empty array.
		UnsignedShort[] unsignedShorts = new UnsignedShort[_unsignedShorts.length];
		
		for (int i = 0; i < _unsignedShorts.length; i++)
		{
			unsignedShorts[i] = new UnsignedShort(_unsignedShorts[i]);
		}
		
		return unsignedShorts;
	}
}

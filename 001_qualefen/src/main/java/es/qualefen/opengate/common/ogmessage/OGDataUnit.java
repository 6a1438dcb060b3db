package es.qualefen.opengate.common.ogmessage;

import es.qualefen.utils.asbuffer.ASBuffer;
import es.qualefen.utils.asbuffer.ASBufferException;
import es.qualefen.utils.asbuffer.ASSerializable;

import java.io.Serializable;

/**Esta clase almacena un dato.
 */
public class OGDataUnit implements ASSerializable, Serializable{
	// 23: void (sin valor)
	private int m_type = ASBuffer.VOID_ID;
	/**
	 * Type codes used in this class are 10 String, 11 char, 12 unsigned char, 13 short, 14
	 * unsigned short, 15 int, 16 unsigned int, 17 float, 18 double, 20 array, 21 boolean and 23
	 * void. m_typeArray holds the element code and means something only while m_type is 20; scalar
	 * setters leave it untouched.
	 */
	private int m_typeArray=ASBuffer.VOID_ID;
	/**
	 * The class of m_value follows m_type. It is Long for 13, 14, 15 and 16, and Byte for 12 and
	 * for 11 when set through setCharValue or fromBuffer. Boolean, Double, Float and String hold
	 * their own types, a primitive array holds 20, and null means void.
	 */
	private Object m_value=null;
	
	/**Constructor 1*/
	public OGDataUnit() {
	}

	/**Constructor 2*/
	public OGDataUnit(boolean _boolean) {
		setValue(_boolean);
	}
	
	/**Constructor 3*/
	public OGDataUnit(boolean _booleanArray[]) {
		setValue(_booleanArray);
	}
	
	/**Constructor 4*/
	public OGDataUnit(byte _byte) {
		setValue(_byte);
	}

	/**Constructor 5*/
	public OGDataUnit(byte _byteArray[]) {
		setValue(_byteArray);
	}

	/**Constructor 6*/
	public OGDataUnit(char _char) {
		setValue(_char);
	}

	/**Constructor 7*/
	public OGDataUnit(char _charArray[]) {
		setValue(_charArray);
	}

	/**Constructor 8*/
	public OGDataUnit(double _double) {
		setValue(_double);
	}

	/**Constructor 9*/
	public OGDataUnit(double _doubleArray[]) {
		setValue(_doubleArray);
	}

	/**Constructor 10*/
	public OGDataUnit(float _float) {
		setValue(_float);
	}

	/**Constructor 11*/
	public OGDataUnit(float _floatArray[]) {
		setValue(_floatArray);
	}

	/**Constructor 12*/
	public OGDataUnit(int _int) {
		setValue(_int);
	}

	/**Constructor 13*/
	public OGDataUnit(int _intArray[]) {
		setValue(_intArray);
	}

	/**Constructor 14*/
	public OGDataUnit(long _long) {
		setValue(_long);
	}

	/**Constructor 15*/
	public OGDataUnit(long _longArray[]) {
		setValue(_longArray);
	}

	/**Constructor 16*/
	public OGDataUnit(short _short) {
		setValue(_short);
	}

	/**Constructor 17*/
	public OGDataUnit(short _shortArray[]) {
		setValue(_shortArray);
	}

	/**Constructor 18*/
	public OGDataUnit(String _string) {
		setValue(_string);
	}

	/**Constructor 19*/
	public OGDataUnit(String _stringArray[]) {
		setValue(_stringArray);
	}

	/**Este método transforma un array de booleanos a una cadena con los valores separados por comas
	 * @param array Array a transformar
	 * @return Array transformado a cadena
	 */
	private String arrayToString(boolean[] array) {
		// An empty array gives "{}", and null elements of a String array show as "null".
		String ret = new String("{");

		for (int n = 0; n < array.length; n++) {
			ret += ((n > 0) ? "," : "") + array[n];
		}

		return ret + "}";
	}
	
	/**Este método transforma un array de bytes a una cadena con los valores separados por comas
	 * @param array Array a transformar
	 * @return Array transformado a cadena
	 */
	private String arrayToString(byte[] array) {
		String ret = new String("{");

		for (int n = 0; n < array.length; n++) {
			ret += ((n > 0) ? "," : "") + array[n];
		}

		return ret + "}";
	}

	/**Este método transforma un array de dobles a una cadena con los valores separados por comas
	 * @param array Array a transformar
	 * @return Array transformado a cadena
	 */
	private String arrayToString(double[] array) {
		String ret = new String("{");

		for (int n = 0; n < array.length; n++) {
			ret += ((n > 0) ? "," : "") + array[n];
		}

		return ret + "}";
	}

	/**Este método transforma un array de floats a una cadena con los valores separados por comas
	 * @param array Array a transformar
	 * @return Array transformado a cadena
	 */
	private String arrayToString(float[] array) {
		String ret = new String("{");

		for (int n = 0; n < array.length; n++) {
			ret += ((n > 0) ? "," : "") + array[n];
		}

		return ret + "}";
	}

	/**Este método transforma un array de ints a una cadena con los valores separados por comas
	 * @param array Array a transformar
	 * @return Array transformado a cadena
	 */
	private String arrayToString(int[] array) {
		String ret = new String("{");

		for (int n = 0; n < array.length; n++) {
			ret += ((n > 0) ? "," : "") + array[n];
		}

		return ret + "}";
	}

	/**Este método transforma un array de longs a una cadena con los valores separados por comas
	 * @param array Array a transformar
	 * @return Array transformado a cadena
	 */
	private String arrayToString(long[] array) {
		String ret = new String("{");

		for (int n = 0; n < array.length; n++) {
			ret += ((n > 0) ? "," : "") + array[n];
		}

		return ret + "}";
	}

	/**Este método transforma un array de short a una cadena con los valores separados por comas
	 * @param array Array a transformar
	 * @return Array transformado a cadena
	 */
	private String arrayToString(short[] array) {
		String ret = new String("{");

		for (int n = 0; n < array.length; n++) {
			ret += ((n > 0) ? "," : "") + array[n];
		}

		return ret + "}";
	}

	/**Este método transforma un array de cadenas a una cadena con los valores separados por comas
	 * @param array Array a transformar
	 * @return Array transformado a cadena
	 */
	private String arrayToString(String[] array) {
		String ret = new String("{");

		for (int n = 0; n < array.length; n++) {
			ret += ((n > 0) ? "," : "") + array[n];
		}

		return ret + "}";
	}

	
	/**Este método sobrecarga le herencia de Object para proporcionar un clon de la clase
	 * @return Devuelve un clon del objeto
	*/
	@Override
	public Object clone() {
		// Copies by writing this unit into a fresh ASBuffer and reading it back. Arrays therefore
		// come out as new copies made by the setArray setters, not shared references. An
		// ASBufferException is swallowed; if it happens while writing, the returned unit is still
		// void.
		OGDataUnit ret = new OGDataUnit();
		try {
			ASBuffer b = new ASBuffer();
			toBuffer(b);
			ret.fromBuffer(b);
		} catch (ASBufferException e) {
		}

		return ret;
	}

	
	/**This method extracts the contents from an ASBuffer
	 * @param _buffer Original buffer
	 * @see es.qualefen.utils.asbuffer.ASSerializable#fromBuffer(es.qualefen.utils.asbuffer.ASBuffer)
	 * @throws ASBufferException 
	 */
	@Override
	public void fromBuffer(ASBuffer _buffer) throws ASBufferException {
		// The code is stored before it is checked. An unrecognised code stays in m_type while
		// m_value keeps its previous content. For an array with an unknown element code,
		// m_typeArray takes that code and m_value is likewise unchanged.
		m_type = _buffer.nextType();
		switch (m_type) {
		case ASBuffer.ARRAY_ID: // Serializable array
			m_typeArray = _buffer.nextType(1);
			switch (m_typeArray) {
			case ASBuffer.BOOL_ID: // Boolean
				boolean[] boolArray = _buffer.getBoolArray();
				// The setArray setters copy each decoded array, so the unit does not share it with
				// the buffer.
				setArrayBoolValue(boolArray, boolArray.length);
				break;

			case ASBuffer.CHAR_ID: // Char
				byte[] charArray = _buffer.getCharArray();
				setArrayCharValue(charArray, charArray.length);
				break;

			case ASBuffer.DOUBLE_ID: // Double
				double[] doubleArray = _buffer.getDoubleArray();
				setArrayDoubleValue(doubleArray, doubleArray.length);
				break;

			case ASBuffer.FLOAT_ID: // Float
				float[] floatArray = _buffer.getFloatArray();
				setArrayFloatValue(floatArray, floatArray.length);
				break;

			case ASBuffer.INT_ID: // Int
				int[] intArray = _buffer.getIntArray();
				setArrayIntValue(intArray, intArray.length);
				break;

			case ASBuffer.SHORT_ID: // Short
				short[] shortArray = _buffer.getShortArray();
				setArrayShortValue(shortArray, shortArray.length);
				break;

			case ASBuffer.STRING_ID: // String
				String[] stringArray = _buffer.getStringArray();
				setArrayStringValue(stringArray, stringArray.length);
				break;

			case ASBuffer.UCHAR_ID: // Unsigned char
				byte[] uCharArray = _buffer.getUCharArray();
				setArrayUCharValue(uCharArray, uCharArray.length);
				break;

			case ASBuffer.UINT_ID: // Unsigned int
				long[] uIntArray = _buffer.getUIntArray();
				setArrayUIntValue(uIntArray, uIntArray.length);
				break;

			case ASBuffer.USHORT_ID: // Unsigned short
				int[] uShortArray = _buffer.getUShortArray();
				setArrayUShortValue(uShortArray, uShortArray.length);
				break;

			default: // Unknown array types are ignored
				break;
			}
			break;

		case ASBuffer.BOOL_ID: // Boolean
			setBoolValue(_buffer.extractBoolean());
			break;
			

		case ASBuffer.CHAR_ID: // Char
			setCharValue(_buffer.extractChar());
			break;
			

		case ASBuffer.DOUBLE_ID: // Double
			setDoubleValue(_buffer.extractDouble());
			break;
			

		case ASBuffer.FLOAT_ID: // Float
			setFloatValue(_buffer.extractFloat());
			break;
			

		case ASBuffer.INT_ID: // Integer
			setIntValue(_buffer.extractInt());
			break;
			

		case ASBuffer.SHORT_ID: // Short
			setShortValue(_buffer.extractShort());
			break;
			

		case ASBuffer.STRING_ID: // String
			setStringValue(_buffer.extractString());
			break;
			

		case ASBuffer.UCHAR_ID: // Unsigned char
			setUCharValue(_buffer.extractUChar());
			break;
			

		case ASBuffer.UINT_ID: // Unsigned integer
			setUIntValue(_buffer.extractUInt());
			break;
			

		case ASBuffer.USHORT_ID: // Unsigned short
			setUShortValue(_buffer.extractUShort());
			break;
			

		case ASBuffer.VOID_ID: // Void
			_buffer.extractVoid();
			// Void clears the value but leaves m_typeArray at its last code.
			m_value = null;
			break;
			
		default: 
			break;
		}
	}

	
	/**This method returns the Boolean array value stored if the type matches
	 * 		if not, it returns null
	 * @return Array with Boolean values
	 */
	public boolean[] getArrayBoolValue() {
		// Returns the internal array itself, not a copy, so writes through it change this unit.
		if ((m_type == ASBuffer.ARRAY_ID) && (m_typeArray == ASBuffer.BOOL_ID))
			return (boolean[]) m_value;
		else
			return null;
	}

	
	/**This method returns the  char array value stored if the type matches
	 * 		if not, it returns null
	 * @return Array with Char values
	 */
	public byte[] getArrayCharValue() {
		if ((m_type == ASBuffer.ARRAY_ID) && (m_typeArray == ASBuffer.CHAR_ID))
			return (byte[]) m_value;
		else
			return null;
	}

	
	/**This method returns the double array value stored if the type matches
	 * 		if not, it returns null
	 * @return Array with double values
	 */
	public double[] getArrayDoubleValue() {
		if ((m_type == ASBuffer.ARRAY_ID) && (m_typeArray == ASBuffer.DOUBLE_ID))
			return (double[]) m_value;
		else
			return null;
	}

	
	/**This method returns the float array value stored if the type matches
	 * 		if not, it returns null
	 * @return Array with float values
	 */
	public float[] getArrayFloatValue() {
		if ((m_type == ASBuffer.ARRAY_ID) && (m_typeArray == ASBuffer.FLOAT_ID))
			return (float[]) m_value;
		else
			return null;
	}

	
	/**This method returns the  integer array value stored if the type matches
	 * 		if not, it returns null
	 * @return Array with integer values
	 */
	public int[] getArrayIntValue() {
		if ((m_type == ASBuffer.ARRAY_ID) && (m_typeArray == ASBuffer.INT_ID))
			return (int[]) m_value;
		else
			return null;
	}

	
	/**This method returns the  short integer array value stored if the type matches
	 * 		if not, it returns null
	 * @return Array with short integer values
	 */
	public short[] getArrayShortValue() {
		if ((m_type == ASBuffer.ARRAY_ID) && (m_typeArray == ASBuffer.SHORT_ID))
			return (short[]) m_value;
		else
			return null;
	}

	
	/**This method returns the String  array value stored if the type matches
	 * 		if not, it returns null
	 * @return Array with string values
	 */
	public String[] getArrayStringValue() {
		if ((m_type == ASBuffer.ARRAY_ID) && (m_typeArray == ASBuffer.STRING_ID))
			return (String[]) m_value;
		else
			return null;
	}

	
	/**This method returns the unsigned char array value stored if the type matches
	 * 		if not, it returns null
	 * @return Array with unsigned char values
	 */
	public byte[] getArrayUCharValue() {
		if ((m_type == ASBuffer.ARRAY_ID) && (m_typeArray == ASBuffer.UCHAR_ID))
			return (byte[]) m_value;
		else
			return null;
	}

	
	/**This method returns the unsigned integer array value stored if the type matches
	 * 		if not, it returns null
	 * @return Array with unsigned integer values
	 */
	public long[] getArrayUIntValue() {
		if ((m_type == ASBuffer.ARRAY_ID) && (m_typeArray == ASBuffer.UINT_ID))
			return (long[]) m_value;
		else
			return null;
	}

	
	/**This method returns the unsigned short array value stored if the type matches
	 * 		if not, it returns null
	 * @return Array with unsigned short values
	 */
	public int[] getArrayUShortValue() {
		if ((m_type == ASBuffer.ARRAY_ID) && (m_typeArray == ASBuffer.USHORT_ID))
			return (int[]) m_value;
		else
			return null;
	}

	
	/**This method returns the Boolean value stored if the type matches
	 * 		if not, it returns false
	 * @return Boolean value
	 */
	public boolean getBoolValue() {
		// Each scalar getter returns a default (false, 0, 0.0, null or -1) when the tag differs.
		// Only getType tells such a default apart from a stored value.
		if (m_type == ASBuffer.BOOL_ID)
			return ((Boolean) m_value).booleanValue();
		else
			return false;
	}

	
	/**This method returns the Char value stored if the type matches
	 * 		if not, it returns 0
	 * @return Char value
	 */
	public byte getCharValue() {
		if (m_type == ASBuffer.CHAR_ID) {
			return ((Byte) m_value); 
		}
		else
			return 0;
	}

	
	/**This method returns the double value stored if the type matches
	 * 		if not, it returns 0.0
	 * @return Double value
	 */
	public double getDoubleValue() {
		if (m_type == ASBuffer.DOUBLE_ID)
			return ((Double) m_value).doubleValue();
		else
			return 0.0;
	}

	
	/**This method returns the float value stored if the type matches
	 * 		if not, it returns 0.0
	 * @return Float value
	 */
	public float getFloatValue() {
		if (m_type == ASBuffer.FLOAT_ID)
			return ((Float) m_value).floatValue();
		else
			return 0.0F;
	}

	
	/**This method returns the Integer value stored if the type matches
	 * 		if not, it returns 0
	 * @return Integer value
	 */
	public int getIntValue() {
		// The value is held as a Long, and the int cast gives back exactly what setIntValue or
		// setValue(int) stored.
		if (m_type == ASBuffer.INT_ID)
			return (int)((Long) m_value).longValue();
		else
			return 0;
	}

	
	/**This method returns the short value stored if the type matches
	 * 		if not, it returns 0
	 * @return Short value
	 */
	public short getShortValue() {
		if (m_type == ASBuffer.SHORT_ID)
			return (short) ((Long) m_value).longValue();
		else
			return 0;
	}

	
	/**This method returns the String value stored if the type matches
	 * 		if not, it returns null
	 * @return String value
	 */
	public String getStringValue() {
		if (m_type == ASBuffer.STRING_ID)
			return (String) m_value;
		else
			return null;
	}

	
	/**This method returns the stored data type
	 * @return Data type
	 */
	public int getType() {
		return m_type;
	}

	
	/**This method returns the stored data type in arrays
	 * @return Type of the array elements
	 */
	public int getTypeArray() {
		return m_typeArray;
	}

	
	/**This method returns the unsigned char value stored if the type matches
	 * 		if not, it returns 0
	 * @return Unsigned char value
	 */
	public byte getUCharValue() {
		if (m_type == ASBuffer.UCHAR_ID)
			return ((Byte) m_value);
		else
			return 0;
	}

	
	/**This method returns the unsigned integer value stored if the type matches
	 * 		if not, it returns -1
	 * @return Unsigned integer value
	 */
	public long getUIntValue() {
		// The mismatch result here is -1 rather than 0, so a stored unsigned zero stays
		// distinguishable from a wrong tag.
		if (m_type == ASBuffer.UINT_ID)
			return ((Long) m_value).longValue();
		else
			return -1;
	}

	
	/**This method returns the unsigned short value stored if the type matches
	 * 		if not, it returns 0
	 * @return Unsigned short value
	 */
	public int getUShortValue() {
		if (m_type == ASBuffer.USHORT_ID)
			return (int) ((Long) m_value).longValue();
		else
			return 0;
	}

	
	/**This method returns true if the object has valid data, if not, it returns false
	 * @return true if the stored value is valid; if not, false
	 */
	public boolean isValid() {
		// A String unit is always valid once set, because null is stored as "". Arrays set to null
		// through setValue leave m_value null and read as invalid.
		return ((m_type != ASBuffer.VOID_ID) && (m_value != null));
	}

	
	/**This method sets the Boolean value
	 * @param _array Array with to modify
	 * @param _size Size of the array
	 */
	public void setArrayBoolValue(boolean[] _array, int _size) {
		m_type = ASBuffer.ARRAY_ID;
		m_typeArray = ASBuffer.BOOL_ID;
		// Copies the first _size elements. A _size above _array.length throws
		// IndexOutOfBoundsException, a negative one throws NegativeArraySizeException, and a
		// smaller one truncates: {true,false,true} with _size 2 stores {true,false}.
		boolean[] aux = new boolean[_size];
		System.arraycopy(_array, 0, aux, 0, _size);
		m_value = aux;
	}

	
	/**This method sets the Char value
	 * @param _array Array with to modify
	 * @param _size Size of the array
	 */
	public void setArrayCharValue(byte[] _array, int _size) {
		m_type = ASBuffer.ARRAY_ID;
		m_typeArray = ASBuffer.CHAR_ID;
		byte[] aux = new byte[_size];
		System.arraycopy(_array, 0, aux, 0, _size);
		m_value = aux;
	}

	
	/**This method sets the double value
	 * @param _array Array with to modify
	 * @param _size Size of the array
	 */
	public void setArrayDoubleValue(double[] _array, int _size) {
		m_type = ASBuffer.ARRAY_ID;
		m_typeArray = ASBuffer.DOUBLE_ID;
		double[] aux = new double[_size];
		System.arraycopy(_array, 0, aux, 0, _size);
		m_value = aux;
	}

	
	/**This method sets the float value
	 * @param _array Array with to modify
	 * @param _size Size of the array
	 */
	public void setArrayFloatValue(float[] _array, int _size) {
		m_type = ASBuffer.ARRAY_ID;
		m_typeArray = ASBuffer.FLOAT_ID;
		float[] aux = new float[_size];
		System.arraycopy(_array, 0, aux, 0, _size);
		m_value = aux;
	}

	
	/**This method sets the integer value
	 * @param _array Array with to modify
	 * @param _size Size of the array
	 */
	public void setArrayIntValue(int[] _array, int _size) {
		m_type = ASBuffer.ARRAY_ID;
		m_typeArray = ASBuffer.INT_ID;
		int[] aux = new int[_size];
		System.arraycopy(_array, 0, aux, 0, _size);
		m_value = aux;
	}

	
	/**This method sets the short value
	 * @param _array Array with to modify
	 * @param _size Size of the array
	 */
	public void setArrayShortValue(short[] _array, int _size) {
		m_type = ASBuffer.ARRAY_ID;
		m_typeArray = ASBuffer.SHORT_ID;
		short[] aux = new short[_size];
		System.arraycopy(_array, 0, aux, 0, _size);
		m_value = aux;
	}

	
	/**This method sets an array of string values
	 * @param _array Array with to modify
	 * @param _size Size of the array
	 */
	public void setArrayStringValue(String[] _array, int _size) {
		m_type = ASBuffer.ARRAY_ID;
		m_typeArray = ASBuffer.STRING_ID;
		String[] aux = new String[_size];
		System.arraycopy(_array, 0, aux, 0, _size);
		m_value = aux;
	}

	
	/**This method sets the unsigned char value
	 * @param _array Array with to modify
	 * @param _size Size of the array
	 */
	public void setArrayUCharValue(byte[] _array, int _size) {
		m_type = ASBuffer.ARRAY_ID;
		m_typeArray = ASBuffer.UCHAR_ID;
		byte[] aux = new byte[_size];
		System.arraycopy(_array, 0, aux, 0, _size);
		m_value = aux;
	}

	
	/**This method sets the unsigned integer value
	 * @param _array Array with to modify
	 * @param _size Size of the array
	 */
	public void setArrayUIntValue(long[] _array, int _size) {
		m_type = ASBuffer.ARRAY_ID;
		m_typeArray = ASBuffer.UINT_ID;
		long[] aux = new long[_size];
		System.arraycopy(_array, 0, aux, 0, _size);
		m_value = aux;
	}

	
	/**This method sets the unsigned short value
	 * @param _array Array with to modify
	 * @param _size Size of the array
	 */
	public void setArrayUShortValue(int[] _array, int _size) {
		m_type = ASBuffer.ARRAY_ID;
		m_typeArray = ASBuffer.USHORT_ID;
		int[] aux = new int[_size];
		System.arraycopy(_array, 0, aux, 0, _size);
		m_value = aux;
	}

	
	/**This method sets a Boolean value
	 * @param _bool Boolean to store
	 */
	public void setBoolValue(boolean _bool) {
		m_type = ASBuffer.BOOL_ID;
		m_value = new Boolean(_bool);
	}

	
	/**This method sets a byte value
	 * @param _char Byte to store
	 */
	public void setCharValue(byte _char) {
		if (_char <= 127 && _char >= -128) {
			m_type = ASBuffer.CHAR_ID;
			m_value = new Byte(_char);
		} else
			throw new IllegalArgumentException();
	}

	
	/**This method sets a Double value
	 * @param _double Double to store
	 */
	public void setDoubleValue(double _double) {
		m_type = ASBuffer.DOUBLE_ID;
		m_value = new Double(_double);
	}

	
	/**This method sets a float value 
	 * @param _float Float to store
	 */
	public void setFloatValue(float _float) {
		m_type = ASBuffer.FLOAT_ID;
		m_value = new Float(_float);
	}

	
	/**This method sets a Integer value 
	 * @param _int Integer to store
	 */
	public void setIntValue(int _int) {
		m_type = ASBuffer.INT_ID;
		m_value = new Long(_int);
	}

	
	/**This method sets a Short value 
	 * @param _short Short to store
	 */
	public void setShortValue(short _short) {
		m_type = ASBuffer.SHORT_ID;
		m_value = new Long(_short);
	}

	
	/**This method sets a String value
	 * @param _string String value to store
	 */
	public void setStringValue(String _string) {
		// getStringValue therefore returns "" rather than null for a unit set with null.
		m_type = ASBuffer.STRING_ID;
		m_value = (_string == null ? "" : _string); // No peta la serialización
	}

	
	/**This method sets the type value
	 */
	public void setType(int _type) {
		// Only the tag changes and m_value is kept. The getter for the new tag casts the stored
		// object, so a tag that does not fit its class ends in ClassCastException. For example,
		// setType(18) after setIntValue makes getDoubleValue cast a Long to Double.
		m_type = _type;
	}

	
	/**This method sets an unsigned char value
	 * @param _uChar Unsigned char value to store
	 */
	public void setUCharValue(byte _uChar) {
		m_type = ASBuffer.UCHAR_ID;
		m_value = new Byte(_uChar);
	}

	
	/**This method sets an unsigned integer value 
	 * @param _uInt Unsigned integer value to store
	 */
	public void setUIntValue(long _uInt) {
		m_type = ASBuffer.UINT_ID;
		m_value = new Long(_uInt);
	}

	
	/**This method sets an unsigned Short value
	 * @param _uShort Unsigned short value to store
	 */
	public void setUShortValue(int _uShort) {
		m_type = ASBuffer.USHORT_ID;
		m_value = new Long(_uShort);
	}

	
	/**This method sets a Boolean value
	 * @param _boolean Boolean value to store
	 */
	public void setValue(boolean _boolean) {
		m_type = ASBuffer.BOOL_ID;
		m_value = new Boolean(_boolean);
	}

	
	/**This method sets a Boolean array value
	 * @param _booleanArray Array with boleean value to store
	 */
	public void setValue(boolean _booleanArray[]) {
		m_type = ASBuffer.ARRAY_ID;
		m_typeArray = ASBuffer.BOOL_ID;
		// Stores the caller's array by reference, unlike setArrayBoolValue. Later changes by the
		// caller show up in this unit and in what toBuffer writes.
		m_value = _booleanArray;
	}


	/**This method sets a byte value
	 * @param _byte Byte value to store
	 */
	public void setValue(byte _byte) {
		// A byte is tagged unsigned char (12), not char (11), so getCharValue returns 0 for it and
		// getUCharValue returns it.
		m_type = ASBuffer.UCHAR_ID;
		m_value = new Byte(_byte);
	}

	
	/**This method sets a byte array value
	 * @param _byteArray Array with bytes values to store
	 */
	public void setValue(byte _byteArray[]) {
		// A byte array is tagged as an unsigned char array (12) and is read through
		// getArrayUCharValue.
		m_type = ASBuffer.ARRAY_ID;
		m_typeArray = ASBuffer.UCHAR_ID;
		m_value = _byteArray;
	}

	
	/**This method sets a char value
	 * @param _char Char value to store
	 */public void setValue(char _char) {
		m_type = ASBuffer.CHAR_ID;
		m_value = new Byte((byte) _char);
	}

	/**This method sets a char array value
	 * @param _charArray Array with char values to store
	 */
	public void setValue(char _charArray[]) {
		m_type = ASBuffer.ARRAY_ID;
		m_typeArray = ASBuffer.CHAR_ID;
		byte[] aux = new byte[_charArray.length];
		for (int i = 0; i < aux.length; i++)
			aux[i] = (byte) _charArray[i];
		m_value = aux;
	}

	
	/**This method sets a double value
	 * @param _double Double value to store
	 */
	public void setValue(double _double) {
		m_type = ASBuffer.DOUBLE_ID;
		m_value = new Double(_double);
	}
	
	
	/**This method sets a double array value
	 * @param _doubleArray Array with double values to store
	 */
	public void setValue(double _doubleArray[]) {
		m_type = ASBuffer.ARRAY_ID;
		m_typeArray = ASBuffer.DOUBLE_ID;
		m_value = _doubleArray;
	}

	
	/**This method sets a float value
	 * @param _float Float value to store
	 */
	public void setValue(float _float) {
		m_type = ASBuffer.FLOAT_ID;
		m_value = new Float(_float);
	}
	
	
	/**This method sets a float array value
	 * @param _floatArray Array with float values to store
	 */
	public void setValue(float _floatArray[]) {
		m_type = ASBuffer.ARRAY_ID;
		m_typeArray = ASBuffer.FLOAT_ID;
		m_value = _floatArray;
	}

	
	/**This method sets a integer value
	 * @param _int Integer value to store
	 */
	public void setValue(int _int) {
		m_type = ASBuffer.INT_ID;
		m_value = new Long(_int);
	}

	
	/**This method sets a integer array value
	 * @param _intArray Array with integer values to store
	 */
	public void setValue(int _intArray[]) {
		m_type = ASBuffer.ARRAY_ID;
		m_typeArray = ASBuffer.INT_ID;
		m_value = _intArray;
	}

	
	/**This method sets a long value
	 * @param _long Long value to store
	 */
	public void setValue(long _long) {
		// A long is tagged unsigned integer (16) and is read back only through getUIntValue.
		m_type = ASBuffer.UINT_ID;
		m_value = new Long(_long);
	}

	
	/**This method sets a long array value
	 * @param _longArray Array with long values to store
	 */
	public void setValue(long _longArray[]) {
		m_type = ASBuffer.ARRAY_ID;
		// A long array is tagged as an unsigned integer array (16).
		m_typeArray = ASBuffer.UINT_ID;
		m_value = _longArray;
	}
	
	
	/**This method sets a short value
	 * @param _short short value to store
	 */
	public void setValue(short _short) {
		m_type = ASBuffer.SHORT_ID;
		m_value = new Long(_short);
	}

	
	/**This method sets a short array value
	 * @param _shortArray array with short values to store
	 */
	public void setValue(short _shortArray[]) {
		m_type = ASBuffer.ARRAY_ID;
		m_typeArray = ASBuffer.SHORT_ID;
		m_value = _shortArray;
	}

	
	/**This method sets a String value
	 * @param _string String value to store
	 */
	public void setValue(String _string) {
		m_type = ASBuffer.STRING_ID;
		m_value = (_string == null ? "" : _string); // No peta la serialización
	}

	/**This method sets a String array value
	 * @param _stringArray array with String values to store
	 */
	public void setValue(String _stringArray[]) {
		m_type = ASBuffer.ARRAY_ID;
		m_typeArray = ASBuffer.STRING_ID;
		m_value = _stringArray;
	}

	
	/**This method stores the object contents in to an ASBuffer
	 * @param _buffer Original ASBUffer
	 * @see es.qualefen.utils.asbuffer.ASSerializable#toBuffer(es.qualefen.utils.asbuffer.ASBuffer)
	 * @throws ASBufferException 
	 */
	@Override
	public void toBuffer(ASBuffer _buffer) throws ASBufferException {
		// Unknown codes write nothing, so such a unit leaves no entry in the buffer. Void (23)
		// still writes its own marker.
		switch (m_type) {
		case ASBuffer.ARRAY_ID: // Serializable array
			switch (m_typeArray) {
			case ASBuffer.BOOL_ID: // Bool
				// Arrays are written whole, at their current length.
				_buffer.putBoolArray(getArrayBoolValue(), getArrayBoolValue().length);
				break;

			case ASBuffer.CHAR_ID: // Char
				_buffer.putCharArray(getArrayCharValue(), getArrayCharValue().length);
				break;

			case ASBuffer.DOUBLE_ID: // Double
				_buffer.putDoubleArray(getArrayDoubleValue(), getArrayDoubleValue().length);
				break;

			case ASBuffer.FLOAT_ID: // Float
				_buffer.putFloatArray(getArrayFloatValue(), getArrayFloatValue().length);
				break;

			case ASBuffer.INT_ID: // Integer
				_buffer.putIntArray(getArrayIntValue(), getArrayIntValue().length);
				break;

			case ASBuffer.SHORT_ID: // Short
				_buffer.putShortArray(getArrayShortValue(), getArrayShortValue().length);
				break;

			case ASBuffer.STRING_ID: // String
				_buffer.putStringArray(getArrayStringValue(), getArrayStringValue().length);
				break;

			case ASBuffer.UCHAR_ID: // Unsigned char
				_buffer.putUCharArray(getArrayUCharValue(), getArrayUCharValue().length);
				break;

			case ASBuffer.UINT_ID: // Unsigned integer
				_buffer.putUIntArray(getArrayUIntValue(), getArrayUIntValue().length);
				break;

			case ASBuffer.USHORT_ID: // Unsigned short
				_buffer.putUShortArray(getArrayUShortValue(), getArrayUShortValue().length);
				break;

			default: // Unknown array types are not written
				break;
			}
			break;

		case ASBuffer.BOOL_ID: // Boolean
			_buffer.appendBoolean(getBoolValue());
			break;

		case ASBuffer.CHAR_ID: // Char
			_buffer.appendChar(getCharValue());
			break;

		case ASBuffer.DOUBLE_ID: // Double
			_buffer.appendDouble(getDoubleValue());
			break;

		case ASBuffer.FLOAT_ID: // Float
			_buffer.appendFloat(getFloatValue());
			break;

		case ASBuffer.INT_ID: // Integer
			_buffer.appendInt(getIntValue());
			break;

		case ASBuffer.SHORT_ID: // Short
			_buffer.appendShort(getShortValue());
			break;

		case ASBuffer.STRING_ID: // String
			_buffer.appendString(getStringValue());
			break;

		case ASBuffer.UCHAR_ID: // Unsigned char
			_buffer.appendUChar(getUCharValue());
			break;

		case ASBuffer.UINT_ID: // Unsigned integer
			_buffer.appendUInt(getUIntValue());
			break;

		case ASBuffer.USHORT_ID: // Unsigned short
			_buffer.appendUShort(getUShortValue());
			break;

		case ASBuffer.VOID_ID: // Void
			_buffer.appendVoid();
			break;
		default: 
			break;
		}

	}


	/**This method defines the representation as string of the object
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		String ret = ASBuffer.typeToString(m_type);

		// 20: array, 23: void, 12: unsigned char
		if (m_type != ASBuffer.ARRAY_ID) {
			if (m_type == ASBuffer.VOID_ID) {
				ret += "-Vacio";
			} else 
				if(m_type == ASBuffer.UCHAR_ID){
					// Unsigned char prints as 0 to 255: the stored byte -1 (0xFF) masks to 255,
					// where a plain toString would show -1.
					int s = (((int) getUCharValue()) & 0xFF);
					ret += "-"+s;
				} else {					
					if (m_value != null)
					ret += "-" + m_value.toString();
				else
					ret += "-Valor nulo";
			}
		} else {
			// Arrays print as type name, element code, then "{a,b,...}". An unknown element code
			// prints only the code.
			ret += "-" + m_typeArray;
			
			switch (m_typeArray) {
			case ASBuffer.BOOL_ID: // Boolean
				ret += "-" + arrayToString(getArrayBoolValue());
				break;

			case ASBuffer.CHAR_ID: // Char
				ret += "-" + arrayToString(getArrayCharValue());
				break;

			case ASBuffer.DOUBLE_ID: // Double
				ret += "-" + arrayToString(getArrayDoubleValue());
				break;

			case ASBuffer.FLOAT_ID: // Float
				ret += "-" + arrayToString(getArrayFloatValue());
				break;

			case ASBuffer.INT_ID: // Integer
				ret += "-" + arrayToString(getArrayIntValue());
				break;

			case ASBuffer.SHORT_ID: // Short
				ret += "-" + arrayToString(getArrayShortValue());
				break;

			case ASBuffer.STRING_ID: // String
				ret += "-" + arrayToString(getArrayStringValue());
				break;

			case ASBuffer.UCHAR_ID: // Unsigned char
				ret += "-" + uCharArrayToString(getArrayUCharValue());
				break;

			case ASBuffer.UINT_ID: // Unsigned integer
				ret += "-" + arrayToString(getArrayUIntValue());
				break;
				
			case ASBuffer.USHORT_ID: // Unsigned short
				ret += "-" + arrayToString(getArrayUShortValue());
				break;
			}
		}

		return ret;
	}
	
	private String uCharArrayToString( byte[] array ) {
		 String ret = new String( "{" );

		 for (int n=0; n<array.length; n++) { 
			 // Same masking per element, so {-128,5} prints as {128,5}.
			 short s = (short) (((short)array[n]) & 0xFF);
			 ret += ((n>0) ? "," : "") + s; 
		 } 
		 
		 return ret + "}";
	 } 

}

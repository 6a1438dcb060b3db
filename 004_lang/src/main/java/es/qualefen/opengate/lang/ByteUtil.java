package es.qualefen.opengate.lang;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Conversions here are big-endian, most significant byte first.
 */
public class ByteUtil
{
	/**
	 * Pasar un long a su representacion en bytes
	 * @param val
	 */
	public static byte[] long2bytes(long val)
	{
		// For example, 0x0102030405060708L gives {1,2,3,4,5,6,7,8}.
		return new byte[] {(byte) (val >>> 56), (byte) (val >>> 48), (byte) (val >>> 40), (byte) (val >>> 32), (byte) (val >>> 24), (byte) (val >>> 16),
	         (byte) (val >>> 8), (byte) (val >>> 0) };
	}
	
	/**
	 * Needs 8 bytes from offset. The int is sign-widened, so -1 writes eight 0xFF bytes and 1
	 * writes seven zeros then 1.
	 */
	public  static void long2bytes(int val,byte[] bytes,int offset)
	{
		if (bytes.length-offset < 8) throw new IllegalArgumentException("The array is not long enought");
		bytes[offset]=(byte) (0xFF & ((long) val >>> 56));bytes[offset+1]=(byte) (0xFF & ((long) val >>> 48));
		bytes[offset+2]=(byte) (0xFF & ((long) val >>> 40));bytes[offset+3]=(byte)(0xFF & ((long) val >>> 32));
		bytes[offset+4]=(byte) (0xFF & (val >>> 24));bytes[offset+5]=(byte)(0xFF & (val >>> 16));
		bytes[offset+6]=(byte) (0xFF & (val >>> 8));bytes[offset+7]=(byte)(0xFF & val);		
	}
	/**
	 * Pasar un int a su representacion en bytes
	 * @param val
	 */
	public static byte[] int2bytes(int val)

	{
		// For example, 0x01020304 gives {1,2,3,4}.
		return new byte[] {(byte) (val >>> 24), (byte) (val >>> 16), (byte) (val >>> 8), (byte) (val >>> 0) };
	}
	
	public static void int2bytes(int val,byte[] bytes,int offset) 
	{
		if (bytes.length-offset < 4) throw new IllegalArgumentException("The array is not long enought");
		bytes[offset]=(byte) (0xFF &(val >>> 24));bytes[offset+1]=(byte) (0xFF &(val >>> 16));
		bytes[offset+2]=(byte) (0xFF &(val >>> 8));bytes[offset+3]=(byte)(0xFF & val);		
	}
	
	/**
	 * Pasar un short a su representacion en bytes
	 * @param val
	 */
	public static byte[] short2bytes(int val)
	{
		// Only the low 16 bits are kept: 0x12345 gives {0x23,0x45}.
		return new byte[] { (byte) (val >>> 8), (byte) (val >>> 0) };
	} 
	
	public static void short2bytes(int val,byte[] bytes,int offset)
	{
		if (bytes.length-offset < 2) throw new IllegalArgumentException("The array is not long enought");
		bytes[offset]=(byte) (0xFF & (val >>> 8));bytes[offset+1]=(byte) (0xFF & val);		
	}
	/**
	 * Convierte a un Long una representacion binaria de 8 bytes
	 * @param bytes
	 * @return
	 */
	public static long bytes2long(byte[] bytes)
	{
		if (bytes.length != 8)
			throw new IllegalArgumentException("byte[] length != 8. " + bytes.length);
		// Masking with 0xFFL stops negative bytes from sign-extending, so byte 0xFF adds 255, not
		// -1. The fields never overlap, so + works like |.
		return ((bytes[0] & 0xFFL) << 56)
			+ ((bytes[1] & 0xFFL) << 48)
			+ ((bytes[2] & 0xFFL) << 40)
			+ ((bytes[3] & 0xFFL) << 32)
			+ ((bytes[4] & 0xFFL) << 24)
			+ ((bytes[5] & 0xFFL) << 16)
			+ ((bytes[6] & 0xFFL) << 8)
			+ ((bytes[7] & 0xFFL) << 0);
	}
	
	/**
	 * Convierte a un Long una representacion binaria de dentro del array bytes a partir de un offset
	 * @param bytes
	 * @param offset
	 * @return
	 */
	public static long bytes2long(byte[] bytes,int offset)
	{
		if (bytes.length-offset < 8) throw new IllegalArgumentException("The array is not long enought");
	    return ((bytes[offset] & 0xFFL) << 56)
		+ ((bytes[offset+1] & 0xFFL) << 48)
		+ ((bytes[offset+2] & 0xFFL) << 40)
		+ ((bytes[offset+3] & 0xFFL) << 32)
		+ ((bytes[offset+4] & 0xFFL) << 24)
		+ ((bytes[offset+5] & 0xFFL) << 16)
		+ ((bytes[offset+6] & 0xFFL) << 8)
		+ ((bytes[offset+7] & 0xFFL) << 0);
	}
	/**
	 * Convierte a un Integer una representacion binaria de 4 bytes
	 * @param bytes
	 * @return
	 */
	public static int bytes2int(byte[] bytes)
	{
		if (bytes.length != 4)
			throw new IllegalArgumentException("byte[] length != 4. " + bytes.length);
		return ((bytes[0] & 0xFF) << 24)
			+ ((bytes[1] & 0xFF) << 16)
			+ ((bytes[2] & 0xFF) << 8)
			+ ((bytes[3] & 0xFF) << 0);
	}
	/**
	 * Convierte a un Integer una representacion binaria de dentro del array bytes a partir de un offset
	 * @param bytes
	 * @param offset
	 * @return
	 */
	public static int bytes2Int(byte[] bytes,int offset)
	{
		if (bytes.length-offset < 4) throw new IllegalArgumentException("The array is not long enought");
	    return ((bytes[offset] & 0xFF) << 24)
		+ ((bytes[offset+1] & 0xFF) << 16)
		+ ((bytes[offset+2] & 0xFF) << 8)
		+ ((bytes[offset+3] & 0xFF) << 0);
	}
	/**
	 * Convierte a un Short una representacion binaria de 2 bytes
	 * @param bytes
	 * @return
	 */
	public static short bytes2short(byte[] bytes)
	{
		if (bytes.length != 2)
			throw new IllegalArgumentException("byte[] length != 2. " + bytes.length);
		// The cast restores the sign: {0xFF,0xFF} gives -1.
		return (short)(((bytes[0] & 0xFF) << 8)
			+ ((bytes[1] & 0xFF) << 0));
	}
	
	/**
	 * Convierte a un Short una representacion binaria dentro del array bytes a partir de una posicion
	 * @param bytes
	 * @param offset
	 * @return
	 */
	public static short bytes2short(byte[] bytes,int offset)
	{
		if (bytes.length-offset < 2) throw new IllegalArgumentException("The array is not long enought");
	    return (short)(((bytes[offset] & 0xFF) << 8)
		+ ((bytes[offset+1] & 0xFF) << 0));
	}
		
	  /**
      * Table of CRCs of all 8-bit messages.
      */
	private final static long[] CRC64Tableh = new long[256];
	private final static long[] CRC64Tablel = new long[256];
     
	static {
		long POLY64REVh = 0xD8000000L;
		for (int i = 0; i < 256; i++)
		{
			long partl = i;
			long parth = 0;
			for (int j = 0; j < 8; j++)
			{
				boolean rflag = (partl & 1L) > 0;
				partl >>= 1;
				if ((parth & 1) > 0)
				{
					partl |= (1L << 31);
				}
				parth >>= 1;
				if (rflag)
					parth ^= POLY64REVh;
			}
			CRC64Tableh[i] = parth;
			CRC64Tablel[i] = partl;
		}
	}  	
	 /**
     * Algoritmo de digestion de CRC64
     * @param l
     * @return CRC64
     */
 	public static long crc64(long l)
	{
		// Pasamos el long a un array de bytes
		byte[] bytes = long2bytes(l);
		//Empezamos a calcular el CRC64
		long crcl = 0;
		long crch = 0;
		// For each input byte, most significant first, the state shifts right 8 bits across both
		// halves. The table entry picked by the low byte of crcl xor the input byte is then folded
		// in.
		for (short x = 0; x < 8; x++)
		{
			long shr= ((crch & 0xFF) << 24);
			long templh = crch >> 8;
			long templl = (crcl >> 8) | shr;
			int tableindex = (int) ((crcl ^ bytes[x]) & 0xFF);
			crch = templh ^ CRC64Tableh[tableindex];
			crcl = templl ^ CRC64Tablel[tableindex];
		}
		return (crch << 32 | crcl);
	}
	/**
	 * Funcion de mezcla (hash) de 64 bits
	 */
	public static long hash(long key) 
	{
	   // Every step either multiplies by an odd number or xors with a right shift. Both are
	   // reversible on 64 bits, so distinct keys never give the same result.
	   key = (~key) + (key << 21); // key = (key << 21) - key - 1;
	   key = key ^ (key >>> 24);
	   key = (key + (key << 3)) + (key << 8); // key * 265
	   key = key ^ (key >>> 14);
	   key = (key + (key << 2)) + (key << 4); // key * 21
	   key = key ^ (key >>> 28);
	   key = key + (key << 31);
	   return key;
	}
	/**
	 * Algoritmo rapido de x-Shift random
	 * @return
	 */
	public static long fastRandom()
	{
		// No state is kept between calls. The output depends only on the System.nanoTime()
		// reading, so equal readings give equal values.
		long result = System.nanoTime();
		result ^= (result << 21);
		result ^= (result >>> 35);
		result ^= (result << 4);
		return result;
	}
	/**
	 * Pasar un long a representación binaria
	 * @param number
	 * @return
	 */
	static String toBinary (long number)
	{
		
		StringBuffer result = new StringBuffer();
		// 64 bits.
		for (int count=0; count < 64; ++count) {
			// Inserting at the front puts the most significant bit first. The result is always 64
			// characters: 5 gives 61 zeros then "101".
			result.insert (0, number & 1);
			number >>= 1;
		}
		return result.toString ();
	}
	/**
	 * Convierte a su representación gray
	 * @param binary
	 * @return
	 */
	public static long binary2Gray (long binary)
	{
		// For example, 6 (110) gives 5 (101).
		return (binary ^ (binary >> 1));
	}
	/**
	 * Compara con el anterior y activa el bit que cambia en la mascara
	 * solo puede haber un cambio por BinaryGray-Secuencial
	 * @param binary
	 * @return
	 */
	public static long grayMask (long binary)
	{
		// Consecutive Gray codes differ in one bit: gray(3)=010 and gray(4)=110, so
		// grayMask(4)=100.
		return binary2Gray (binary-1) ^ binary2Gray (binary);
	}
	
	/**
	 * Compara con el anterior y devuelve la posicion donde se produce el cambio
	 * solo puede haber un cambio por BinaryGray-Secuencial 
	 * @param binary
	 * @return
	 */
	public static int grayPos (long binary)
	{
		// The position equals the number of trailing zero bits of binary, so grayPos(4)=2 and
		// grayPos(1)=0.
		long mask = binary2Gray (binary-1) ^ binary2Gray (binary);
		int i=0;
		// For binary 0, gray(-1) and gray(0) are both 0 under the signed shift. The resulting zero
		// mask would make the loop below spin forever, so it is rejected here.
		if ( mask == 0 ) throw new IllegalArgumentException("no grayPos for 0");
		while ( (mask & 1) == 0 ) { mask >>= 1; ++i; }
		return i;
	}
    /**
     * Convert a object to an Array Bytes
     * @param object Object to convert
     * @return byte[] Array of bytes
     * @throws IOException
     */
	public static byte[] objectToBytes(Object object) throws IOException
	{
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try
		{
		  // Closing oss flushes its buffered bytes into baos. That must happen before toByteArray,
		  // or the array may be incomplete.
		  ObjectOutputStream oss = new ObjectOutputStream(baos);
		  try
		  {
			  oss.writeObject(object);
		  }
		  finally
		  {
			  oss.close();
		  }
		}
		finally
		{
			baos.close();
		}
		return baos.toByteArray();
	}


  /**
   * Get Object from an array of bytes
   * @param bytes Array of bytes
   * @return Object
   * @throws IOException
   * @throws ClassNotFoundException
   */
	public static Object bytesToObject(byte[] bytes) throws IOException, ClassNotFoundException
	{
		ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
		try
		{
			ObjectInputStream ois = new ObjectInputStream (bais);
			try
			{
				// The array must hold exactly one complete serialized object, such as one produced
				// by objectToBytes.
				return ois.readObject();
			}
			finally
			{
				ois.close();
			}
		}
		finally
		{
			bais.close();
		}
	}
	
	/**
	 * Get an object from an InputStream
	 * @param is Stream containing an object
	 * @return Object
	 * @throws IOException
	 * @throws ClassNotFoundException
	 */
	public static Object streamToObject(InputStream is) throws IOException, ClassNotFoundException
	{
		try
		{
			ObjectInputStream ois = new ObjectInputStream (is);
			try
			{
				return ois.readObject();
			}
			finally
			{
				ois.close();
			}
		}
		finally
		{
			// The caller's stream is closed in every case, including when reading fails.
			is.close();
		}
	}
	
	   //Initializar el padding 
		  private static final String INTEGER_PADDING = "00000000";
		  private static final String LONG_PADDING = "0000000000000000";
	/**
	 * Pasar int a String HexDecimal
	 * @param integer Numero a convertir
	 * @return String del numero HexDecimal de 8 dígitos
	 */
	  public static String toHexString ( int integer )
      {
            // Negative values already give 8 digits in two's complement. Only shorter strings are
            // padded: 255 becomes "ff", then "000000ff".
            String sInt = Integer.toHexString( integer );
            if ( sInt.length() != 8 )
            {
                  // Takes 8 minus length zeros from the padding.
                  sInt = INTEGER_PADDING.substring(sInt.length()) + sInt;
            }
            return sInt;
      }
	/**
	 * Pasar long a String HexDecimal
	 * @param longNum Numero a convertir
	 * @return String del numero HexDecimal de 16 dígitos
	 */
	  public static String toHexString ( long longNum )
      {
            String sLong = Long.toHexString( longNum );
            if ( sLong.length() != 16 )
            {
                  sLong = LONG_PADDING.substring(sLong.length()) + sLong;
            }
            return sLong;
      }
	  /**
	 * Obtiene una String de numeros hexadecimales de un array de bytes
     * @param buffer Array de bytes
     * @param offset Posicion donde empiezan los datos de interes
     * @param length Tamaño de datos de interes
     * @return String del numero en hexadecimal 
     */
    public static String getHexString( byte[] buffer, int offset, int length)
    {
    	String result = "";
        int totalLength = offset + length;
  	    //Se comprueba el tamaño
    	if (buffer.length < totalLength)
    		throw new IllegalArgumentException("out of limits");
//miramos unsigned byte
        int unsignedByte;

    	for (int i = offset; i < totalLength; i++)
    	{
    		// Adding 0x100 forces three hex digits, so substring(1) always keeps two with a
    		// leading zero: 0x0A gives "10a", then "0a".
    		unsignedByte = (buffer[i] & 0xFF) + 0x100;
    		result += Integer.toString(unsignedByte, 16).substring(1);
    	}
    	return result;
    }
    /**
     * Obtiene un array de bytes de un formato de texto con numeros hexadecimales
     * @param _text Texto con numeros hexadecimales
     * @return Array de bytes
     */
    public static byte[] getByteArrayFromHexString(String _text)
    {
    	byte[] hh = _text.getBytes();
    	if ( (hh.length % 2) != 0 )
    	   throw new IllegalArgumentException
    	    	("Texto es forma no forma un numero par de NIBBLES");
    	int t;
    	String bHex;
    	byte[] bytes = new byte[ hh.length/2 ];
    	for (int i=0; i<bytes.length;i++)
    	{
             bHex = _text.substring( i*2, (i*2) + 2 );
        	 
             // For example, "0aff" gives {0x0A, -1}. A pair that is not hex throws
             // NumberFormatException.
             t = Integer.parseInt(bHex,16);
        	 bytes[i] = (byte) t;
    	}
    	return bytes;
    }

}

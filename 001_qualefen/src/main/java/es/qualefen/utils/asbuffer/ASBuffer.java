/*
 * Serialises typed values into a byte stream through an XDRStream and reads them back in the same
 * order, so one process can build a message that another decodes. The append and put methods write
 * each value after a one-byte type tag, and arrays after two tags and an unsigned count; each
 * extract or get method checks the same tags before decoding. Tagging is shared state: it must be
 * switched on or off the same way by the writer and the reader, or every read after the first is
 * misaligned. toString walks a second buffer over the same bytes, peeking at each tag and
 * dispatching to the matching extract method. writeMessage and readMessage frame a whole buffer
 * with an untagged 4-byte length, and readMessage reads the body in bounded blocks.
 */
package es.qualefen.utils.asbuffer;

import es.qualefen.utils.jxdr.XDRError;
import es.qualefen.utils.jxdr.XDRStream;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;

/**
 * Writes are appended and reads advance through the same underlying stream, so a buffer is
 * normally filled by one side and consumed in the same order by the other.
 */
public class ASBuffer
{
    /**
     * Tag values written before each field; they are part of the wire format, so changing any of
     * them breaks decoding of bytes produced by the other side.
     */
    public static final int STRING_ID   = 10;
    public static final int CHAR_ID     = 11;
    public static final int UCHAR_ID	= 12;
    public static final int SHORT_ID	= 13;
    public static final int USHORT_ID   = 14;
    public static final int INT_ID      = 15;
    public static final int UINT_ID     = 16;
    public static final int FLOAT_ID    = 17;
    public static final int DOUBLE_ID   = 18;
    public static final int ARRAY_ID    = 20;
    public static final int BOOL_ID     = 21;
    public static final int BYTE_ID     = 22;
    public static final int VOID_ID     = 23;
    public static final int DATE_ID     = 24;
    
	// Metodo para diagnostico
	public static String typeToString(int t)
	{
		String ret;
		// Maps a tag to its constant name for messages; any value outside the table yields
		// "Unknown:" plus the number, for example 99 gives "Unknown:99".
		switch(t){
		case STRING_ID:
			ret = "STRING_ID";
			break;
		case CHAR_ID:
			ret = "CHAR_ID";
			break;
		case UCHAR_ID:
			ret = "UCHAR_ID";
			break;
		case SHORT_ID:
			ret = "SHORT_ID";
			break;
		case USHORT_ID:
			ret = "USHORT_ID";
			break;
		case INT_ID:
			ret = "INT_ID";
			break;		
		case UINT_ID:
			ret = "UINT_ID";
			break;
		case FLOAT_ID:
			ret = "FLOAT_ID";
			break;
		case DOUBLE_ID:
			ret = "DOUBLE_ID";
			break;
		case ARRAY_ID:
			ret = "ARRAY_ID";
			break;					
		case BOOL_ID:
			ret = "BOOL_ID";
			break;		
		case BYTE_ID:
			ret = "BYTE_ID";
			break;		
		case VOID_ID:
			ret = "VOID_ID";
			break;		
		case DATE_ID:
			ret = "DATE_ID";
			break;							
		default:
			ret = "Unknown:" + t;
			break;		
		}
		return ret;
	}
	
    /**
     * Single stream that both the write and the read methods use, so appends and extracts share
     * its data and read position.
     */
    private XDRStream m_stream;
    private boolean   m_withDataTypes = true; // Nos indica si cada campo va acompañado o no de su tipo de dato
    /**
     * Length of the size header that writeMessage writes as an untagged int and readMessage reads
     * back.
     */
    private static final int SIZE_HDR_LEN     = 4;
    /**
     * Upper bound on each chunk readMessage reads from the input, which keeps a single allocation
     * at 64 KiB or less.
     */
    private static final int READ_BLOCK_LEN   = 65536;
    /**
     * Has to be called before the first append or extract, because it changes whether tag bytes
     * are written or expected from then on.
     */
    public void setWithDataTypes(boolean _dataTypes) {m_withDataTypes = _dataTypes;}
    
    /**
     * Without tags it consumes nothing and just returns the expected type. With tags it consumes
     * one byte and fails if that byte differs, so an INT_ID read that meets a STRING_ID tag throws
     * instead of decoding string bytes as an int.
     */
    private int extractType(int _type) throws ASBufferException
    {
    	if (m_withDataTypes == false)
    		return _type;
    	else
    	{
			try {
				int t = m_stream.xdr_decode_byte();
				if (t != _type)
					throw new ASBufferException( "Incorrect type, wait for " + typeToString(_type) + " found " + ASBuffer.typeToString(t));
				return t;
			} catch (XDRError e) { throw new ASBufferException("Error decoding XDR " + e); }
    	}
    }

    /**
     * Writes the tag byte only when tagging is on, so untagged buffers hold nothing but the raw
     * XDR values.
     */
    private void insertType(int _type) throws ASBufferException
    {
    	if (m_withDataTypes == false)
    		return;
    	m_stream.xdr_encode_byte((byte)_type);
    }

    /**
     * Returns -1 when tagging is off, so toString produces an empty string for untagged buffers.
     */
    public int nextType() throws ASBufferException
    {
    	if (m_withDataTypes == false)
    		return -1; // TODO: No se si es correcto devolver -1
    	return nextType(0);
    }

    /**
     * Reads the byte at offset m through read_byte; toString and readTypeToString treat it as a
     * look-ahead, because the extract method they call next reads the same tag again. Any decoding
     * error is turned into -1, which callers take as end of data.
     */
    public int nextType(int m) throws ASBufferException
    {
    	if (m_withDataTypes == false)
    		return -1; // TODO: No se si es correcto devolver -1
		try {
			return m_stream.read_byte(m);
		} catch (XDRError e) { return -1; }
    }


    /**
     * Empty stream that is ready for appends.
     */
    public ASBuffer()
    {
        m_stream = new XDRStream();
    }

    /**
     * Wraps bytes that were received, so extract and get calls can decode them.
     */
    public ASBuffer(byte _bytes[],int _size)
    {
        m_stream = new XDRStream(_bytes,_size);
    }

    /**
     * Together with getSize this gives what writeTo and writeMessage send: only the first getSize
     * bytes are meaningful.
     */
    public byte[] getBytes()
    {
        return m_stream.getStream();
    }

    public int getSize()
    {
        return m_stream.getStreamSize();
    }

    /**
     * Replaces the stream contents; the first _length bytes are what later reads see.
     */
    public void setBytes(byte _bytes[],int _length)
    { m_stream.setStream(_bytes, _length); }

    // Metodos para representar
    private String arrayToString(int _array[])
    {
    	// Shared by every overload: elements are joined with commas inside braces, so {1,2,3} for
    	// three ints and {} for an empty array.
    	String ret = new String("{");
    	for (int n=0; n<_array.length; n++)
    		ret += ((n > 0) ? "," : "") + _array[n];
    	ret += "}";
    	return ret;
    }
    private String arrayToString(long _array[])
    {
    	String ret = new String("{");
    	for (int n=0; n<_array.length; n++)
    		ret += ((n > 0) ? "," : "") + _array[n];
    	ret += "}";
    	return ret;
    }
    private String arrayToString(boolean _array[])
    {
    	String ret = new String("{");
    	for (int n=0; n<_array.length; n++)
    		ret += ((n > 0) ? "," : "") + _array[n];
    	ret += "}";
    	return ret;
    }
    private String arrayToString(String _array[])
    {
    	String ret = new String("{");
    	for (int n=0; n<_array.length; n++)
    		ret += ((n > 0) ? "," : "") + _array[n];
    	ret += "}";
    	return ret;
    }
    private String arrayToString(float _array[])
    {
    	String ret = new String("{");
    	for (int n=0; n<_array.length; n++)
    		ret += ((n > 0) ? "," : "") + _array[n];
    	ret += "}";
    	return ret;
    }
    private String arrayToString(double _array[])
    {
    	String ret = new String("{");
    	for (int n=0; n<_array.length; n++)
    		ret += ((n > 0) ? "," : "") + _array[n];
    	ret += "}";
    	return ret;
    }
    private String arrayToString(char _array[])
    {
    	String ret = new String("{");
    	for (int n=0; n<_array.length; n++)
    		ret += ((n > 0) ? "," : "") + _array[n];
    	ret += "}";
    	return ret;
    }
    private String arrayToString(byte _array[])
    {
    	String ret = new String("{");
    	for (int n=0; n<_array.length; n++)
    		ret += ((n > 0) ? "," : "") + _array[n];
    	ret += "}";
    	return ret;
    }
    private String arrayToString(short _array[])
    {
    	String ret = new String("{");
    	for (int n=0; n<_array.length; n++)
    		ret += ((n > 0) ? "," : "") + _array[n];
    	ret += "}";
    	return ret;
    }
    private String arrayToString(Date _array[])
    {
    	String ret = new String("{");
    	for (int n=0; n<_array.length; n++)
    		ret += ((n > 0) ? "," : "") + _array[n].toString();
    	ret += "}";
    	return ret;
    }
    
    /**
     * Consumes one field from _buffer and renders it as "[TAG]value", for example "[INT_ID]42", or
     * "[ARRAY_ID][INT_ID]{1,2}" for an int array. It must fully consume the field, or the next
     * nextType call in toString would peek into the middle of a value.
     */
    private String readTypeToString(int _type, ASBuffer _buffer) throws ASBufferException
    {
    	String ret = new String();
    	switch(_type)
    	{
    	// Tipos de un solo elemento
    	case STRING_ID:
    		ret += "[STRING_ID]";
    		ret += _buffer.extractString();
    		break;
    	case CHAR_ID:
    		ret += "[CHAR_ID]";
    		ret += _buffer.extractChar();
    		break;
    	case UCHAR_ID:
    		ret += "[UCHAR_ID]";
    		ret += _buffer.extractUChar();
    		break;
    	case SHORT_ID:
    		ret += "[SHORT_ID]";
    		ret += _buffer.extractShort();
    		break;
    	case USHORT_ID:
    		ret += "[USHORT_ID]";
    		ret += _buffer.extractUShort();
    		break;
    	case INT_ID:
    		ret += "[INT_ID]";
    		ret += _buffer.extractInt();
    		break;		
    	case UINT_ID:
    		ret += "[UINT_ID]";
    		ret += _buffer.extractUInt();
    		break;
    	case FLOAT_ID:
    		ret += "[FLOAT_ID]";
    		ret += _buffer.extractFloat();
    		break;
    	case DOUBLE_ID:
    		ret += "[DOUBLE_ID]";
    		ret += _buffer.extractDouble();
    		break;
    	case ARRAY_ID:
    		ret += "[ARRAY_ID]";
    		// Offset 1 skips the ARRAY_ID tag that has not yet been consumed and peeks at the
    		// element tag; the get*Array call below then consumes both tags, the count and the
    		// elements.
    		int t = _buffer.nextType(1);
    		switch (t)
    		{
    	    	case STRING_ID:
    	    		ret += "[STRING_ID]";
    	    		ret += arrayToString(_buffer.getStringArray());
    	    		break;
    	    	case CHAR_ID:
    	    		ret += "[CHAR_ID]";
    	    		ret += arrayToString(_buffer.getCharArray());
    	    		break;
    	    	case UCHAR_ID:
    	    		ret += "[UCHAR_ID]";
    	    		ret += arrayToString(_buffer.getUCharArray());
    	    		break;
    	    	case SHORT_ID:
    	    		ret += "[SHORT_ID]";
    	    		ret += arrayToString(_buffer.getShortArray());
    	    		break;
    	    	case USHORT_ID:
    	    		ret += "[USHORT_ID]";
    	    		ret += arrayToString(_buffer.getUShortArray());
    	    		break;
    	    	case INT_ID:
    	    		ret += "[INT_ID]";
    	    		ret += arrayToString(_buffer.getIntArray());
    	    		break;		
    	    	case UINT_ID:
    	    		ret += "[UINT_ID]";
    	    		ret += arrayToString(_buffer.getUIntArray());
    	    		break;
    	    	case FLOAT_ID:
    	    		ret += "[FLOAT_ID]";
    	    		ret += arrayToString(_buffer.getFloatArray());
    	    		break;
    	    	case DOUBLE_ID:
    	    		ret += "[DOUBLE_ID]";
    	    		ret += arrayToString(_buffer.getDoubleArray());
    	    		break;
    	    	case BOOL_ID:
    	    		ret += "[BOOL_ID]";
    	    		ret += arrayToString(_buffer.getBoolArray());
    	    		break;		
    	    	case BYTE_ID:
    	    		ret += "[BYTE_ID]";
    	    		ret += arrayToString(_buffer.getByteArray());
    	    		break;		
    	    	case DATE_ID:
    	    		ret += "[DATE_ID]";
    	    		ret += arrayToString(_buffer.getDateArray());
    	    		break;							
    	    	case ARRAY_ID:
    	    		// an array tag inside an array: consume the outer tag, the inner one is read next
    	    		_buffer.extractType(t);
    	    		break;
    	    	default:
    	    		_buffer.extractType(t);
    	    		ret += "[Unknown:" + t + "]";
    	    		break;		
    		}
    		break;
    	case BOOL_ID:
    		ret += "[BOOL_ID]";
    		ret += _buffer.extractBoolean();
    		break;		
    	case BYTE_ID:
    		ret += "[BYTE_ID]";
    		ret += _buffer.extractByte();
    		break;		
    	case VOID_ID:
    		ret += "[VOID_ID]";
    		_buffer.extractVoid();
    		break;		
    	case DATE_ID:
    		ret += "[DATE_ID]";
    		ret += _buffer.extractDate().toString();
    		break;							
    	default:
    		// Consumes only the unknown tag byte; any payload bytes that belong to it stay in the
    		// stream and are read as the next tag.
    		_buffer.extractType(_type);
    		ret += "[Unknown:" + _type + "]";
    		break;		
    	}
    	return ret;
    }

    /**
     * Gives a readable list of every tagged field, separated by commas, for example
     * "[INT_ID]7,[STRING_ID]abc".
     */
    @Override
    public String toString()
    {
        String      ret = new String();
        int			type, count = 0;
        // Decoding through a second ASBuffer leaves this buffer's own read position where it was,
        // so toString can be called while the buffer is still being consumed.
        ASBuffer    copia = new ASBuffer(this.getBytes(), this.getSize());
        
    	try
		{
    		type = copia.nextType();
			// Stops when nextType returns -1 at end of data, or returns 0; any exception thrown
			// while decoding is swallowed below, and the fields rendered up to that point are
			// returned.
			while (type > 0)
			{
				if (count++ > 0)
					ret += ",";
				ret += readTypeToString(type, copia);
				type = copia.nextType();
			}
		} catch (Exception e) { }
		
        return ret;
    }
    
	/**
	 * Adds the other buffer's stream after this one's, tag bytes included, so the fields of both
	 * can be read in sequence; a stream error becomes an ASBufferException.
	 */
	public void appendBuffer(ASBuffer _buffer) throws ASBufferException {
    	
		try {
			m_stream.addStream(_buffer.m_stream);
		} catch (XDRError e) { throw new ASBufferException("Error linking WipBuffers"); }
    }


    /**
     * Every append writes its tag first and then the value; extract methods read them back in the
     * same order.
     */
    public void appendInt(int _int) throws ASBufferException
    {
    	insertType(INT_ID); 
        m_stream.xdr_encode_int(_int);
    }
    
    public void appendByte(byte _byte) throws ASBufferException
    {
    	insertType(BYTE_ID); 
        m_stream.xdr_encode_byte(_byte);
    }    
    
    public void appendUInt(long _uInt) throws ASBufferException
    {
    	insertType(UINT_ID); 
        m_stream.xdr_encode_u_int(_uInt);
    }

    /**
     * The short is widened to a full XDR int, so extractShort has to decode an int and narrow it
     * again.
     */
    public void appendShort(short _short) throws ASBufferException
    {
    	insertType(SHORT_ID);
        m_stream.xdr_encode_int((int)_short);
    }

    /**
     * The value is written as an int as given; nothing here checks that it fits in 0..65535.
     */
    public void appendUShort(int _uShort) throws ASBufferException
    {
    	insertType(USHORT_ID); 
        m_stream.xdr_encode_int(_uShort);
    }

    public void appendFloat(float _f) throws ASBufferException
    {
    	insertType(FLOAT_ID); 
        m_stream.xdr_encode_float(_f);
    }

    public void appendDouble(double _d) throws ASBufferException
    {
    	insertType(DOUBLE_ID); 
        m_stream.xdr_encode_double(_d);
    }

    /**
     * Chars are single raw bytes, encoded the same way as appendByte and appendUChar and told
     * apart only by the tag.
     */
    public void appendChar(byte _char) throws ASBufferException
    {
    	insertType(CHAR_ID);
        m_stream.xdr_encode_byte(_char);
    }

    public void appendUChar(byte _uChar) throws ASBufferException
    {
    	insertType(UCHAR_ID); 
        m_stream.xdr_encode_byte(_uChar);
    }

    public void appendString(String _string) throws ASBufferException
    {
    	insertType(STRING_ID); 
        // A null string is written as an empty one, so the reader gets "" rather than null.
        m_stream.xdr_encode_string( _string != null ? _string : "");
    }
    
    /**
     * Only the tag is written; with tagging off this writes nothing at all.
     */
    public void appendVoid() throws ASBufferException
    {
    	insertType(VOID_ID); 
    }
    
    public void appendBoolean(boolean _bool) throws ASBufferException
    {
    	insertType(BOOL_ID); 
    	m_stream.xdr_encode_boolean(_bool);
    }
    
	/**
	 * The time is stored as whole seconds plus microseconds, two unsigned ints: 1500 ms becomes
	 * sec 1 and usec 500000.
	 */
	public void appendDate(Date _date) throws ASBufferException
	{
    	insertType(DATE_ID);
    	long sec  = _date.getTime() / 1000;
    	long usec = (_date.getTime() % 1000) * 1000;
    	m_stream.xdr_encode_u_int(sec);
    	m_stream.xdr_encode_u_int(usec);
	}

    /**
     * Wraps the array returned by the stream's getData in a new buffer whose size is that array's
     * length.
     */
    public ASBuffer extractBuffer() throws ASBufferException
    {
        byte aux[]=m_stream.getData();
        ASBuffer nuevo=new ASBuffer(aux,aux.length);
        return nuevo;
    }

    /**
     * The tag check comes before the decode, so on a mismatch no value bytes are consumed past the
     * tag.
     */
    public int extractInt() throws ASBufferException
    {
        try    { extractType(INT_ID); return m_stream.xdr_decode_int(); }
        catch (XDRError e) { throw new ASBufferException("Error decoding XDR " + e); }
    }
    
    public byte extractByte() throws ASBufferException
    {
        try    { extractType(BYTE_ID); return m_stream.xdr_decode_byte(); }
        catch (XDRError e) { throw new ASBufferException("Error decoding XDR " + e); }
    }    
    
    public long extractUInt() throws ASBufferException
    {
        try
        {
        	extractType(UINT_ID); 
        	return m_stream.xdr_decode_u_int();
        }
        catch (XDRError e) { throw new ASBufferException("Error decoding XDR " + e); }
    }

    public float extractFloat() throws ASBufferException
    {
        try
        {
        	extractType(FLOAT_ID); 
        	return m_stream.xdr_decode_float();
        }
        catch (XDRError e) { throw new ASBufferException("Error decoding XDR " + e); }
    }

    public double extractDouble() throws ASBufferException
    {
        try
        {
        	extractType(DOUBLE_ID); 
        	return m_stream.xdr_decode_double();
        }
        catch (XDRError e) { throw new ASBufferException("Error decoding XDR " + e); }
    }


    public byte extractChar() throws ASBufferException
    {
        try       
        { 
        	extractType(CHAR_ID);
            return m_stream.xdr_decode_byte(); 
        }
        catch (XDRError e) { throw new ASBufferException("Error decoding XDR " + e); }
    }

    public byte extractUChar() throws ASBufferException
    {
        try       
        { 
        	extractType(UCHAR_ID); 
            return m_stream.xdr_decode_byte(); 
        }
        catch (XDRError e) { throw new ASBufferException("Error decoding XDR " + e); }
    }

    public String extractString() throws ASBufferException
    {
        try       
        { 
        	extractType(STRING_ID); 
            return m_stream.xdr_decode_string(); 
        }
        catch (XDRError e) { throw new ASBufferException("Error decoding XDR " + e); }
    }

    public void extractVoid() throws ASBufferException
    {
    	extractType(VOID_ID); 
    	return;
    }

    /**
     * Narrowing the decoded int back to short undoes the widening done by appendShort, so -2 comes
     * back as -2.
     */
    public short extractShort() throws ASBufferException
    {
        try
        {
        	extractType(SHORT_ID); 
        	return (short) m_stream.xdr_decode_int();
        }
        catch (XDRError e) { throw new ASBufferException("Error decoding XDR " + e); }
    }

    public int extractUShort() throws ASBufferException
    {
        try    
        { 
        	extractType(USHORT_ID); 
            return m_stream.xdr_decode_int();
        }
        catch (XDRError e) { throw new ASBufferException("Error decoding XDR " + e); }
    }

    public boolean extractBoolean() throws ASBufferException
    {
        try    
        { 
        	extractType(BOOL_ID); 
            return m_stream.xdr_decode_boolean();
        }
        catch (XDRError e) { throw new ASBufferException("Error decoding XDR " + e); }
    }
    
	/**
	 * Reverses appendDate: sec 1 and usec 500000 give 1*1000 + 500000/1000 = 1500 ms, so
	 * sub-millisecond precision is dropped.
	 */
	public Date extractDate() throws ASBufferException
	{
        try    
        { 
        	extractType(DATE_ID); 
        	long sec = m_stream.xdr_decode_u_int();
        	long usec = m_stream.xdr_decode_u_int();
        	long msec = (sec * 1000) + (usec / 1000);;
            return new Date(msec);
        }
        catch (XDRError e) { throw new ASBufferException("Error decoding XDR " + e); }
	}

    // Arrays
    private int readArraySize() throws XDRError, ASBufferException
    {
        // A count that is negative or larger than the whole stream is rejected before any array is
        // allocated, so a corrupt count cannot request a huge array.
        long size = m_stream.xdr_decode_u_int();
        if (size < 0 || size > getSize())
            throw new ASBufferException("Invalid array size: " + size);
        return (int) size;
    }

    /**
     * Layout is ARRAY_ID, element tag, unsigned count, then _size elements; _size may be smaller
     * than the array, so only a prefix is sent.
     */
    public void putIntArray(int _array[],int _size) throws ASBufferException
    {
        int i;
        try
        {
        	insertType(ARRAY_ID); insertType(INT_ID); 
            m_stream.xdr_encode_u_int((long)_size);
            // If _size is larger than the array, the IndexOutOfBoundsException comes after the
            // tags, the count and part of the elements are already in the stream.
            for (i=0;i<_size;i++)
                m_stream.xdr_encode_int(_array[i]);
        }
        catch (IndexOutOfBoundsException e) { throw new ASBufferException("ASBuffer " + e); }
    }
    /**
     * Consumes both tags and the count before the elements; the get methods all follow this order
     * and must mirror their put counterpart exactly.
     */
    public int[] getIntArray() throws ASBufferException
    {
        int size,i;
        try
        {
            extractType(ARRAY_ID); extractType(INT_ID);
            size=readArraySize();
            int cadena[] = new int[size];
            for (i=0;i<size;i++)
                cadena[i]=m_stream.xdr_decode_int();
            return cadena;
        }
        catch (IndexOutOfBoundsException e) { throw new ASBufferException("" + e); }
        catch (XDRError e) { throw new ASBufferException("" + e); }
    }

	public void putByteArray(byte _array[],int _size) throws ASBufferException
    {
        int i;
        try
        {
        	insertType(ARRAY_ID); insertType(BYTE_ID); 
            m_stream.xdr_encode_u_int((long)_size);
            for (i=0;i<_size;i++)
                m_stream.xdr_encode_byte(_array[i]);
        }
        catch (IndexOutOfBoundsException e) { throw new ASBufferException("ASBuffer " + e); }
    }
    /**
     * The bytes come back widened into an int array, and each value keeps the sign it had as a
     * byte.
     */
    public int[] getByteArray() throws ASBufferException
    {
        int size,i;
        try
        {
            extractType(ARRAY_ID); extractType(BYTE_ID);
            size=readArraySize();
            int cadena[] = new int[size];
            for (i=0;i<size;i++)
                cadena[i]=m_stream.xdr_decode_byte();
            return cadena;
        }
        catch (IndexOutOfBoundsException e) { throw new ASBufferException("" + e); }
        catch (XDRError e) { throw new ASBufferException("" + e); }
    }
    
    public void putUIntArray(long _array[],int _size) throws ASBufferException
    {
        int i;
        try
        {
        	insertType(ARRAY_ID); insertType(UINT_ID); 
            m_stream.xdr_encode_u_int((long)_size);
            for (i=0;i<_size;i++)
                m_stream.xdr_encode_u_int(_array[i]);
        }
        catch (IndexOutOfBoundsException e) { throw new ASBufferException("" + e); }
    }

    public long[] getUIntArray() throws ASBufferException
    {
        int size,i;
        try
        {
            extractType(ARRAY_ID); extractType(UINT_ID); 
            size=readArraySize();
            long cadena[] = new long[size];
            for (i=0;i<size;i++)
                cadena[i]=m_stream.xdr_decode_u_int();
            return cadena;
        }
        catch (IndexOutOfBoundsException e) { throw new ASBufferException("" + e); }
        catch (XDRError e) { throw new ASBufferException("" + e); }
    }

    public void putCharArray(byte _array[],int _size) throws ASBufferException
    {
        int i;
        try
        {
        	insertType(ARRAY_ID); insertType(CHAR_ID);
            m_stream.xdr_encode_u_int((long)_size);
            for (i=0;i<_size;i++)
                m_stream.xdr_encode_byte(_array[i]);
        }
        catch (IndexOutOfBoundsException e) { throw new ASBufferException("" + e); }
    }

    public byte[] getCharArray() throws ASBufferException
    {
        int size,i;
        try
        {
        	extractType(ARRAY_ID); extractType(CHAR_ID);
            size=readArraySize();
            byte cadena[] = new byte[size];
            for (i=0;i<size;i++)
                cadena[i]=m_stream.xdr_decode_byte();
            return cadena;
        }
        catch (IndexOutOfBoundsException e) { throw new ASBufferException("" + e); }
        catch (XDRError e) { throw new ASBufferException("" + e); }
    }

    public void putUCharArray(byte _array[],int _size) throws ASBufferException
    {
        int i;
        try
        {
        	insertType(ARRAY_ID); insertType(UCHAR_ID);
            m_stream.xdr_encode_u_int((long)_size);
            for (i=0;i<_size;i++)
                m_stream.xdr_encode_byte(_array[i]);
        }
        catch (IndexOutOfBoundsException e) { throw new ASBufferException("" + e); }
    }

    public byte[] getUCharArray() throws ASBufferException
    {
        int size,i;
        try
        {
        	extractType(ARRAY_ID); extractType(UCHAR_ID);
            size=readArraySize();
            byte cadena[] = new byte[size];
            for (i=0;i<size;i++)
                cadena[i]=m_stream.xdr_decode_byte();
            return cadena;
        }
        catch (IndexOutOfBoundsException e) { throw new ASBufferException("" + e); }
        catch (XDRError e) { throw new ASBufferException("" + e); }
    }


    public void putShortArray(short _array[],int _size) throws ASBufferException
    {
        int i;
        try
        {
        	insertType(ARRAY_ID); insertType(SHORT_ID);
            m_stream.xdr_encode_u_int((long)_size);
            for (i=0;i<_size;i++)
                m_stream.xdr_encode_int((int)_array[i]);
        }
        catch (IndexOutOfBoundsException e) { throw new ASBufferException("" + e); }
    }

    public short[] getShortArray() throws ASBufferException
    {
        int size,i;
        try
        {
        	extractType(ARRAY_ID); extractType(SHORT_ID);
            size=readArraySize();
            short cadena[] = new short[size];
            for (i=0;i<size;i++)
                cadena[i]= (short)m_stream.xdr_decode_int();
            return cadena;
        }
        catch (IndexOutOfBoundsException e) { throw new ASBufferException("" + e); }
        catch (XDRError e) { throw new ASBufferException("" + e); }
    }

    public void putUShortArray(int _array[],int _size) throws ASBufferException
    {
        int i;
        try
        {
        	insertType(ARRAY_ID); insertType(USHORT_ID);
            m_stream.xdr_encode_u_int((long)_size);
            for (i=0;i<_size;i++)
                m_stream.xdr_encode_int(_array[i]);
        }
        catch (IndexOutOfBoundsException e) { throw new ASBufferException("" + e); }
    }

    public int[] getUShortArray() throws ASBufferException
    {
        int size,i;
        try
        {
        	extractType(ARRAY_ID); extractType(USHORT_ID);
            size=readArraySize();
            int cadena[] = new int[size];
            for (i=0;i<size;i++)
                cadena[i]= m_stream.xdr_decode_int();
            return cadena;
        }
        catch (IndexOutOfBoundsException e) { throw new ASBufferException("" + e); }
        catch (XDRError e) { throw new ASBufferException("" + e); }
    }


    /**
     * Each boolean is stored as a full int, 1 or 0, and not through xdr_encode_boolean.
     */
    public void putBoolArray(boolean _array[],int _size) throws ASBufferException
    {
        int i;
        try
        {
        	insertType(ARRAY_ID); insertType(BOOL_ID);
            m_stream.xdr_encode_u_int((long)_size);
            for (i=0;i<_size;i++) {
            	if (_array[i])
            		m_stream.xdr_encode_int(1);
            	else
            		m_stream.xdr_encode_int(0);
            }
        }
        catch (IndexOutOfBoundsException e) { throw new ASBufferException("" + e); }
    }

    public boolean[] getBoolArray() throws ASBufferException
    {
        int size,i;
        try
        {
        	extractType(ARRAY_ID); extractType(BOOL_ID);
            size=readArraySize();
            boolean cadena[] = new boolean[size];
            for (i=0;i<size;i++) { 
                int t = m_stream.xdr_decode_int();
                // Only exactly 1 maps to true; any other stored int, including 2 or -1, is read as
                // false.
                if (t == 1)
                	cadena[i] = true;
                else
                	cadena[i] = false;
            }
            return cadena;
        }
        catch (IndexOutOfBoundsException e) { throw new ASBufferException("" + e); }
        catch (XDRError e) { throw new ASBufferException("" + e); }
    }

    public void putDoubleArray(double _array[],int _size) throws ASBufferException
    {
        int i;
        try
        {
        	insertType(ARRAY_ID); insertType(DOUBLE_ID);
            m_stream.xdr_encode_u_int((long)_size);
            for (i=0;i<_size;i++)
                m_stream.xdr_encode_double(_array[i]);
        }
        catch (IndexOutOfBoundsException e) { throw new ASBufferException("" + e); }
    }

    public double [] getDoubleArray() throws ASBufferException
    {
        int size,i;
        try
        {
        	extractType(ARRAY_ID); extractType(DOUBLE_ID);
            size=readArraySize();
            double cadena[] = new double[size];
            for (i=0;i<size;i++)
                cadena[i]= m_stream.xdr_decode_double();
            return cadena;
        }
        catch (IndexOutOfBoundsException e) { throw new ASBufferException("" + e); }
        catch (XDRError e) { throw new ASBufferException("" + e); }
    }

    public void putFloatArray(float _array[],int _size) throws ASBufferException
    {
        int i;
        try
        {
        	insertType(ARRAY_ID); insertType(FLOAT_ID);
            m_stream.xdr_encode_u_int((long)_size);
            for (i=0;i<_size;i++)
                m_stream.xdr_encode_float(_array[i]);
        }
        catch (IndexOutOfBoundsException e) { throw new ASBufferException("" + e); }
    }

    public float [] getFloatArray() throws ASBufferException
    {
        int size,i;
        try
        {
        	extractType(ARRAY_ID); extractType(FLOAT_ID);
            size=readArraySize();
            float cadena[] = new float[size];
            for (i=0;i<size;i++)
                cadena[i]= m_stream.xdr_decode_float();
            return cadena;
        }
        catch (IndexOutOfBoundsException e) { throw new ASBufferException("" + e); }
        catch (XDRError e) { throw new ASBufferException("" + e); }
    }

    public void putStringArray(String _array[],int _size) throws ASBufferException
    {
        int i;
        try
        {
        	insertType(ARRAY_ID); insertType(STRING_ID);
            m_stream.xdr_encode_u_int((long)_size);
            for (i=0;i<_size;i++)
                m_stream.xdr_encode_string(_array[i]);
        }
        catch (IndexOutOfBoundsException e) { throw new ASBufferException("" + e); }
    }

    public String [] getStringArray() throws ASBufferException
    {
        int size,i;
        try
        {
        	extractType(ARRAY_ID); extractType(STRING_ID);
            size=readArraySize();
            String cadena[] = new String[size];
            for (i=0;i<cadena.length;i++)
                cadena[i]= m_stream.xdr_decode_string();
            return cadena;
        }
        catch (IndexOutOfBoundsException e) { throw new ASBufferException("" + e); }
        catch (XDRError e) { throw new ASBufferException("" + e); }
    }

	/**
	 * Each element is converted the same way as appendDate, two unsigned ints per date.
	 */
	public void putDateArray(Date _array[],int _size) throws ASBufferException
	{
        int i;
        try
        {
        	insertType(ARRAY_ID); insertType(DATE_ID);
            m_stream.xdr_encode_u_int((long)_size);
            for (i=0;i<_size;i++) {
            	long sec  = _array[i].getTime() / 1000;
            	long usec = (_array[i].getTime() % 1000) * 1000;
            	m_stream.xdr_encode_u_int(sec);
            	m_stream.xdr_encode_u_int(usec);
            }
        }
        catch (IndexOutOfBoundsException e) { throw new ASBufferException("" + e); }
	}
	
    /**
     * Loops over the array length, which equals the count read above, and rebuilds each date as
     * sec*1000 + usec/1000.
     */
    public Date [] getDateArray() throws ASBufferException
    {
        int size,i;
        try
        {
        	extractType(ARRAY_ID); extractType(DATE_ID);
            size=readArraySize();
            Date cadena[] = new Date[size];
            for (i=0;i<cadena.length;i++) {
                long sec  = m_stream.xdr_decode_u_int();
                long usec = m_stream.xdr_decode_u_int();
                long msec = (sec * 1000) + (usec / 1000);;
                cadena[i] = new Date(msec);
            }
            return cadena;
        }
        catch (IndexOutOfBoundsException e) { throw new ASBufferException("" + e); }
        catch (XDRError e) { throw new ASBufferException("" + e); }
    }

    /**
     * Shows the size and then every meaningful byte as a signed decimal, for example "[3]< 0 0
     * -1>", for diagnostics.
     */
    public String dump()
    {
        byte datos[]=getBytes();
        String ret = new String("[" + getSize() + "]<");
        int i=0;
        while (i<getSize())
            ret += " " + datos[i++];
        ret += ">";
        return ret;
    }

    /**
     * Frames the buffer as a 4-byte untagged int length followed by its bytes, which is the layout
     * readMessage expects.
     */
    public void writeMessage(OutputStream output)  throws IOException
    {
       	try {
           	ASBuffer	aux = new ASBuffer();
           	// The length prefix must carry no tag byte, because readMessage reads exactly
           	// SIZE_HDR_LEN bytes and decodes them with tagging off.
           	aux.setWithDataTypes(false);
	       	aux.appendInt(this.getSize());
	       	aux.appendBuffer(this);
	        output.write(aux.getBytes(),0,aux.getSize());
    	} catch (ASBufferException e) { throw new IOException(e.toString()); }
    }

    /**
     * Writes the raw bytes with no length prefix, so the reader has to know the length in advance
     * and use readFrom.
     */
    public void writeTo(OutputStream output) throws IOException
    {
    	output.write(this.getBytes(),0,this.getSize());
    }


    /**
     * Reads one byte at a time until length bytes have arrived; an early end of stream and any
     * other failure are rethrown as an IOException carrying the original exception's text.
     */
    private static final void readFully(InputStream input, byte data[],int length) throws IOException
    {
    	try {
	        for(int i=0;i<length;i++)
	        {
	            int b= input.read();
	            if (b < 0)
	                throw new EOFException("End of stream after " + i + " of " + length + " bytes");
	            data[i]= (byte)b;
	        }
    	} catch (Exception e) { throw new IOException(e.toString());}
    }

    /**
     * Counterpart of writeTo: reads exactly length bytes with no header and wraps them.
     */
    public static final ASBuffer readFrom(InputStream input,int length) throws IOException, ASBufferException
    {
        byte datos[]=new byte[length];
        readFully(input,datos,length);
        return new ASBuffer(datos,length);
    }

    /**
     * A maxSize of -1 means the announced length is limited only by being positive.
     */
    public static final ASBuffer readMessage(InputStream input) throws IOException, ASBufferException
    { return readMessage(input,-1); }
    
    public static final ASBuffer readMessage(InputStream input, int maxSize) throws IOException, ASBufferException
    {
        byte datos[]=new byte[SIZE_HDR_LEN];
        readFully(input,datos,SIZE_HDR_LEN);
        ASBuffer Size=new ASBuffer(datos,SIZE_HDR_LEN);
        Size.setWithDataTypes(false);
        int bufferSize=Size.extractInt();
        // A length of zero or less is rejected, as is one above maxSize when maxSize is positive.
        if ( ( bufferSize <= 0 ) || ( ( maxSize > 0 ) && ( bufferSize > maxSize ) ) )
        	throw new ASBufferException("Maximum buffer size exceeded. Buffer size: " + bufferSize );
        // Read in blocks, so memory grows with the bytes that arrive and not with the size announced
        ByteArrayOutputStream body= new ByteArrayOutputStream();
        // The increment adds the length of the block that was just read, because datos is
        // reassigned in the body; a length of 150000 is read as 65536, 65536 and 18928 bytes.
        for (int read=0; read<bufferSize; read+=datos.length)
        {
            datos=new byte[Math.min(READ_BLOCK_LEN, bufferSize - read)];
            readFully(input,datos,datos.length);
            body.write(datos,0,datos.length);
        }
        // The body has exactly bufferSize bytes here, because each block is read in full or the
        // read fails.
        return new ASBuffer(body.toByteArray(),bufferSize);
    }

    /**
     * Delegates straight to the stream; extractBuffer wraps this same result in a new buffer.
     */
    public byte[] getData() { return m_stream.getData(); }
}

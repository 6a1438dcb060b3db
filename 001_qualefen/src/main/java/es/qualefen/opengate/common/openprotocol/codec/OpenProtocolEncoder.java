package es.qualefen.opengate.common.openprotocol.codec;

import es.qualefen.opengate.common.openprotocol.OpenProtocolConstants;
import es.qualefen.opengate.common.openprotocol.communication.OpenProtocolCommunication;
import es.qualefen.opengate.common.openprotocol.communication.message.OpenProtocolMessage;
import es.qualefen.opengate.common.openprotocol.communication.message.OpenProtocolMessageHeader;
import es.qualefen.opengate.common.openprotocol.communication.message.parameter.OPBoolean;
import es.qualefen.opengate.common.openprotocol.communication.message.parameter.OPBooleanArray;
import es.qualefen.opengate.common.openprotocol.communication.message.parameter.OPByte;
import es.qualefen.opengate.common.openprotocol.communication.message.parameter.OPByteArray;
import es.qualefen.opengate.common.openprotocol.communication.message.parameter.OPChar;
import es.qualefen.opengate.common.openprotocol.communication.message.parameter.OPCharArray;
import es.qualefen.opengate.common.openprotocol.communication.message.parameter.OPDouble;
import es.qualefen.opengate.common.openprotocol.communication.message.parameter.OPDoubleArray;
import es.qualefen.opengate.common.openprotocol.communication.message.parameter.OPFloat;
import es.qualefen.opengate.common.openprotocol.communication.message.parameter.OPFloatArray;
import es.qualefen.opengate.common.openprotocol.communication.message.parameter.OPInteger;
import es.qualefen.opengate.common.openprotocol.communication.message.parameter.OPIntegerArray;
import es.qualefen.opengate.common.openprotocol.communication.message.parameter.OPShort;
import es.qualefen.opengate.common.openprotocol.communication.message.parameter.OPShortArray;
import es.qualefen.opengate.common.openprotocol.communication.message.parameter.OPString;
import es.qualefen.opengate.common.openprotocol.communication.message.parameter.OPStringArray;
import es.qualefen.opengate.common.openprotocol.communication.message.parameter.OPUnsignedChar;
import es.qualefen.opengate.common.openprotocol.communication.message.parameter.OPUnsignedCharArray;
import es.qualefen.opengate.common.openprotocol.communication.message.parameter.OPUnsignedInteger;
import es.qualefen.opengate.common.openprotocol.communication.message.parameter.OPUnsignedIntegerArray;
import es.qualefen.opengate.common.openprotocol.communication.message.parameter.OPUnsignedShort;
import es.qualefen.opengate.common.openprotocol.communication.message.parameter.OPUnsignedShortArray;
import es.qualefen.opengate.common.openprotocol.communication.message.parameter.OpenProtocolMessageParameter;
import es.qualefen.opengate.common.openprotocol.communication.message.parameter.OpenProtocolMessageParameterTypeEnum;
import es.qualefen.opengate.common.openprotocol.communication.request.OpenProtocolRequest;
import es.qualefen.opengate.common.openprotocol.communication.request.OpenProtocolRequestHeader;
import es.qualefen.opengate.common.openprotocol.communication.response.OpenProtocolResponse;
import es.qualefen.opengate.common.openprotocol.communication.response.OpenProtocolResponseHeader;
import es.qualefen.opengate.logging.OGLogger;
import es.qualefen.utils.asbuffer.ASBuffer;
import es.qualefen.utils.asbuffer.ASBufferException;

import java.util.Iterator;
import java.util.List;

import org.apache.mina.common.ByteBuffer;
import org.apache.mina.common.IoSession;
import org.apache.mina.filter.codec.ProtocolEncoder;
import org.apache.mina.filter.codec.ProtocolEncoderOutput;

/**
 * Encoder for the OpenProtocol. This encoder try to encode the next objects:
 * 
 * 	- OpenProtocolRequest objects passed by parameter.
 * 	- OpenProtocolResponse objects passed by parameter
 */
public class OpenProtocolEncoder implements ProtocolEncoder {
	
	private final static OGLogger m_logger = OGLogger.getLogger(OpenProtocolEncoder.class);
	
	public void dispose(IoSession _session) throws Exception { }
	
	/**
	 * Turns one OpenProtocolCommunication into a length-prefixed frame, then writes and flushes
	 * it. Any object that is not an OpenProtocolCommunication fails the cast with
	 * ClassCastException.
	 */
	public void encode(IoSession _session, Object _object, ProtocolEncoderOutput _output) throws Exception {
		if(m_logger.isDebugEnabled())
			m_logger.debug("Encoding...");

		// Detects type of message to encode
		OpenProtocolCommunication communication = (OpenProtocolCommunication)_object;
		int communicationType = communication.getType();
			
		// Encoding (1 = request, 2 = response)
		ByteBuffer byteBuffer = null;
		// The type code must match the object's class. Type 1 must be an OpenProtocolRequest and
		// type 2 an OpenProtocolResponse, or the cast throws ClassCastException.
		switch (communicationType) {
			case (OpenProtocolConstants.REQUEST_TYPE):
				OpenProtocolRequest request = (OpenProtocolRequest)communication;
				byteBuffer = encodeRequest(_session, request, _output);
				break;
			case (OpenProtocolConstants.RESPONSE_TYPE):
				OpenProtocolResponse response = (OpenProtocolResponse)communication;
				byteBuffer = encodeResponse(_session, response, _output);
				break;				
			default:
				m_logger.warn("Unexpected encoding type");
				break;
		}
		
		// The helpers return the buffer with its position just past the last byte written. flip
		// sets the limit there and rewinds to zero, so write sends exactly the frame.
		byteBuffer.flip();
		_output.write(byteBuffer);
		_output.flush(); 
	}
	
	/** 
	 * Encodes an OpenProtocolRequest object into a ByteBuffer object.
	 * 
	 * @param _session The session 
	 * @param _request The request to encode
	 * @param _output The Encoder output stream
	 * 
	 * @return The ByteBuffer object with the encoded request in the internal buffer
	 */
	private ByteBuffer encodeRequest(IoSession _session, OpenProtocolRequest _request,
									 ProtocolEncoderOutput _output) throws ASBufferException {
		if(m_logger.isDebugEnabled())
			m_logger.debug("Encoding request...");

		// ============ Request header ===============
		// Gets internal request header with the base data
		OpenProtocolRequestHeader header = _request.getRequestHeader();	
		short version = header.getVersion();
		short method = header.getMethod();
		int role = header.getRole();
		String user = header.getLogin();
		String password = header.getPassword();
		String channel = header.getChannelName();
		String organization = header.getOrganization();
		// Message number (replaced by the maximum message number when the method is 3)
		int messageCount = (_request.getMessages()).size();	
			
			
		// ========== Generate Header Bytes ===============		
		// Creates a buffer for the request header
		ASBuffer headerAsBuffer = new ASBuffer();					
		
		// Don't add data types
		headerAsBuffer.setWithDataTypes(false);
	
		// Header order on the wire is: version byte, method byte, role int, login, password,
		// channel and organization strings, then one int. The request decoder reads them back in
		// this same order, so the fields cannot be reordered on one side alone.
		headerAsBuffer.appendByte((byte)version);
		headerAsBuffer.appendByte((byte)(method & 0xff));
		headerAsBuffer.appendInt(role);		
		headerAsBuffer.appendString(user);
		headerAsBuffer.appendString(password);
		headerAsBuffer.appendString(channel);
		headerAsBuffer.appendString(organization);
		// For method 3 the count slot holds the maximum message number, not the list size. The
		// request decoder parses no messages for method 3, so anything appended after this int is
		// not read back there.
		if(method==OpenProtocolConstants.RECEIVE_REQUEST){
			int maxMessageNumber = header.getMaxMessageNumber();
			headerAsBuffer.appendInt(maxMessageNumber);
		}
		else{
			headerAsBuffer.appendInt(messageCount);
		}			
			
		// ==============================================================================
		// Adds all messages
		// ==============================================================================					
		// Gets the message list
		List<OpenProtocolMessage> messageList = _request.getMessages();
		// Iterate through all messages added to the request
		Iterator<OpenProtocolMessage> messageIterator = messageList.iterator();
		// Messages follow the count in list order. For methods other than 3, the count written
		// above equals the number of messages appended here.
		while(messageIterator.hasNext()){
			// Process one message
			OpenProtocolMessage message = messageIterator.next();
			// Encode message (client and method irrelevant)
			this.encodeMessage(headerAsBuffer, message);
		}		
			
			
		// ========================================================================						
		// Gets the encoded data
		byte[] byteBuffer = headerAsBuffer.getData();
		// The length prefix counts only the payload, not its own 4 bytes. For example, a 30-byte
		// payload goes out as 34 bytes, starting with the int 30.
		int requestSize = byteBuffer.length;
			
		if(m_logger.isDebugEnabled())
 			m_logger.debug("Dumping " + requestSize + " bytes to byte buffer...");
		
		// Generate the ByteBuffer with the encoded message data
		// (heap buffer, auto-expand)
		ByteBuffer mainByteBuffer = ByteBuffer.allocate(requestSize, false).setAutoExpand(true);
		
		// Add total frame size
		mainByteBuffer.putInt(requestSize);
		// Inserts the byte buffer
		mainByteBuffer.put(byteBuffer);
		
		// Returns the main byte buffer
		return mainByteBuffer;
	}
	
	/** 
	 * Encodes an OpenProtocolResponse object into a ByteBuffer object. 
	 * 
	 * @param _session The session 
	 * @param _response The response to encode
	 * @param _output The Encoder output stream 
	 * @return The ByteBuffer object with the encoded response in the internal buffer
	 */
	private ByteBuffer encodeResponse(IoSession _session, OpenProtocolResponse _response,
									  ProtocolEncoderOutput _output) throws ASBufferException {
		if(m_logger.isDebugEnabled())
			m_logger.debug("Encoding response...");
		
		// ============ Response header ===============
		// Gets internal response header with the base data
		OpenProtocolResponseHeader header = _response.getResponseHeader();	
		short method = header.getMethod();
		int resultCode = header.getResultCode();
		// Message number
		int messageCount = (_response.getMessages()).size();	
		
		// ========== Generate Header Bytes ===============		
		// Creates a buffer for the response header
		ASBuffer headerAsBuffer = new ASBuffer();					
		
		// Don't add data types
		headerAsBuffer.setWithDataTypes(false);
		
		// The response header has no version byte, unlike the request header. The layout is method
		// byte, result code int, message count int, which is the order the response decoder reads.
		headerAsBuffer.appendByte((byte)method);
		headerAsBuffer.appendInt(resultCode);		
		headerAsBuffer.appendInt(messageCount);
			
		// ==============================================================================
		// Adds all messages
		// ==============================================================================					
		// Gets the message list
		List<OpenProtocolMessage> messageList = _response.getMessages();
		// Iterate through all messages added to the response
		Iterator<OpenProtocolMessage> messageIterator = messageList.iterator();
		while(messageIterator.hasNext()){
			// Process one message
			OpenProtocolMessage message = messageIterator.next();
			// Encode message (client and method irrelevant)
			this.encodeMessage(headerAsBuffer, message);
		}
					
		// ========================================================================
        // Gets the encoded data
        byte[] byteBuffer = headerAsBuffer.getData();
        // Same framing as requests: the 4-byte prefix holds the payload length only, and
        // auto-expand covers the extra 4 bytes.
        int requestSize = byteBuffer.length;

        if (m_logger.isDebugEnabled())
            m_logger.debug("Dumping " + requestSize + " bytes to byte buffer...");

        // Generate the ByteBuffer with the encoded message data
        // (heap buffer, auto-expand)
        ByteBuffer mainByteBuffer = ByteBuffer.allocate(requestSize, false).setAutoExpand(true);

        // Add total frame size
        mainByteBuffer.putInt(requestSize);
        // Inserts the byte buffer
		mainByteBuffer.put(byteBuffer);

		// Returns the main byte buffer
		return mainByteBuffer;
	}
	
	/**
	 * Adds a request or a response message to the auxiliar ASBuffer passed by parameter.
	 * 
	 * @param _buffer The auxiliar ASBuffer
	 * @param _message The message to process 
	 */
	private void encodeMessage(ASBuffer _buffer, OpenProtocolMessage _message) throws ASBufferException {
		// Gets the message header
		OpenProtocolMessageHeader messageHeader = _message.getHeader();	
		String endPoint = messageHeader.getEndPoint();
		short operationType = messageHeader.getOperationType();
		String operationName = messageHeader.getOperationName();
		long messageIdentifier = messageHeader.getMessageIdentifier();
		long timeStamp = messageHeader.getTimesStamp();
		short notificationType = messageHeader.getNotificationType();
		// Gets the parameter number
		List<OpenProtocolMessageParameter> parameterList = _message.getParameterList();
		int parameterListSize = parameterList.size();
						
		// Adds the message header fields to the byteBuffer
		_buffer.setWithDataTypes(false);
		// Header fields are written untyped, in this order: endpoint string, operation type byte,
		// operation name string, identifier and timestamp as unsigned ints, notification type
		// byte, parameter count int.
		_buffer.appendString(endPoint);
		_buffer.appendByte((byte)operationType);
		_buffer.appendString(operationName);
		_buffer.appendUInt(messageIdentifier);
		_buffer.appendUInt(timeStamp);
		_buffer.appendByte((byte)notificationType);
		_buffer.appendInt(parameterListSize);
			
		// Adds the parameters list
		_buffer.setWithDataTypes(true);			// Data types will be appended
		// Typed mode stays on after this method returns. The next encodeMessage call turns it off
		// again before writing its header fields.
		Iterator<OpenProtocolMessageParameter> parameterIterator = parameterList.iterator();
		while(parameterIterator.hasNext()) {
			// Gets the parameter
			OpenProtocolMessageParameter parameter = parameterIterator.next();
			// Message parameter are categorized by simple and array		
			if (parameter.isArray())			
                insertArrayParameter(_buffer, parameter);
            else                
                insertSimpleParamter(_buffer, parameter);                
		}
	}
	
	/** 
	 * Inserts a simple parameter to a ASBuffer passed by parameter in encoded format.
	 * 
	 * @param _parameter The parameter to insert.
	 */
	private void insertSimpleParamter(ASBuffer _buffer, OpenProtocolMessageParameter _parameter) throws ASBufferException {
		// Case labels are the numeric codes from getValue(). Only 10 to 18, 21 and 22 are handled.
		// Each parameter must be the OP class matching its code, or the cast throws
		// ClassCastException.
		OpenProtocolMessageParameterTypeEnum parameterType = _parameter.getType();
		// Categorizes by simple type
		switch(parameterType.getValue()) {
			case(ASBuffer.STRING_ID):
				_buffer.appendString(((OPString)_parameter).getString());
				break;
			case(ASBuffer.CHAR_ID):
				// The type byte and the char are written by hand, with automatic data types disabled
				_buffer.setWithDataTypes(false);
				_buffer.appendByte((byte)ASBuffer.CHAR_ID);
				_buffer.appendByte(((OPChar)_parameter).getChar());
				// Tagging must be switched back on here so the next parameter is written with its
				// type.
				_buffer.setWithDataTypes(true);
				break;
			case(ASBuffer.UCHAR_ID):
				// The cast keeps only the low 8 bits. For example, 200 is sent as 0xC8, which Java
				// holds as (byte)-56.
				_buffer.appendUChar((byte)((OPUnsignedChar)_parameter).getUnsignedChar());
				break;
			case(ASBuffer.SHORT_ID):
				_buffer.appendShort(((OPShort)_parameter).getShort());
				break;
			case(ASBuffer.USHORT_ID):
				_buffer.appendUShort(((OPUnsignedShort)_parameter).getUnsignedShort());
				break;
			case(ASBuffer.INT_ID):
				_buffer.appendInt(((OPInteger)_parameter).getInteger());
				break;
			case(ASBuffer.UINT_ID):
				_buffer.appendUInt(((OPUnsignedInteger)_parameter).getUnsignedInteger());
				break;
			case(ASBuffer.FLOAT_ID):
				_buffer.appendFloat(((OPFloat)_parameter).getFloat());
				break;
			case(ASBuffer.DOUBLE_ID):
				_buffer.appendDouble(((OPDouble)_parameter).getDouble());
				break;
			case(ASBuffer.BOOL_ID):
				_buffer.appendBoolean(((OPBoolean)_parameter).getBoolean());
				break;
			case(ASBuffer.BYTE_ID):
				_buffer.appendByte(((OPByte)_parameter).getChar());
				break;
			// An unknown type code writes nothing, yet it is still counted in the parameter count
			// written in the header.
			default:
				break;
		}
	}
	
	/** 
	 * Inserts an array parameter in encoded format to the ASBuffer passed by parameter.
	 * 
	 * @param _parameter The parameter to insert.
	 */
	private void insertArrayParameter(ASBuffer _buffer, OpenProtocolMessageParameter _parameter) throws ASBufferException {
		OpenProtocolMessageParameterTypeEnum parameterType = _parameter.getType();
		// Categorizes the type
		switch(parameterType.getValue()) {
			// Every array is written whole. The count passed is always the array's own length.
			case(ASBuffer.STRING_ID):
				OPStringArray opStringArray = (OPStringArray)_parameter;
				String[] stringArray = opStringArray.getStringArray();
				_buffer.putStringArray(stringArray, stringArray.length);
				break;
			case(ASBuffer.CHAR_ID):
				OPCharArray opCharArray = (OPCharArray)_parameter;
				byte[] charArray = opCharArray.getCharArray();
				_buffer.putCharArray(charArray, charArray.length);
				break;
			case(ASBuffer.UCHAR_ID):
				OPUnsignedCharArray opUnsignedCharArray = (OPUnsignedCharArray)_parameter;
				short[] unsignedCharArray = opUnsignedCharArray.getUnsignedCharArray();
				// Each short is narrowed to its low byte. 255 goes out as 0xFF, and 256 loses its
				// high bits and goes out as 0.
				byte[] ucharArray = new byte[unsignedCharArray.length];
				for (int i = 0; i < unsignedCharArray.length; i++) {
                    //hack to mask a short into a java byte type
                    byte b = (byte) (unsignedCharArray[i] & 0xff);
                    ucharArray[i] = b;
                }
				_buffer.putUCharArray(ucharArray, ucharArray.length);
				break;
			case(ASBuffer.SHORT_ID):
				OPShortArray opShortArray = (OPShortArray)_parameter;
				short[] shortArray = opShortArray.getShortArray();
				_buffer.putShortArray(shortArray, shortArray.length);
				break;
			case(ASBuffer.USHORT_ID):
				OPUnsignedShortArray opUnsignedShortArray  = (OPUnsignedShortArray)_parameter;
				int[] unsignedShortArray = opUnsignedShortArray.getUnsignedShortArray();
				_buffer.putUShortArray(unsignedShortArray, unsignedShortArray.length);
				break;
			case(ASBuffer.INT_ID):
				OPIntegerArray opIntegerArray = (OPIntegerArray)_parameter;
				int[] integerArray = opIntegerArray.getIntegerArray();
				_buffer.putIntArray(integerArray, integerArray.length);
				break;
			case(ASBuffer.UINT_ID):
				OPUnsignedIntegerArray opUnsignedIntegerArray = (OPUnsignedIntegerArray)_parameter;
				long[] unsignedIntegerArray = opUnsignedIntegerArray.getUnsignedIntegerArray();
				_buffer.putUIntArray(unsignedIntegerArray, unsignedIntegerArray.length);
				break;
			case(ASBuffer.FLOAT_ID):
				OPFloatArray opFloatArray = (OPFloatArray)_parameter;
				float[] floatArray = opFloatArray.getFloatArray();
				_buffer.putFloatArray(floatArray, floatArray.length);
				break;
			case(ASBuffer.DOUBLE_ID):
				OPDoubleArray opDoubleArray = (OPDoubleArray)_parameter;
				double[] doubleArray = opDoubleArray.getDoubleArray();
				_buffer.putDoubleArray(doubleArray, doubleArray.length);
				break;
			case(ASBuffer.BOOL_ID):
				OPBooleanArray opBooleanArray = (OPBooleanArray)_parameter;
				boolean[] booleanArray = opBooleanArray.getBooleanArray();
				_buffer.putBoolArray(booleanArray, booleanArray.length);
				break;
			case(ASBuffer.BYTE_ID):
				byte[] byteArray = ((OPByteArray)_parameter).getCharArray();
				_buffer.putByteArray(byteArray, byteArray.length);
				break;						
			default:
				break;
		}
		
	}	
}

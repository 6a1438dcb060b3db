/*
 * Decodes a MINA byte stream into OpenProtocolCommunication objects. Each message on the wire is a
 * 4-byte length prefix followed by that many payload bytes. doDecode waits until a whole message
 * has arrived, copies its payload into an array and hands it to the subclass's parseCommunication.
 * It then writes the result to the decoder output. Subclasses can call decodeMessage to fill an
 * OpenProtocolMessage header and its typed parameters from an ASBuffer, and decodeMessage uses
 * getArrayParameter for array-valued parameters. The logger given to the constructor is shared by
 * all of these steps.
 */
package es.qualefen.opengate.common.openprotocol.codec;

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
import es.qualefen.opengate.logging.OGLogger;
import es.qualefen.utils.asbuffer.ASBuffer;
import es.qualefen.utils.asbuffer.ASBufferException;

import org.apache.mina.common.ByteBuffer;
import org.apache.mina.common.IoSession;
import org.apache.mina.filter.codec.CumulativeProtocolDecoder;
import org.apache.mina.filter.codec.ProtocolDecoderOutput;

public abstract class OpenProtocolDecoder extends CumulativeProtocolDecoder {

    /**
     * Must be non-null, because doDecode and decodeMessage both call isDebugEnabled on it without
     * a check.
     */
    protected OGLogger m_logger = null;

    /**
     * The constructor for the open protocol decoder
     * @param _logger OGLogger object used for logging messages related to the decoder
     */
    public OpenProtocolDecoder(OGLogger _logger) {
        m_logger = _logger;
    }
    

    

    /**
     * Receives only the payload bytes, without the length prefix. Any exception it throws
     * propagates out of doDecode.
     */
    public abstract OpenProtocolCommunication parseCommunication(byte[] _bytes) throws Exception;
    
    
    /**
     * Parses the information in ByteBuffer into OpenProtocolCommunication object.
     * @param _in ByteBuffer where the information of OpenProtocol communication is contained
     * @param _session the IoSession instance
     * @param _decoderOutput an output used for writing the OpenProtocolCommunication object
     * @return returns true/false indicating whether the ByteBuffer could be parsed into OpenProtocolCommunication object
     * @throws Exception thrown if there is an error reading from buffer or writing to decoder output
     */
    @Override
    public boolean doDecode(IoSession _session, ByteBuffer _in, ProtocolDecoderOutput _decoderOutput) throws Exception {    
        
        //Checkeamos si tenemos la info del mensaje entero y lo podemos leer
        if(!_in.prefixedDataAvailable(4)) {
            // prefixedDataAvailable(4) is true only when the 4-byte length and all the bytes it
            // announces are buffered, and it does not move the position. For example, a prefix of
            // 20 with only 10 bytes behind it returns false here, and CumulativeProtocolDecoder
            // keeps the data and calls again once more arrives.
            return false;
        }
        // Consumes the prefix. The length counts only the payload, not these 4 bytes.
        int messageLength = _in.getInt();

        if(m_logger.isDebugEnabled()) {
            m_logger.debug("Try to decode " + messageLength + " bytes...");
        }
        
        //Creamos el buffer una vez ya sabemos la longitud del mensaje e intentaremos decodificarlo.
        byte[] bytes = new byte[messageLength];
        // Reads exactly messageLength bytes, so any bytes belonging to the next message stay in
        // _in.
        _in.get(bytes);
        OpenProtocolCommunication communication = parseCommunication(bytes);
        _decoderOutput.write(communication);
        
        // Returning true makes CumulativeProtocolDecoder call doDecode again while bytes remain,
        // so several messages received in one read are decoded one after another.
        return true;
    }
    
    /**
     * Reads the header fields and then the parameters in a fixed order: endpoint, operation type,
     * operation name, identifier, timestamp, notification type and parameter count. The sender
     * must write them in the same order.
     */
    protected void decodeMessage(ASBuffer _aSBuffer, OpenProtocolMessage _message) throws ASBufferException {
        
        OpenProtocolMessageHeader messageHeader = _message.getHeader();
        
        //Extract the data from buffer
        String endPoint = _aSBuffer.extractString();
        // Masking with 0xFF reads the byte as unsigned, so 0xC8 becomes 200 instead of -56.
        short operationType = (short) (_aSBuffer.extractByte() & 0xFF);
        String operationName = _aSBuffer.extractString();
        // The identifier and timestamp are unsigned 32-bit values held in a long, so values up to
        // 4294967295 keep their sign.
        long messageIdentifier = _aSBuffer.extractUInt();
        long timeStamp = _aSBuffer.extractUInt();
        byte notificationTypeByte = _aSBuffer.extractByte();
        short notificationType = (short) (notificationTypeByte & 0xFF);
        // A count of zero or less skips the loop below, and the message is left without
        // parameters.
        int parameterListSize = _aSBuffer.extractInt();
        
        //Put the data in the DTO
        messageHeader.setEndPoint(endPoint);
        messageHeader.setOperationType(operationType);
        messageHeader.setOperationName(operationName);
        messageHeader.setMessageIdentifier(messageIdentifier);
        messageHeader.setTimesStamp(timeStamp);
        messageHeader.setNotificationType(notificationType);
        
      //Read parameterListSize times the parameters
        for (int j = 0; j < parameterListSize; j++) {
            // Each parameter starts with one type byte, which is matched against the ASBuffer type
            // ids to choose how its value is read.
            byte type = _aSBuffer.extractByte();
            
            OpenProtocolMessageParameter parameter = null;
            
            switch(type) {
            case ASBuffer.STRING_ID: 
                parameter = new OPString(_aSBuffer.extractString());                
                break;
            case ASBuffer.CHAR_ID: 
                parameter = new OPChar(_aSBuffer.extractByte());
                break;
            case ASBuffer.UCHAR_ID: 
                // The unsigned char arrives as a byte. It is masked into a short so that 0xFF
                // becomes 255.
                byte b = _aSBuffer.extractUChar();
                short s = (short) (b & 0xFF);
                parameter = new OPUnsignedChar(s);
                break;
            case ASBuffer.SHORT_ID: 
                parameter = new OPShort(_aSBuffer.extractShort());
                break;
            case ASBuffer.USHORT_ID: 
                parameter = new OPUnsignedShort(_aSBuffer.extractUShort());
                break;
            case ASBuffer.INT_ID: 
                parameter = new OPInteger(_aSBuffer.extractInt());
                break;
            case ASBuffer.UINT_ID: 
                parameter = new OPUnsignedInteger(_aSBuffer.extractUInt());
                break;
            case ASBuffer.FLOAT_ID: 
                parameter = new OPFloat(_aSBuffer.extractFloat());
                break;
            case ASBuffer.DOUBLE_ID:  
                parameter = new OPDouble(_aSBuffer.extractDouble());
                break;
            case ASBuffer.BOOL_ID:
                parameter = new OPBoolean(_aSBuffer.extractBoolean());
                break;
            // Reads the same single byte as the CHAR_ID case, but wraps it as an OPByte.
            case ASBuffer.BYTE_ID:
                parameter = new OPByte(_aSBuffer.extractByte());
                break;
            // For arrays, a second type byte names the element type, and getArrayParameter reads
            // it.
            case ASBuffer.ARRAY_ID:
                parameter = getArrayParameter(_aSBuffer);
                break;
            }
            _message.addParameter(parameter);
        }   
        // The message is logged only after all its parameters are added, and its string is built
        // only when debug is on.
        if(m_logger.isDebugEnabled()) {
            m_logger.debug("Message returned: " + _message);
        }
    }
    
    /**
     * Reads the element type byte and then the whole array through the matching ASBuffer getter,
     * wrapping it in the parameter class for that type.
     */
    private OpenProtocolMessageParameter getArrayParameter(ASBuffer _aSBuffer) throws ASBufferException {
        byte type = _aSBuffer.extractByte();
        OpenProtocolMessageParameter parameter = null;
        switch(type) {
        case ASBuffer.STRING_ID: 
            parameter = new OPStringArray(_aSBuffer.getStringArray());  
            break;
        case ASBuffer.CHAR_ID: 
            byte b[] = _aSBuffer.getCharArray();
            parameter = new OPCharArray(b);
            break;
        case ASBuffer.UCHAR_ID: 
            byte cb[] = _aSBuffer.getUCharArray();
            // Widens each element as unsigned, so {0x01, 0xFE} becomes {1, 254}.
            short cs[] = new short[cb.length];
            for(int i = 0; i < cb.length; i++) {
                short s = (short) (cb[i] & 0xFF);
                cs[i] = s;
            }
            parameter = new OPUnsignedCharArray(cs);
            break;
        case ASBuffer.SHORT_ID: 
            parameter = new OPShortArray(_aSBuffer.getShortArray());
            break;
        case ASBuffer.USHORT_ID: 
            // getUShortArray already returns ints, so no masking is needed, unlike the UCHAR_ID
            // case.
            parameter = new OPUnsignedShortArray(_aSBuffer.getUShortArray());
            break;
        case ASBuffer.INT_ID: 
            parameter = new OPIntegerArray(_aSBuffer.getIntArray());
            break;
        case ASBuffer.UINT_ID: 
            parameter = new OPUnsignedIntegerArray(_aSBuffer.getUIntArray());
            break;
        case ASBuffer.FLOAT_ID: 
            parameter = new OPFloatArray(_aSBuffer.getFloatArray());
            break;
        case ASBuffer.DOUBLE_ID:  
            parameter = new OPDoubleArray(_aSBuffer.getDoubleArray());
            break;
        case ASBuffer.BOOL_ID:
            parameter = new OPBooleanArray(_aSBuffer.getBoolArray());
            break;
        case ASBuffer.BYTE_ID:
            // untyped, a byte array has the layout of a char array
            parameter = new OPByteArray(_aSBuffer.getCharArray());
            break;
        }
        return parameter;
    } 

}

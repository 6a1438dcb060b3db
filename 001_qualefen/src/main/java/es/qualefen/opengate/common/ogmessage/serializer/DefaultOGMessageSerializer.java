package es.qualefen.opengate.common.ogmessage.serializer;

import es.qualefen.opengate.common.ogmessage.OGDataUnit;
import es.qualefen.opengate.common.ogmessage.OGHeader;
import es.qualefen.opengate.common.ogmessage.OGMessage;
import es.qualefen.utils.asbuffer.ASBuffer;
import es.qualefen.utils.asbuffer.ASBufferException;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Class to serialize OGMessages into ASBuffers and to deserialize ASBuffers into OGMessages
 */
public class DefaultOGMessageSerializer implements OGMessageSerializer {

    /**
     * Returns OGMessage object from the given ASBuffer
     * 
     * @param _buffer an ASBuffer which contains OGMessage data
     * @return the ASBuffer converted to OGMessage
     * @throws ASBufferException if an error occurs while getting asbuffer information
     */
    @Override
    public OGMessage deserialize(ASBuffer _buffer) throws ASBufferException {
        OGMessage message = new OGMessage();
        
        OGHeader header = message.getHeader();
        //Retrieve the header information
        _buffer.setWithDataTypes(false);
        header.setIdentifier(_buffer.extractString());
        header.setTransport(_buffer.extractInt());
        header.setNotificationLevel(_buffer.extractByte());
        header.setMessageTTL(_buffer.extractInt());
        long timeSeconds = _buffer.extractUInt();
        header.setTimeStamp(new Date(timeSeconds * 1000));

        //Get the number of OGDataUnit elements in the buffer
        int size = _buffer.extractInt();

        List<OGDataUnit> list = new ArrayList<OGDataUnit>();
        
        //From now, retrieve the data information
        _buffer.setWithDataTypes(true);
        while (size > 0) {
            OGDataUnit dataUnit = deserializeDataUnit(_buffer);
            
            list.add(dataUnit);
            size--;
        }
        message.setData(list);
        return message;     
    }

    /**
     * Returns the OGDataUnit represented by ASBuffer parameter
     * 
     * @param _buffer ASBuffer that contains the OGDataUnit object
     * @return OGDataUnit object created from the ASBuffer data
     * @throws ASBufferException if an error occurs while getting asbuffer information
     */
    protected OGDataUnit deserializeDataUnit(ASBuffer _buffer) throws ASBufferException {
        OGDataUnit dataUnit = new OGDataUnit(); 
        int type = _buffer.nextType();
        dataUnit.setType(type);
        switch (type) {
        case ASBuffer.STRING_ID:
            dataUnit.setStringValue(_buffer.extractString());
            break;
        case ASBuffer.CHAR_ID:
            dataUnit.setCharValue(_buffer.extractChar());
            break;
        case ASBuffer.UCHAR_ID:
            dataUnit.setUCharValue(_buffer.extractUChar());
            break;
        case ASBuffer.SHORT_ID:
            dataUnit.setShortValue(_buffer.extractShort());
            break;
        case ASBuffer.USHORT_ID:
            dataUnit.setUShortValue(_buffer.extractUShort());
            break;
        case ASBuffer.INT_ID:
            dataUnit.setIntValue(_buffer.extractInt());
            break;
        case ASBuffer.UINT_ID:
            dataUnit.setUIntValue(_buffer.extractUInt());
            break;
        case ASBuffer.VOID_ID:
            _buffer.extractVoid();
            break;
        case ASBuffer.FLOAT_ID:
            dataUnit.setFloatValue(_buffer.extractFloat());
            break;
        case ASBuffer.DOUBLE_ID:
            dataUnit.setDoubleValue(_buffer.extractDouble());
            break;
        case ASBuffer.BOOL_ID:
            dataUnit.setBoolValue(_buffer.extractBoolean());
            break;
        case ASBuffer.ARRAY_ID:
            int typeArray = _buffer.nextType(1);
            switch (typeArray) {
            case ASBuffer.STRING_ID:
                String[] array = _buffer.getStringArray();
                dataUnit.setArrayStringValue(array, array.length);
                break;
            case ASBuffer.CHAR_ID:
                byte[] array2 = _buffer.getCharArray();
                dataUnit.setArrayCharValue(array2, array2.length);
                break;
            case ASBuffer.UCHAR_ID:
                byte[] array3 = _buffer.getUCharArray();
                dataUnit.setArrayUCharValue(array3, array3.length);
                break;
            case ASBuffer.SHORT_ID:
                short[] array4 = _buffer.getShortArray();
                dataUnit.setArrayShortValue(array4, array4.length);
                break;
            case ASBuffer.USHORT_ID:
                int[] array5 = _buffer.getUShortArray();
                dataUnit.setArrayUShortValue(array5, array5.length);
                break;
            case ASBuffer.INT_ID:
                int[] array6 = _buffer.getIntArray();
                dataUnit.setArrayIntValue(array6, array6.length);
                break;
            case ASBuffer.UINT_ID:
                long[] array7 = _buffer.getUIntArray();
                dataUnit.setArrayUIntValue(array7, array7.length);
                break;
            case ASBuffer.FLOAT_ID:
                float[] array8 = _buffer.getFloatArray();
                dataUnit.setArrayFloatValue(array8, array8.length);
                break;
            case ASBuffer.DOUBLE_ID:
                double[] array9 = _buffer.getDoubleArray();
                dataUnit.setArrayDoubleValue(array9, array9.length);
                break;
            case ASBuffer.BOOL_ID:
                boolean[] array10 = _buffer.getBoolArray();
                dataUnit.setArrayBoolValue(array10, array10.length);
                break;
            }
            break;
        }       
        return dataUnit;
    }

    /**
     * Transforms the OGMessage object into an ASBuffer object containing its data
     * 
     * @param _message the OGMessage object to be serialized
     * @return the serialized object
     * @throws ASBufferException if an error occurred while setting data to asbuffer
     */
    @Override
    public ASBuffer serialize(OGMessage _message) throws ASBufferException {
        OGHeader header = _message.getHeader();
        
        List<OGDataUnit> dataUnitList = _message.getData();
        
        ASBuffer buffer = new ASBuffer();
        buffer.setWithDataTypes(false);
        //Append the header
        buffer.appendString(header.getIdentifier());
        buffer.appendInt(header.getTransport());        
        buffer.appendByte(header.getNotificationLevel());         
        buffer.appendInt(header.getMessageTTL());
        //Time is sent in seconds, milliseconds are lost
        long time = header.getTimeStamp().getTime();
        long timeSeconds = time / 1000;
        buffer.appendUInt(timeSeconds);
        //Append the number of OGDataUnits in the buffer
        buffer.appendInt(dataUnitList.size());
        
        //From here on, the buffer will contain the data to send
        buffer.setWithDataTypes(true);
        //Append each OGDataUnit to the buffer
        for (OGDataUnit dataUnit: dataUnitList) {
            ASBuffer dataUnitBuffer = serializeDataUnit(dataUnit);
            buffer.appendBuffer(dataUnitBuffer);
        }
        return buffer;
    }

    /**
     * Serializes the OGDataUnit object given as the first method parameter into an ASBuffer
     * 
     * @param _dataUnit the OGDataUnit to be serialized
     * @return the serialized object
     * @throws ASBufferException if an error occurred while setting data to asbuffer
     */
    protected ASBuffer serializeDataUnit(OGDataUnit _dataUnit) throws ASBufferException {
        ASBuffer buffer = new ASBuffer();
        switch (_dataUnit.getType()) {          
        case ASBuffer.STRING_ID:
            buffer.appendString(_dataUnit.getStringValue());
            break;
        case ASBuffer.CHAR_ID:
            buffer.appendChar(_dataUnit.getCharValue());
            break;
        case ASBuffer.UCHAR_ID:
            buffer.appendUChar(_dataUnit.getUCharValue());
            break;
        case ASBuffer.SHORT_ID:
            buffer.appendShort(_dataUnit.getShortValue());
            break;
        case ASBuffer.USHORT_ID:
            buffer.appendUShort(_dataUnit.getUShortValue());
            break;
        case ASBuffer.INT_ID:
            buffer.appendInt(_dataUnit.getIntValue());
            break;
        case ASBuffer.UINT_ID:
            buffer.appendUInt(_dataUnit.getUIntValue());
            break;
        case ASBuffer.VOID_ID:
            buffer.appendVoid();
            break;
        case ASBuffer.FLOAT_ID:
            buffer.appendFloat(_dataUnit.getFloatValue());
            break;
        case ASBuffer.DOUBLE_ID:
            buffer.appendDouble(_dataUnit.getDoubleValue());
            break;
        case ASBuffer.BOOL_ID:
            buffer.appendBoolean(_dataUnit.getBoolValue());
            break;
        case ASBuffer.ARRAY_ID:
            switch (_dataUnit.getTypeArray()) {
            case ASBuffer.STRING_ID:
                buffer.putStringArray(_dataUnit.getArrayStringValue(), _dataUnit.getArrayStringValue().length);
                break;
            case ASBuffer.CHAR_ID:
                buffer.putCharArray(_dataUnit.getArrayCharValue(),_dataUnit.getArrayCharValue().length);
                break;
            case ASBuffer.UCHAR_ID:
                buffer.putUCharArray(_dataUnit.getArrayUCharValue(),_dataUnit.getArrayUCharValue().length);
                break;
            case ASBuffer.SHORT_ID:
                buffer.putShortArray(_dataUnit.getArrayShortValue(),_dataUnit.getArrayShortValue().length);
                break;
            case ASBuffer.USHORT_ID:
                buffer.putUShortArray(_dataUnit.getArrayUShortValue(),_dataUnit.getArrayUShortValue().length);
                break;
            case ASBuffer.INT_ID:
                buffer.putIntArray(_dataUnit.getArrayIntValue(),_dataUnit.getArrayIntValue().length);
                break;                  
            case ASBuffer.UINT_ID:
                buffer.putUIntArray(_dataUnit.getArrayUIntValue(),_dataUnit.getArrayUIntValue().length);
                break;
            case ASBuffer.FLOAT_ID:
                buffer.putFloatArray(_dataUnit.getArrayFloatValue(),_dataUnit.getArrayFloatValue().length);
                break;   
            case ASBuffer.DOUBLE_ID:
                buffer.putDoubleArray(_dataUnit.getArrayDoubleValue(),_dataUnit.getArrayDoubleValue().length);
                break;
            case ASBuffer.BOOL_ID:
                buffer.putBoolArray(_dataUnit.getArrayBoolValue(),_dataUnit.getArrayBoolValue().length);
                break;
            }
            break;
        }
        return buffer;
    }
}

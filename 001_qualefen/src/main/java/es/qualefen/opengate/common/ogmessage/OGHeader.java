package es.qualefen.opengate.common.ogmessage;

import es.qualefen.utils.asbuffer.ASBuffer;
import es.qualefen.utils.asbuffer.ASBufferException;
import es.qualefen.utils.asbuffer.ASSerializable;

import java.util.Date;

/**
 * OpenGate Message header.
 *
 */
public class OGHeader implements ASSerializable {

    /**
     * Operation type for REQUEST.
     */
    public static final int TYPE_OP_REQUEST = 0x79;

    /**
     * Operation type for RESPONSE.
     */
    public static final int TYPE_OP_RESPONSE = 0x7B;

    /**
     * Operation type for EVENT.
     */
    public static final int TYPE_OP_EVENT = 0x7A;

    /**
     * Operation type for EXCEPTION.
     */
    public static final int TYPE_OP_EXCEPTION = 0x7C;

    /**
     * Operation type for NOTIFICATION.
     */
    public static final int TYPE_OP_NOTIFICATION = 0x7D;

    /**
     * Operation type for ERROR.
     */
    public static final int TYPE_OP_ERROR = 0x7E;

    /**
     * Control type for REQUEST.
     */
    public static final int TYPE_CONTROL_REQUEST = 0x33;

    /**
     * Control type for RESPONSE.
     */
    public static final int TYPE_CONTROL_RESPONSE = 0x35;

    /**
     * Control type for EVENT.
     */
    public static final int TYPE_CONTROL_EVENT = 0x34;

    /**
     * Reference constant for a message intended to be sent to ALL clients and apps.
     * This values must be placed into 'identifier' attribute when sent message to all.
     */
    public static final String TO_ALL = "TO_ALL";

    /**
     * Reference constant for a message intended to be sent to ALL applications.
     * This values must be placed into 'identifier' attribute when sent message to all.
     */
    public static final String TO_APPLICATIONS = "TO_APPLICATIONS";

    /**
     * Reference constant for a message intended to be sent to ALL clients.
     * This values must be placed into 'identifier' attribute when sent message to all.
     */
    public static final String TO_CLIENTS = "TO_CLIENTS";

    /**
     * Bit-mask constant for Notification levels.
     * Notifies when message arrives to Platform.
     */
    public static final byte NOTIFICATION_PLATFORM_ARRIVAL = 0x01;

    /**
     * Bit-mask constant for Notification levels.
     * Notifies when message goes out of the Platform.
     */
    public static final byte NOTIFICATION_PLATFORM_DEPARTURE = 0x02;

    /**
     * Bit-mask constant for Notification levels.
     * Notifies when message arrives to application.
     */
    public static final byte NOTIFICATION_DESTINATION_ARRIVAL = 0x04;

    /**
     * Bit-mask constant for Notification levels.
     * Notifies when there's an error.
     */
    public static final byte NOTIFICATION_IF_ERROR = (byte) 0x80;

    /**
     * Transaction identifier value of a header not yet assigned one.
     */
    public static final long TRANSACTION_ID_NOT_INITIALIZED = -1L;

    /**
     * Convert Notification level from byte to String.
     *
     * @param _notificationLevel Message level to be converted to String.
     */
    public static String notificationLevelToString(byte _notificationLevel) {
        String notification;
        // Only exact single values match. Any combined mask gives "UNKNOWN", so 0x03 (arrival plus
        // departure) is "UNKNOWN", and so is 0x00.
        if (_notificationLevel == NOTIFICATION_PLATFORM_ARRIVAL)
            notification = "NOTIFICATION_PLATFORM_ARRIVAL";
        else if (_notificationLevel == NOTIFICATION_PLATFORM_DEPARTURE)
            notification = "NOTIFICATION_PLATFORM_DEPARTURE";
        else if (_notificationLevel == NOTIFICATION_DESTINATION_ARRIVAL)
            notification = "NOTIFICATION_DESTINATION_ARRIVAL";
        else if (_notificationLevel == NOTIFICATION_IF_ERROR)
            notification = "NOTIFICATION_ERROR";
        else
            notification = "UNKNOWN";
        return (notification);
    }

    /**
     * Convert an int type operation to String.
     *
     * @param _type Type operation to be converted to String.
     */
    public static String typeOpToString(int _type) {
        String sReturn;
        switch (_type) {
            case TYPE_OP_REQUEST:
                sReturn = "TYPE_OP_REQUEST";
                break;
            case TYPE_OP_RESPONSE:
                sReturn = "TYPE_OP_RESPONSE";
                break;
            case TYPE_OP_EVENT:
                sReturn = "TYPE_OP_EVENT";
                break;
            case TYPE_OP_EXCEPTION:
                sReturn = "TYPE_OP_EXCEPTION";
                break;
            case TYPE_OP_ERROR:
                sReturn = "TYPE_OP_ERROR";
                break;
            case TYPE_OP_NOTIFICATION:
                sReturn = "TYPE_OP_NOTIFICATION";
                break;
            case TYPE_CONTROL_REQUEST:
                sReturn = "TYPE_CONTROL_REQUEST";
                break;
            case TYPE_CONTROL_RESPONSE:
                sReturn = "TYPE_CONTROL_RESPONSE";
                break;
            case TYPE_CONTROL_EVENT:
                sReturn = "TYPE_CONTROL_EVENT";
                break;
            default:
                // Unmatched values keep their number in the text, for example "Unknown:5".
                sReturn = "Unknown:" + _type;
        }
        return (sReturn);
    }

    /**
     * Message identification.
     */
    private long m_transactionId = TRANSACTION_ID_NOT_INITIALIZED;

    /**
     * Timestamp in which header is generated.
     */
    private Date m_timeStamp = new Date();

    /**
     * Operation type of the message.
     */
    private int m_operationType = -1;

    /**
     * Operation name being used.
     */
    private String m_operationName = "";

    /**
     * Identifier for a client, device or application, depending on the operation.
     */
    private String m_identifier = "";

    /**
     * Transport used by OpenGate to send message to next hop. Used only in EVENTs and EXCEPTIONs.
     */
    private int m_transport = 1;

    /**
     * Notification level of the message.
     */
    private byte m_notificationLevel = 0x00;

    /**
     * Error code resulting of message source operation.
     */
    private int m_errorCode;

    /**
     * Expiration time of the message.
     */
    private int m_messageTTL = 0;

    /**
     * Creates an OGHeader by cloning this one.
     *
     * @return Cloned message header.
     */
    public Object clone() {
        // The constructor sets a fresh timestamp, which is then replaced by a copy of this one's.
        OGHeader wipMessageHeader = new OGHeader();
        wipMessageHeader.m_transactionId = this.m_transactionId;
        wipMessageHeader.m_operationType = this.m_operationType;
        wipMessageHeader.m_operationName = this.m_operationName;
        wipMessageHeader.m_identifier = this.m_identifier;
        wipMessageHeader.m_transport = this.m_transport;
        wipMessageHeader.m_notificationLevel = this.m_notificationLevel;
        wipMessageHeader.m_messageTTL = this.m_messageTTL;
        wipMessageHeader.m_errorCode = this.m_errorCode;
        // Date is mutable and getTimeStamp() hands out the internal instance. The copy gets its
        // own Date so that changing one header's timestamp cannot alter the other.
        wipMessageHeader.m_timeStamp = (Date) this.m_timeStamp.clone();
        return wipMessageHeader;
    }

    /**
     * Fills this OGHeader from the given ASBuffer.
     *
     * @param _buffer The input ASBuffer.
     * @throws es.qualefen.utils.asbuffer.ASBufferException If there is an error in deserialization.
     */
    public void fromBuffer(ASBuffer _buffer) throws ASBufferException {
        m_transactionId = _buffer.extractUInt();
        m_operationType = _buffer.extractInt();
        m_operationName = _buffer.extractString();
        m_identifier = _buffer.extractString();
        m_transport = _buffer.extractInt();
        m_notificationLevel = _buffer.extractByte();
        m_messageTTL = _buffer.extractInt();
        // The wire value is whole seconds and Date wants milliseconds. For example, 1700000000
        // becomes 1700000000000 ms.
        m_timeStamp = new Date(_buffer.extractUInt() * 1000);
    }

    /**
     * Fills this OGHeader from the given ASBuffer.
     *
     * @param _buffer The input ASBuffer.
     * @throws ASBufferException If there is an error in deserialization.
     */
    public void from310Buffer(ASBuffer _buffer) throws ASBufferException {
        // This format stops after the notification level. TTL and timestamp are not read, so they
        // keep whatever this header already held.
        m_transactionId = _buffer.extractUInt();
        m_operationType = _buffer.extractInt();
        m_operationName = _buffer.extractString();
        m_identifier = _buffer.extractString();
        m_transport = _buffer.extractInt();
        m_notificationLevel = _buffer.extractByte();
    }

    /**
     * Fills this OGHeader from the given ASBuffer.
     *
     * @param _buffer The input ASBuffer.
     * @throws es.qualefen.utils.asbuffer.ASBufferException If there is an error in deserialization.
     */
    public void fromLegacyBuffer(ASBuffer _buffer) throws ASBufferException {
        // The oldest layout ends at the transport. The notification level, TTL and timestamp keep
        // their current values.
        m_transactionId = _buffer.extractUInt();
        m_operationType = _buffer.extractInt();
        m_operationName = _buffer.extractString();
        m_identifier = _buffer.extractString();
        m_transport = _buffer.extractInt();
    }

    /**
     * Get the transport of the message.
     *
     * @return Transport set in the message.
     */
    public int getTransport() {
        return (m_transport);
    }

    /**
     * Get error code setted in the message.
     *
     * @return Error code set in the message.
     */
    public int getErrorCode() {
        return m_errorCode;
    }

    /**
     * Get the message identifier.
     *
     * @return Identifier of the message.
     */
    public String getIdentifier() {
        return m_identifier;
    }

    /**
     * Get the notification level set in the message.
     *
     * @return The notification level of the message
     */
    public byte getNotificationLevel() {
        return m_notificationLevel;
    }

    /**
     * Get the message operation name.
     *
     * @return Operation name of the message.
     */
    public String getOperationName() {
        return m_operationName;
    }

    /**
     * Get the message operation type.
     *
     * @return Operation type of the message.
     */
    public int getOperationType() {
        return m_operationType;
    }

    /**
     * Gets the message time-stamp.
     *
     * @return Time-stamp of the message.
     */
    public Date getTimeStamp() {
        // This returns the stored instance, so a caller that modifies it changes this header's
        // timestamp.
        return this.m_timeStamp;
    }

    /**
     * Gets the message identification.
     *
     * @return Message identification.
     */
    public long getTransactionId() {
        return m_transactionId;
    }

    /**
     * Sets transport for an referenced connector.
     *
     * @param _connectorType Identifier of a Connector registered at 'OGDispatcher'.
     */
    public void setTransport(int _connectorType) {
        // The connector type is stored directly as the transport value written by every buffer
        // format.
        m_transport = _connectorType;
    }

    /**
     * Assign the Error code.
     *
     * @param _errorCode Error code.
     */
    public void setErrorCode(int _errorCode) {
        // The error code is written and read by none of the buffer formats, so it only lives in
        // memory.
        this.m_errorCode = _errorCode;
    }

    /**
     * Assign the identifier.
     *
     * @param _identifier Identifier to be assigned.
     */
    public void setIdentifier(String _identifier) {
        this.m_identifier = _identifier;
    }

    /**
     * Assign Notification level using given parameters.
     * Only true values will be set, this way we assure backward compatibility.
     * WARNING, with this method desired level is OR with the previous one.
     *
     * @param _platformArrival     Set NOTIFICATION_PLATFORM_ARRIVAL notification level.
     * @param _platformDeparture   Set NOTIFICATION_PLATFORM_DEPARTURE notification level.
     * @param _destinationArrival  Set NOTIFICATION_DESTINATION_ARRIVAL notification level.
     * @param _ifError             Set NOTIFICATION_ERROR notification level.
     */
    public void setNotificationLevel(boolean _platformArrival, boolean _platformDeparture, boolean _destinationArrival, boolean _ifError) {
        // Bits are only ever set here, and a false argument never clears one. If the level is
        // 0x01, calling (false, true, false, false) leaves 0x03. Use the byte overload to replace
        // or clear the level.
        if (_platformArrival)
            m_notificationLevel |= NOTIFICATION_PLATFORM_ARRIVAL;
        if (_platformDeparture)
            m_notificationLevel |= NOTIFICATION_PLATFORM_DEPARTURE;
        if (_destinationArrival)
            m_notificationLevel |= NOTIFICATION_DESTINATION_ARRIVAL;
        if (_ifError)
            m_notificationLevel |= NOTIFICATION_IF_ERROR;
    }

    /**
     * Assign Notification level.
     * Overrides previous value.
     *
     * @param _notificationLevel Desired level to assign.
     */
    public void setNotificationLevel(byte _notificationLevel) {
        m_notificationLevel = _notificationLevel;
    }

    /**
     * Assign the operation name.
     *
     * @param _operationName Operation name to be assigned.
     */
    public void setOperationName(String _operationName) {
        this.m_operationName = _operationName;
    }

    /**
     * Assign the type of operation.
     *
     * @param _operationType Operation type to be assigned, values supported are defined into OGHeader as constants.
     */
    public void setOperationType(int _operationType) {
        this.m_operationType = _operationType;
    }

    /**
     * Assign the time-stamp.
     *
     * @param _timeStamp The new time-stamp.
     */
    public void setTimeStamp(Date _timeStamp) {
        // The Date is stored without a copy. A null timestamp makes toBuffer() and clone() throw
        // NullPointerException.
        this.m_timeStamp = _timeStamp;
    }

    /**
     * Assign the transaction identification.
     *
     * @param _transactionId The new value for transaction identification.
     */
    public void setTransactionId(long _transactionId) {
        this.m_transactionId = _transactionId;
    }

    /**
     * Convert a String type operation to int.
     * Unrecognized names return the current operation type.
     *
     * @param _type Type operation name.
     */
    public int StringTypeOpToInt(String _type) {
        // Only request, response, event, exception and the three control names are matched. Any
        // other name, including the notification and error names that typeOpToString produces,
        // returns the current operation type. A null name throws NullPointerException.
        if (_type.equals("TYPE_OP_REQUEST"))
            return TYPE_OP_REQUEST;
        if (_type.equals("TYPE_OP_RESPONSE"))
            return TYPE_OP_RESPONSE;
        if (_type.equals("TYPE_OP_EVENT"))
            return TYPE_OP_EVENT;
        if (_type.equals("TYPE_OP_EXCEPTION"))
            return TYPE_OP_EXCEPTION;
        if (_type.equals("TYPE_CONTROL_REQUEST"))
            return TYPE_CONTROL_REQUEST;
        if (_type.equals("TYPE_CONTROL_RESPONSE"))
            return TYPE_CONTROL_RESPONSE;
        if (_type.equals("TYPE_CONTROL_EVENT"))
            return TYPE_CONTROL_EVENT;
        return m_operationType;
    }

    /**
     * Serializes to ASBuffer.
     *
     * @param _buffer The ASBuffer where to store the result of the serialization
     * @throws es.qualefen.utils.asbuffer.ASBufferException If there is an error in serialization
     */
    public void toBuffer(ASBuffer _buffer) throws ASBufferException {
        // The full format appends fields in exactly the order fromBuffer reads them, adding TTL
        // and timestamp after the notification level. Reordering or inserting a field here needs
        // the same change in fromBuffer, or every later field is misread.
        _buffer.appendUInt(m_transactionId);
        _buffer.appendInt(m_operationType);
        _buffer.appendString(m_operationName);
        _buffer.appendString(m_identifier);
        _buffer.appendInt(m_transport);
        _buffer.appendByte(this.getNotificationLevel());
        _buffer.appendInt(this.getMessageTTL());
        // Dividing by 1000 drops the milliseconds. For example, 1500 ms is written as 1 and read
        // back as 1000 ms.
        _buffer.appendUInt(this.getTimeStamp().getTime() / 1000);
    }

    /**
     * Serializes to ASBuffer.
     *
     * @param _buffer The ASBuffer where to store the result of the serialization
     * @throws es.qualefen.utils.asbuffer.ASBufferException If there is an error in serialization
     */
    public void to310Buffer(ASBuffer _buffer) throws ASBufferException {
        // This format writes neither TTL nor timestamp. Its order must stay in step with
        // from310Buffer.
        _buffer.appendUInt(m_transactionId);
        _buffer.appendInt(m_operationType);
        _buffer.appendString(m_operationName);
        _buffer.appendString(m_identifier);
        _buffer.appendInt(m_transport);
        _buffer.appendByte(this.getNotificationLevel());
    }

    /**
     * Serializes to ASBuffer.
     *
     * @param _buffer The ASBuffer where to store the result of the serialization
     * @throws es.qualefen.utils.asbuffer.ASBufferException If there is an error in serialization
     */
    public void toLegacyBuffer(ASBuffer _buffer) throws ASBufferException {
        // Nothing after the transport is written. The notification level, TTL and timestamp are
        // lost in this format.
        _buffer.appendUInt(m_transactionId);
        _buffer.appendInt(m_operationType);
        _buffer.appendString(m_operationName);
        _buffer.appendString(m_identifier);
        _buffer.appendInt(m_transport);
    }

    /**
     * Gets message expiration time in seconds after creation
     *
     * @return Time in seconds to expire message after creation
     */
    public int getMessageTTL() {
        return m_messageTTL;
    }

    /**
     * Sets message expiration time in seconds.
     * <br/>
     * When this time is over the message is going to be discarded by OpenGate, it will not try to send it to the next
     * destination.
     * <p/>
     * If not setted or set as equal or less than zero the message TTL is going to be setted by OpenGate,
     * if the 'OGDispatcher' has message expiration strategy enabled.
     *
     * @param _messageTTL Time in seconds that the message is valid since creation
     */
    public void setMessageTTL(int _messageTTL) {
        // Zero and negative values are stored unchanged here.
        this.m_messageTTL = _messageTTL;
    }
}

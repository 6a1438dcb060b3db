/*
 * Holds the protocol's numeric codes for message kinds, methods and error results, plus two
 * lookups that turn method and error codes back into their names for display. Request methods use
 * odd codes (1, 3, 5, 7), and each matching response is the next even code.
 */
package es.qualefen.opengate.common.openprotocol;

//common constants and helper methods
public class OpenProtocolConstants {
    
    /**
     * These message-type values are ints and form their own set, separate from the byte method
     * codes below.
     */
    public static final int REQUEST_TYPE = 1;
    public static final int RESPONSE_TYPE = 2;

    public static final byte VERSION_1 = 1;
    
    public static final byte SEND_REQUEST = 1;
    public static final byte SEND_RESPONSE = 2;
    
    public static final byte RECEIVE_REQUEST = 3;
    public static final byte RECEIVE_RESPONSE = 4;
    
    
    public static final byte ENABLE_BACKWARD_REQUEST = 5;
    public static final byte ENABLE_BACKWARD_RESPONSE = 6;
    
    public static final byte DISABLE_BACKWARD_REQUEST = 7;
    public static final byte DISABLE_BACKWARD_RESPONSE = 8;
    
    
    /**
     * Error codes start at 100, so they cannot be confused with the method codes 1 to 8.
     */
    public static final int NO_ERROR = 100;
    public static final int ERR_PROCESSING = 101;
    public static final int ERR_CONN_REFUSED = 105;

    //CODEC_FACTORY Property Constant
    public static final String CODEC_FACTORY = "CODEC_FACTORY"; 
    
    /**
     * Takes an int so both the byte method constants and any wider value can be passed. Any code
     * without a case, such as 0 or 9, gives "Unknown".
     */
    public static String getMethodString(int _method) {
        String methodString = null;
        
        switch(_method) {
        case SEND_REQUEST:
            methodString = "SEND_REQUEST";
            break;
        case SEND_RESPONSE:
            methodString = "SEND_RESPONSE";
            break;
        case RECEIVE_REQUEST:
            methodString = "RECEIVE_REQUEST";
            break;
        case RECEIVE_RESPONSE:
            methodString = "RECEIVE_RESPONSE";
            break;
        case ENABLE_BACKWARD_REQUEST:
            methodString = "ENABLE_BACKWARD_REQUEST";
            break;
        case ENABLE_BACKWARD_RESPONSE:
            methodString = "ENABLE_BACKWARD_RESPONSE";
            break;          
        case DISABLE_BACKWARD_REQUEST:
            methodString = "DISABLE_BACKWARD_REQUEST";
            break;
        case DISABLE_BACKWARD_RESPONSE:
            methodString = "DISABLE_BACKWARD_RESPONSE";
            break;
        default:
            methodString = "Unknown";
            break;
        }
        return methodString;
    }

    /**
     * Codes without a case, such as 102, give "Unknown" and do not throw.
     */
    public static String errorCodeString(int _errorCode) {
        String errorCodeString = null;
        
        switch(_errorCode) {
        case NO_ERROR:
            errorCodeString = "NO_ERROR";
            break;
        case ERR_PROCESSING:
            errorCodeString = "ERR_PROCESSING";
            break;
        case ERR_CONN_REFUSED:
            errorCodeString = "ERR_CONN_REFUSED";
            break;          
        default:
            errorCodeString = "Unknown";
            break;
        }
        return errorCodeString;
    }
}

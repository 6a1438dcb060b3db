package es.qualefen.opengate.common.openprotocol.codec;

import es.qualefen.opengate.common.openprotocol.OpenProtocolConstants;
import es.qualefen.opengate.common.openprotocol.communication.OpenProtocolCommunication;
import es.qualefen.opengate.common.openprotocol.communication.message.OpenProtocolMessage;
import es.qualefen.opengate.common.openprotocol.communication.request.OpenProtocolRequest;
import es.qualefen.opengate.common.openprotocol.communication.request.OpenProtocolRequestHeader;
import es.qualefen.opengate.logging.OGLogger;
import es.qualefen.utils.asbuffer.ASBuffer;

/**
 * Decoder for the OpenProtocol Requests. This decoder try to decode 
 * the next objects from a request:
 * 
 * 	- OpenProtocolRequest objects.
 */
public class OpenProtocolRequestDecoder extends OpenProtocolDecoder {
	
	private final static OGLogger m_logger = OGLogger.getLogger(OpenProtocolRequestDecoder.class);

    public OpenProtocolRequestDecoder() {
        super(m_logger);
    }

    /**
	 * Parses a request from the byte array passed by param.
	 * 
	 * @param _bytes Byte array to decode
	 * @return The parsed request from the array object, or null if the method is not a request method
	 * @throws Exception Thrown if an error occurred while parsing the buffer
	 */
	@Override
	public OpenProtocolCommunication parseCommunication(byte[] _bytes) throws Exception {
		if(m_logger.isDebugEnabled())
			m_logger.debug("Parsing message...");

		// Wrap the data in a ASBuffer object
		ASBuffer buffer = new ASBuffer(_bytes, _bytes.length);
		// Don't check data type
		buffer.setWithDataTypes(false);
		
		// Gets the version
		short version = (short)(buffer.extractByte() & 0xFF);
	
		// Gets the request method 
		short method = (short)buffer.extractByte();
				
		// This stays null for any method other than 1, 3, 5 or 7. The caller gets null, not an
		// exception, for a non-request method.
		OpenProtocolRequest request = null;
		// Checks the type of message
		switch(method) {
			// Request methods
			case(OpenProtocolConstants.SEND_REQUEST):
			case(OpenProtocolConstants.RECEIVE_REQUEST):
			case(OpenProtocolConstants.ENABLE_BACKWARD_REQUEST):
			case(OpenProtocolConstants.DISABLE_BACKWARD_REQUEST):
			{				
				if(m_logger.isDebugEnabled())
					m_logger.debug("Decoding request...");
					
				// Create a new request object to dump the data
				request = new OpenProtocolRequest();
                // After version and method, fields are read in the order the encoder writes them:
                // role, login, password, channel, organization, then the count int.
                OpenProtocolRequestHeader header = request.getRequestHeader();
				
				// Extrae las cabeceras comunes
				int role =  buffer.extractInt();
				String user = buffer.extractString();
				String password = buffer.extractString();
				String channel = buffer.extractString();
				String organization = buffer.extractString();
				// La siguiente cabecera es especial cuando el método es 3
				int messageCount = buffer.extractInt();				
				
				// All header data are available
				header.setMethod(method);
				header.setRole(role);
				header.setLogin(user);
				header.setPassword(password);
				header.setChannelName(channel);
				header.setOrganization(organization);
				
				// Add messages
				// Con el método 3 el campo es el número máximo de mensajes
				if(method == OpenProtocolConstants.RECEIVE_REQUEST){
					// For method 3 the int is the maximum message number and no messages are
					// parsed, so any bytes after it stay unread.
					header.setMaxMessageNumber(messageCount);
				}
				else{
					// Parses each message to OpenProtocolMessage objects and add it to the
					// request internal list of messages
					for(int i = 0; i < messageCount; i++) {
						// messageCount is read from the input. A count of zero or less adds no
						// messages.
						OpenProtocolMessage message = request.createAndAddMessage();
						// Decode message (request or response, no matter)
						decodeMessage(buffer, message);
					}
				}
				// Sets the version
				request.getRequestHeader().setVersion(version);
				
				if(m_logger.isDebugEnabled())
					m_logger.debug("Returning request: " + request);
				break;
			}
			default:
				if(m_logger.isDebugEnabled()) 
					m_logger.debug("Invalid request method");
				break;
		}

		// Returns the request
		return request;
	}
}

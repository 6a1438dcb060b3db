package es.qualefen.opengate.common.openprotocol.codec;

import es.qualefen.opengate.common.openprotocol.OpenProtocolConstants;
import es.qualefen.opengate.common.openprotocol.communication.OpenProtocolCommunication;
import es.qualefen.opengate.common.openprotocol.communication.message.OpenProtocolMessage;
import es.qualefen.opengate.common.openprotocol.communication.response.OpenProtocolResponse;
import es.qualefen.opengate.common.openprotocol.communication.response.OpenProtocolResponseHeader;
import es.qualefen.opengate.logging.OGLogger;
import es.qualefen.utils.asbuffer.ASBuffer;

import org.apache.mina.common.IoSession;
import org.apache.mina.filter.codec.ProtocolDecoderOutput;

/** 
 * Decoder para las respuestas del OpenProtocol.
 *
 */
public class OpenProtocolResponseDecoder extends OpenProtocolDecoder {
	private final static OGLogger m_logger = OGLogger.getLogger(OpenProtocolResponseDecoder.class);

    public OpenProtocolResponseDecoder() {
        super(m_logger);
    }

    /**
     * Prueba a parsear el buffer pasado por parámetro como una respuesta
     *
     * @param _bytes Byte array to decode
     * @return The parsed response from the array object, or null if the method is not a response method
     * @throws Exception Thrown if an error occurred while parsing the buffer
     */
    @Override
    public OpenProtocolCommunication parseCommunication(byte[] _bytes) throws Exception {
        // This remains null unless the first byte is 2, 4, 6 or 8. Null tells the caller the bytes
        // are not a response.
        OpenProtocolResponse response = null;

        if(m_logger.isDebugEnabled())
            m_logger.debug("Parsing message...");

        // Wrap the data in a ASBuffer object
        ASBuffer buffer = new ASBuffer(_bytes, _bytes.length);
        // Don't check data type
        buffer.setWithDataTypes(false);

        // Gets the response method
        short method = (short)buffer.extractByte();

        // Checks the type of message
        switch(method) {
            // Response methods
            case(OpenProtocolConstants.SEND_RESPONSE):
            case(OpenProtocolConstants.RECEIVE_RESPONSE):
            case(OpenProtocolConstants.ENABLE_BACKWARD_RESPONSE):
            case(OpenProtocolConstants.DISABLE_BACKWARD_RESPONSE):
                if(m_logger.isDebugEnabled())
                    m_logger.debug("Try to decode response... ");

                // Create a new response object to dump the data
                response = new OpenProtocolResponse();
                // Responses start straight with the method byte, with no version byte before it.
                // The method is followed by the result code and message count ints, matching
                // encodeResponse.
                OpenProtocolResponseHeader header = response.getResponseHeader();

                // Extract rest of headers
                int result = buffer.extractInt();
                int messageCount = buffer.extractInt();

                // All header data are available
                header.setResultCode(result);
                header.setMethod(method);

                // Parses each message to OpenProtocolMessage objects and add it to the
                // response internal list of messages
                for(int i = 0; i < messageCount; i++) {
                    // Each pass adds an empty message to the response, then decodes into it. A
                    // count of zero or less adds none.
                    OpenProtocolMessage message = response.createAndAddMessage();
                    // Decode message (request or response, no matter)
                    decodeMessage(buffer, message);
                }

                if(m_logger.isDebugEnabled())
                    m_logger.debug("Returning response: " + response);
                break;
            default:
                if(m_logger.isDebugEnabled())
                    m_logger.debug("Invalid response method");
                break;
        }

        return response;
    }

    /**
     * Nothing is held to release; this only logs.
     */
    public void dispose(IoSession session) throws Exception {
        if(m_logger.isDebugEnabled())
            m_logger.debug("Dispose finished");
    }

    /**
     * No buffered state is flushed here; this only logs.
     */
    public void finishDecode(IoSession session, ProtocolDecoderOutput out) throws Exception {
        if(m_logger.isDebugEnabled())
            m_logger.debug("Decode finished");
    }
}

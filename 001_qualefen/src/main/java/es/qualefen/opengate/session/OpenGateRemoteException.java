/*
 * Exception that wraps a reply message, marks its header as an exception operation, and forwards
 * buffer encoding and decoding to that message with the given role.
 */
package es.qualefen.opengate.session;

import es.qualefen.opengate.common.ogmessage.OGHeader;
import es.qualefen.opengate.common.ogmessage.OGMessage;
import es.qualefen.opengate.lang.SerialVersionuidGenerator;
import es.qualefen.utils.asbuffer.ASBuffer;
import es.qualefen.utils.asbuffer.ASBufferException;

/**
 *  OpenGate Remote Exception
 *
 */
public class OpenGateRemoteException extends Exception {

    private static final long serialVersionUID = 
		SerialVersionuidGenerator.fromCVSVersion( "$Revision: 1.1 $", "$Date: 2010/02/10 15:13:20 $" );

    private OGMessage m_ogMessage = null;

    public OpenGateRemoteException(OGMessage _messageReturn) {
        m_ogMessage = new OGMessage();
        m_ogMessage = _messageReturn;
        // The message is kept by reference, so the caller's own header is changed too; a null
        // argument throws NullPointerException.
        m_ogMessage.getHeader().setOperationType(OGHeader.TYPE_OP_EXCEPTION);
    }
    
    public void fromBuffer(ASBuffer _asBuffer, int _role) throws ASBufferException {
        // Decoding fills the wrapped message, so the getter afterwards returns the decoded
        // content.
        m_ogMessage.fromBuffer(_asBuffer, _role);
    }
    
    public OGMessage getogMessage() {
        return m_ogMessage;
    }
    
    public void toBuffer(ASBuffer _asBuffer, int _role) throws ASBufferException {
    	m_ogMessage.toBuffer(_asBuffer, _role);
    }
}

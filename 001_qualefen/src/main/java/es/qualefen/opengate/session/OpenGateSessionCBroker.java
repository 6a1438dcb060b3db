/*
 * Accepts TCP logins and connections for one shared OpenGateSession, decodes incoming commands,
 * events, control events and notifications into OGMessage objects, and passes them to that
 * session's listeners. newSession gives each broker session its own CmdServer and Event handlers
 * and stores m_openGateSession as the session object. Every handler casts that object back and
 * does nothing when it is null. checkAccess checks the login version and records the channel id.
 * sessionEstablished installs the out-of-session response handler and tells the connection
 * listener about outgoing sessions. Command replies and arrival notifications go either on the
 * session the message came in on or on the session found by the configured OpenGate ip and port,
 * which is connected first if it does not exist yet.
 */
package es.qualefen.opengate.session;

import es.qualefen.opengate.common.OGConstants;
import es.qualefen.opengate.common.ogmessage.OGHeader;
import es.qualefen.opengate.common.ogmessage.OGMessage;
import es.qualefen.opengate.logging.OGLogger;
import es.qualefen.utils.asbuffer.ASBuffer;
import es.qualefen.utils.asbuffer.ASBufferException;
import es.qualefen.utils.comms.tcp.cbroker.CBroker;
import es.qualefen.utils.comms.tcp.cbroker.CBrokerConstants;
import es.qualefen.utils.comms.tcp.cbroker.CBrokerEvent;
import es.qualefen.utils.comms.tcp.cbroker.CBrokerException;
import es.qualefen.utils.comms.tcp.cbroker.CBrokerServer;
import es.qualefen.utils.comms.tcp.cbroker.CBrokerServerContext;
import es.qualefen.utils.comms.tcp.cbroker.CBrokerSession;
import es.qualefen.utils.comms.tcp.jreactor.JReactor;
import es.qualefen.utils.comms.tcp.mcom.MComException;
import es.qualefen.utils.comms.tcp.mcom.MComSession;
import es.qualefen.utils.errors.CErrorConstants;
import es.qualefen.utils.errors.NotificationErrorConstants;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * This class manages specific aspects for create a context/connection with OpenGate.
 */
class OpenGateSessionCBroker extends CBroker
{
    /** general logger for this class */
    private static final OGLogger m_logger = OGLogger.getLogger(OpenGateSessionCBroker.class);

    /**
     * This class let allow a reencaminamiento of packets OGMessage in an incoming/outgoing connection with OpenGate.
     */
    class CmdServer implements CBrokerServer
    {

        /**
         * {@inheritDoc}.
         */
        @Override
        public int executeCommand(CBrokerServerContext _context) throws CBrokerException
        {
            // The default result is NO_ERROR, and it is returned unchanged when the session object
            // is null or when no listener is registered.
            int retorno = CErrorConstants.NO_ERROR;
            CBrokerSession brSession = _context.getSession();
            // This is always m_openGateSession, set in newSession, so every broker session of this
            // instance shares one OpenGateSession and its listeners.
            final OpenGateSession session = (OpenGateSession)(brSession.getObject());
            
            if(session!=null)
            {
                OGMessage msg = new OGMessage();
                try 
                { 
                    // The wire layout is the operation name string first, then the message body
                    // decoded with the session role. The name, the request type and the broker
                    // command id then overwrite those header fields.
                    String cmd = _context.getInputBuffer().extractString();
                    msg.fromBuffer(_context.getInputBuffer(), session.getRole());
                    msg.getHeader().setOperationName(cmd);
                    msg.getHeader().setOperationType(OGHeader.TYPE_OP_REQUEST);
                    msg.getHeader().setTransactionId(_context.getCommandId());
                    OGMessage msgToReturn = null;
                    if(m_logger.isDebugEnabled())
                        m_logger.debug("Message received ='"+msg+"'");
                    // A listener registered for this operation name takes priority. The session's
                    // general listener is used only when no per-operation listener exists.
                    OpenGateSessionListener listener = session.getOperationListener(cmd);
                    if(listener==null)
                    {
                        listener = session.getListener();
                    }
                    if(listener!=null)
                    {
                        int errorNotify = NotificationErrorConstants.NO_ERROR;
                        msgToReturn = listener.handleCommand(_context.getCommandId(), session, msg);
                        // A null return means the listener will answer later. NO_AUTOMATIC_RSP
                        // stops the broker from replying now, and only the arrival notification is
                        // sent, on the session picked by getSession.
                        if(msgToReturn==null)
                        {
                            //Notice arrival
                            retorno = CBrokerConstants.NO_AUTOMATIC_RSP;
                            CBrokerSession cBSession = getSession(brSession);
                            sendDestinationArrivedNotification(msg, cBSession, _context.getCommandId(), errorNotify);
                        }
                        else
                        {
                            // A remote port equal to the configured OpenGate port means the
                            // request arrived on the OpenGate connection itself. This is the same
                            // test that getSession uses.
                            if(brSession.getRemotePort() == m_openGateSession.getPort())
                            {
                                //The request came through the OpenGate session; answer on it
                                sendDestinationArrivedNotification(msg, brSession, _context.getCommandId(), errorNotify);
                                // The response is written into the context output buffer. Because
                                // retorno stays NO_ERROR, the broker sends it back on this session
                                // by itself.
                                msgToReturn.toBuffer(_context.getOutputBuffer(), session.getRole());
                                if(m_logger.isDebugEnabled()) m_logger.debug("Sending response ='"+msgToReturn+"'");
                                retorno = CErrorConstants.NO_ERROR;
                            }
                            else
                            {
                                //Getting the session
                                CBrokerSession cBSession = (CBrokerSession)findSession(m_openGateSession.getIpAddress(), m_openGateSession.getPort());
                                
                                // The response goes into a separate buffer because it is sent
                                // explicitly on another session, not through this context's output
                                // buffer.
                                ASBuffer buffer = new ASBuffer();
                                msgToReturn.toBuffer(buffer, session.getRole());
                                //There is no session of this client
                                if(cBSession==null)
                                {
                                    if(m_logger.isDebugEnabled())
                                        m_logger.debug("There is no session to OpenGate. Trying to connect...");
                                    // The requesting session's channel id is copied onto the
                                    // shared session before connecting, so the new connection
                                    // carries it. A failure to connect surfaces as
                                    // OpenGateSessionException, which is handled below.
                                    m_openGateSession.setChannelId(session.getChannelId());
                                    m_openGateSession.connect();
                                    if(m_logger.isDebugEnabled())
                                        m_logger.debug("Connected!");
                                    // After connect, the new session is looked up again by the
                                    // same configured ip and port.
                                    cBSession = (CBrokerSession)findSession(m_openGateSession.getIpAddress(), m_openGateSession.getPort());
                                }
                                sendDestinationArrivedNotification(msg, cBSession, _context.getCommandId(), errorNotify);
                                if(m_logger.isDebugEnabled()) m_logger.debug("Trying to send response from OpenGate IN session...");
                                // The reply keeps the original command id so the peer can match it
                                // to its request. It is sent with NO_ERROR and that code's text.
                                cBSession.sendResponse(_context.getCommandId(), 0L, buffer, CErrorConstants.NO_ERROR, new StringBuffer(CErrorConstants.errorCodeToString(CErrorConstants.NO_ERROR)));
                                if(m_logger.isDebugEnabled()) m_logger.debug("Response sent!");
                                //No response is needed.
                                retorno = CBrokerConstants.NO_AUTOMATIC_RSP;
                            }
                        }
                    }
                    else
                    {
                        // With no listener at all, the command is acknowledged with NO_ERROR and
                        // nothing is written to the output buffer.
                        retorno = CErrorConstants.NO_ERROR;
                    }
                }
                catch(OpenGateRemoteException ogre)
                {
                    try 
                    {
                        if(m_logger.isDebugEnabled())
                        	m_logger.debug("OpenGateRemoteException!....");
                    	// A controlled remote exception from the listener becomes
                    	// ERR_USER_EXCEPTION, with the exception serialized into the output buffer
                    	// using the session role.
                    	retorno = CErrorConstants.ERR_USER_EXCEPTION;
                        ogre.toBuffer(_context.getOutputBuffer(), session.getRole());
                    }
                    catch (ASBufferException e) 
                    {
                        // If serializing the exception fails, the failure is only logged and the
                        // result stays ERR_USER_EXCEPTION.
                        m_logger.error("OpenGateRemoteException.toBuffer():",e);
                    }
                }
                catch (ASBufferException asb) 
                {
                    m_logger.error("Exception error...", asb);
                    // Decode or encode failures reach the broker as CBrokerException with
                    // ERR_SVR_CORRUPT_DATA_BUFFER. String.valueOf turns a null message into the
                    // text "null".
                    throw new CBrokerException(String.valueOf(asb.getMessage()), CErrorConstants.ERR_SVR_CORRUPT_DATA_BUFFER);
                } 
                catch (MComException e) 
                {
                    m_logger.error("Error sending level 3 notification...", e);
                    // Send failures from notifications or out-of-band responses map to
                    // ERR_COMMS_ERROR.
                    throw new CBrokerException(String.valueOf(e.getMessage()), CErrorConstants.ERR_COMMS_ERROR);
                } 
                catch (OpenGateSessionException e) 
                {
                    // The requester is told through this session, as the response cannot go back
                    m_logger.error("Error trying to connect with OpenGate...", e);
                    // A connect failure keeps the error code carried by the
                    // OpenGateSessionException, not a fixed code.
                    throw new CBrokerException(String.valueOf(e.getMessage()), e.getErrorCode());
                } 
            }
            return retorno;
        }

        /**
         * {@inheritDoc}.
         */
        @Override
        public int executeControlCommand(CBrokerServerContext _context) throws CBrokerException
        {
            // Control commands run the ordinary command path, but its result is discarded and 0 is
            // always returned.
            m_logger.warn("NOT YET IMPLEMENTED...");
            executeCommand(_context);
            return 0;
        }
    }
    
    /**
     * This class let allow a reencaminamiento of packets OGMessage in an incoming/outgoing connection with OpenGate.
     */
	class Event implements CBrokerEvent
	{
	    
	    /**
	     * {@inheritDoc}.
	     */
        @Override
        public void executeControlEvent(CBrokerSession _cBrokerSession, long _commandId, ASBuffer _asBuffer) throws CBrokerException
        {
            // The shared session set in newSession is read back, and control events are ignored
            // when it is null.
            OpenGateSession session = (OpenGateSession)(_cBrokerSession.getObject());
            if(session!=null)
            {
                try 
                {
                    OGMessage msg = new OGMessage();
                    // The layout is the same as for commands, but the header is marked
                    // TYPE_CONTROL_EVENT and takes the event's command id.
                    String cmd = _asBuffer.extractString();
                    msg.fromBuffer(_asBuffer, session.getRole());
                    msg.getHeader().setOperationName(cmd);
                    msg.getHeader().setOperationType(OGHeader.TYPE_CONTROL_EVENT);
                    msg.getHeader().setTransactionId(_commandId);
                    if(m_logger.isDebugEnabled())
                        m_logger.debug("Message received='"+msg+"'");
                    // Messages whose transport matches TRANSPORT_FTS go only to the file-transfer
                    // listener, and all others go only to the general listener. No arrival
                    // notification is sent for control events.
                    if(OGConstants.isTransportType(msg.getHeader().getTransport(), OGConstants.TRANSPORT_FTS))
                    {
                        if(session.getFileTransferListener()==null)
                        {
                            m_logger.warn("There is no FileTransferListener...");
                        }
                        else
                        {
                            if(m_logger.isDebugEnabled())
                                m_logger.debug("Calling for FileTransferListener....");
                            session.getFileTransferListener().handleNotifyFileTransfer(msg);
                        }
                    }
                    else
                    {
                        if(session.getListener()!=null)
                        {
                            if(m_logger.isDebugEnabled())
                                m_logger.debug("Calling for OpenGateSessionListener....");
                            session.getListener().handleControlEvent(session, msg);
                        }
                        else
                        {
                            m_logger.warn("There is no OpenGateSessionListener...");
                        }
                    }
                } 
                catch (ASBufferException e) 
                {
                    // Decode errors are logged and the control event is dropped, so no exception
                    // reaches the broker.
                    m_logger.error("Error getting message...", e);
                } 
                
            }
        }

        /**
         * {@inheritDoc}.
         */
        @Override
        public void executeEvent(CBrokerSession _cBrokerSession, long _commandId, ASBuffer _asBuffer) throws CBrokerException
        {
            OpenGateSession session = (OpenGateSession)(_cBrokerSession.getObject());
            if(session!=null)
            {
                try 
                {
                    OGMessage msg = new OGMessage();
                    String cmd = _asBuffer.extractString();
                    msg.fromBuffer(_asBuffer, session.getRole());
                    msg.getHeader().setOperationName(cmd);
                    msg.getHeader().setOperationType(OGHeader.TYPE_OP_EVENT);
                    msg.getHeader().setTransactionId(_commandId);
                    if(m_logger.isDebugEnabled())
                        m_logger.debug("Message received ='"+msg+"'");
                    // The listener is chosen as for commands: the per-operation listener first,
                    // then the general session listener.
                    OpenGateSessionListener listener = session.getOperationListener(cmd);
                    if(listener==null)
                    {
                        listener = session.getListener();
                    }
                    int errorNotify = NotificationErrorConstants.NO_ERROR;
                    if(listener!=null)
                    {
                        listener.handleEvent(session, msg);
                    }
                    else
                    {
                        // With no listener the event is still acknowledged, but the arrival
                        // notification carries ERR_LISTENER instead of NO_ERROR.
                        errorNotify = NotificationErrorConstants.ERR_LISTENER;
                    }
                    // The notification is sent only after handleEvent returns, so it reports that
                    // handling has finished, or that it failed for lack of a listener.
                    sendDestinationArrivedNotification(msg, _cBrokerSession, _commandId, errorNotify);
                } 
                catch (ASBufferException e) 
                {
                    m_logger.error("Error getting message...", e);
                } 
                catch (MComException e) 
                {
                    // A failure to send the notification is only logged, and the event counts as
                    // handled.
                    m_logger.error("Error sending notification...", e);
                } 
                
            }

        }

        @Override
        public void executeNotification(CBrokerSession _cBrokerSession, long _cmdId, ASBuffer _asBuffer) throws CBrokerException
        {
            // Notifications are logged at info level with their command id before any decoding.
            m_logger.info("Notification arrival with commandId='"+_cmdId+"'");
            OpenGateSession session = (OpenGateSession)(_cBrokerSession.getObject());
            if(session!=null)
            {
                try 
                {
                    OGMessage msg = new OGMessage();
                    String cmd = _asBuffer.extractString();
                    msg.fromBuffer(_asBuffer, session.getRole());
                    msg.getHeader().setOperationName(cmd);
                    msg.getHeader().setOperationType(OGHeader.TYPE_OP_NOTIFICATION);
                    msg.getHeader().setTransactionId(_cmdId);
                    // The notification level comes from the header, and the error code is read as
                    // an int from the first data unit of the message body.
                    byte level = msg.getHeader().getNotificationLevel();
                    int errorCode = msg.getDataUnitAt(0).getIntValue();
                    String id = msg.getHeader().getIdentifier();
                    if(m_logger.isDebugEnabled())
                        m_logger.debug("Notification received of commandId='"+_cmdId+"' with level='"+OGHeader.notificationLevelToString(level)+"' and error='"+NotificationErrorConstants.errorCodeToString(errorCode));
                    OpenGateSessionListener listener = session.getListener();

                    if(session.getListener()!=null)
                    {
                        if(m_logger.isDebugEnabled())
                            m_logger.debug("Calling for handleNotification method in OpenGateSessionListener....");
                        // Only the general listener receives notifications; per-operation
                        // listeners are not consulted here.
                        listener.handleNotification(level,_cmdId, session, errorCode, id);
                    }
                    else
                    {
                        m_logger.warn("There is no OpenGateSessionListener...");
                    }
                } 
                catch (ASBufferException e) 
                {
                    // Decode errors, including a message without a first data unit if that is
                    // reported as ASBufferException, are logged and the notification is dropped.
                    m_logger.error("Error getting message...", e);
                }
            }
        }

	}


    /** this variable have the OpenGateSessionConnListener interface implementation 
     * that manage the specific tasks for creating a context/connection with OpenGate */
    OpenGateSessionConnListener m_openGateSessionConnListener = null ;
    
    /** the OpenGate session served by this broker */
    private OpenGateSession m_openGateSession = null;
    
    /**  constructor a user interested in creating a session and using the
     * default maximum number of available threads to  process request from other components listening in the port configured
     * 
     * @param _openGateSession
     */
    public OpenGateSessionCBroker(OpenGateSession _openGateSession)
    {
        // The single-argument form passes 1 as the connection count.
        this(_openGateSession, 1);
    }
    
    /**  constructor a user interested in creating a session and using the
     * maximum number of available threads to  process request from other components listening in the port configured
     * 
     * @param _openGateSession
     * @param _numConnections
     */
    public OpenGateSessionCBroker(OpenGateSession _openGateSession, int _numConnections)
    {
        // Each broker owns a new JReactor, so instances do not share an event loop.
        super(new JReactor());
        m_openGateSession = _openGateSession;
        
        initRequestThreadPool(2, _numConnections);
    }

	/**
	 * {@inheritDoc}.
	 */
    @Override
    public int checkAccess(final MComSession _mcomSession, final String _remoteIp, final int _remotePort, final ASBuffer _buffer)
    {
        int response = CErrorConstants.NO_ERROR;
        try
        {
            // The login buffer is read strictly in order: client id, password, application id, an
            // unnamed string, an int version, and another unnamed string. Each field is extracted
            // even when unused, so the version is read from the right offset.
            String clientId = _buffer.extractString();
            // password, never written to the log
            _buffer.extractString();
            String applicationId = _buffer.extractString();
            
            if(m_logger.isDebugEnabled())
                m_logger.debug("ClientId='"+clientId+"','"+"****"+"','"+"AplicationId='"+applicationId+"'");
            
            _buffer.extractString();
            int version = _buffer.extractInt();
            _buffer.extractString();
            // Only an exact version match is accepted. On a match the application id becomes the
            // shared session's channel id, so the last accepted login sets it.
            if(version==m_openGateSession.getVersion()) 
            {
                m_openGateSession.setChannelId(applicationId);
                response = CErrorConstants.NO_ERROR;
            }
            else 
            {
                response = CErrorConstants.ERR_BAD_VERSION;
            }
        }
        catch (ASBufferException ex)
        {
            m_logger.error("Sending data not correct to validation", ex);
            // A short or malformed login buffer rejects the connection with
            // ERR_SVR_CORRUPT_DATA_BUFFER.
            response = CErrorConstants.ERR_SVR_CORRUPT_DATA_BUFFER;
        }
        
        return response;
    }
    
    /**
     * {@inheritDoc}.
     */
    @Override
    public synchronized MComSession newSession(final long _sessionId)
    {
        // This method is synchronized. Each new broker session receives fresh CmdServer and Event
        // instances, while all of them share the same OpenGateSession object.
        CBrokerSession session = (CBrokerSession) super.newSession(_sessionId);
        session.setPackage("es.qualefen.m2mind.tcp.client.tcp");
        session.setPackageEvt("es.qualefen.m2mind.tcp.client.tcp");
        session.setProxyCmdServer(new CmdServer());
        session.setProxyCmdEvent(new Event());
        // The handlers cast this object back to OpenGateSession. Without it, they ignore every
        // command, event and notification on that session.
        session.setObject(m_openGateSession);
        return session;
    }

    /**
     * Sends the "message arrived at target" notification when the message requests it
     * and the session allows automatic notifications.
     */
    protected void sendDestinationArrivedNotification(OGMessage _message, CBrokerSession _brokerSession, long _commandId, int _error) throws ASBufferException, MComException
    {
        OGHeader header = _message.getHeader();
        String identifier = header.getIdentifier();
        byte notificationLevel = header.getNotificationLevel();
        
        // Bit value 4 of the notification level requests an arrival notice. For example, level 5
        // (4|1) requests it and level 3 does not. The session must also allow automatic notices.
        boolean isNotificationRequested = (notificationLevel & 4) != 0;
        boolean isNotificationAllowed = m_openGateSession.isAutoMessageArrivedNotification();
        boolean isResponseNotificationAllowed = isNotificationRequested && isNotificationAllowed;

        if (isResponseNotificationAllowed)
        {
            int port = m_openGateSession.getPort();
            // This finds the first open session whose table key ends with the configured OpenGate
            // port.
            CBrokerSession session = findOutgoingSession(getSessionList(), port);
            // The role used to encode the notification comes from the session the message arrived
            // on.
            OpenGateSession openGateSession = (OpenGateSession)_brokerSession.getObject();

            if (session == null) 
            {
                m_openGateSession.setChannelId(m_openGateSession.getChannelId());
                try 
                {
                    // With no session to OpenGate, a connection is made first and the notice is
                    // sent on it. A connect failure is only logged, and the notice is dropped.
                    m_openGateSession.connect();
                    session = (CBrokerSession)findSession(m_openGateSession.getIpAddress(), m_openGateSession.getPort());
                    session.sendNotification(_commandId, identifier, OGHeader.NOTIFICATION_DESTINATION_ARRIVAL,_error, openGateSession.getRole());
                }
                catch (OpenGateSessionException _e) 
                {
                    m_logger.error("Error trying to connect with OpenGate...", _e);
                }
            }
            else 
            {
                // Equal SIDs mean the message arrived on the OpenGate session itself, so the
                // notice goes back on it. Otherwise it goes through the found OpenGate session.
                if(_brokerSession.getSID() == session.getSID()) 
                {
                    if(m_logger.isDebugEnabled()) 
                        m_logger.debug("Sending notification WITHOUT retroconnection!");
                    _brokerSession.sendNotification(_commandId, identifier, OGHeader.NOTIFICATION_DESTINATION_ARRIVAL,_error, openGateSession.getRole());
                }
                else 
                {
                    if(m_logger.isDebugEnabled()) 
                        m_logger.debug("Sending notification WITH retroconnection!");
                    session.sendNotification(_commandId, identifier, OGHeader.NOTIFICATION_DESTINATION_ARRIVAL, _error, openGateSession.getRole());
                }
            }
        }
    }
    
    /**
     * This method allows to get the outgoing session given the port number of the remote service.
     * 
     * @param _sessionList list of outgoing sessions
     * @param _port remote port
     * @return CBrokerSession. Null if it doesn't exist any active session with this port.
     */
    private CBrokerSession findOutgoingSession(Hashtable<String, MComSession> _sessionList, int _port)
    {
        Enumeration<String> enumeration = null;
        CBrokerSession retorno = null;

        boolean encontrado = false;
        enumeration = _sessionList.keys();
        String iPuerto = ":" + _port;

        while(!encontrado && enumeration.hasMoreElements()) 
        {
            String ip = enumeration.nextElement();
            if(ip.endsWith(iPuerto)) 
            {
                retorno = (CBrokerSession)_sessionList.get(ip);
                encontrado = true;
            }
        }

        // This is null when no key ends with the port suffix, including when the table is empty.
        return retorno;
    }
    
    @Override
    protected void sessionEstablished(MComSession _mcomSession, ASBuffer _asBuffer, boolean _ingoingSSl)
    {
        CBrokerSession brokerSession = (CBrokerSession)_mcomSession;
        // Responses that arrive outside a pending request are routed to a CmdRequest built on the
        // shared session's general listener.
        brokerSession.setOutOfSesssionReponses(m_openGateSession.new CmdRequest("",m_openGateSession.getListener()));
        // The third argument tells an outgoing session; a peer's login on the server port is incoming.
        if (!_ingoingSSl && m_openGateSessionConnListener != null)
            m_openGateSessionConnListener.newConnection(m_openGateSession);
    }

    
    /**
     * This method return the session to send the response.
     * @param _brokerSession
     * @return
     */
    private CBrokerSession getSession(CBrokerSession _brokerSession)
    {
        // A session whose remote port is the OpenGate port is used directly for the reply.
        if(_brokerSession.getRemotePort() == m_openGateSession.getPort())
        {
            return _brokerSession;
        }
        else
        {
            // Otherwise the OpenGate session is looked up by configured ip and port. This can
            // yield null when no such connection is open.
            return (CBrokerSession)findSession(m_openGateSession.getIpAddress(), m_openGateSession.getPort());
        }
    }

}

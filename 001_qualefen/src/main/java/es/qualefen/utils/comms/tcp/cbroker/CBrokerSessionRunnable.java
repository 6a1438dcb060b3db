/*
 * Decodes one received broker frame and routes it by its leading command-type byte. Requests go to
 * the session's execRequestCommand, and an error result is answered at once. Events and
 * notifications go to a CBrokerEvent: either the session's proxy, or a new instance built from a
 * class name carried in the frame. Responses and exceptions are matched against the session's
 * PendingInfoManager and handed to the waiting command or to the session's out-of-session handler;
 * if neither takes them, they may trigger a notify-if-error message. Each branch reads the buffer
 * in a fixed field order, and the session's last-activity time is updated however the run ends.
 */
package es.qualefen.utils.comms.tcp.cbroker;

import es.qualefen.opengate.common.OGConstants;
import es.qualefen.opengate.common.ogmessage.OGHeader;
import es.qualefen.opengate.logging.OGLogger;
import es.qualefen.utils.asbuffer.ASBuffer;
import es.qualefen.utils.asbuffer.ASBufferException;
import es.qualefen.utils.comms.tcp.mcom.MComException;
import es.qualefen.utils.errors.CErrorConstants;

/**
 * Holds one session and one received buffer; run consumes the buffer as it reads, so each instance
 * serves a single frame.
 */
public class CBrokerSessionRunnable implements Runnable {

	private CBrokerSession m_cbrokerSession = null;
	private ASBuffer m_buffer = null;
	private final static OGLogger m_logger = OGLogger.getLogger(CBrokerSessionRunnable.class);
	
	public CBrokerSessionRunnable(CBrokerSession _brokerSession,ASBuffer _buffer) {
		m_cbrokerSession = _brokerSession;
		m_buffer = _buffer;
	}
	
	public void run() {
		
		if (m_logger.isDebugEnabled()) m_logger.debug("ASBufferRecived-> "+m_buffer);
		try {
		
			// The first byte selects the branch, and every later read is positional, so the read
			// order in each branch must follow the frame layout.
			byte commandType = m_buffer.extractByte();
			if (m_logger.isDebugEnabled()) m_logger.debug("Type of command='"+OGHeader.typeOpToString(commandType)+"'");
			
			switch(commandType) {
		    
				case CBrokerConstants.CMD_CONTROL_REQUEST:
				// Control requests and plain requests share this branch; only the reply type
				// chosen below differs.
				case CBrokerConstants.CMD_REQUEST:	    		try {
																		long cmdId = m_buffer.extractUInt();		
																		ASBuffer outBuffer = new ASBuffer();
																		StringBuffer errCodeStr = new StringBuffer();
																		// execRequestCommand fills outBuffer and errCodeStr
																		// and returns the error code; when it returns
																		// NO_ERROR, this branch sends nothing.
																		int errCode = m_cbrokerSession.execRequestCommand(cmdId,m_buffer,outBuffer,errCodeStr,commandType); 
																		// 100: la respuesta se envia despues, de forma asincrona
																		if (errCode!=CErrorConstants.NO_ERROR) {
																			// On error the reply type follows the request type:
																			// a control request gets CMD_CONTROL_RESPONSE, a
																			// plain request gets CMD_RESPONSE_ERROR, and both
																			// pass -1L as the third argument.
																			switch(commandType) {
																			case CBrokerConstants.CMD_CONTROL_REQUEST:	m_logger.info("Trying to send response from CMD_CONTROL_REQUEST!!!!");
																				m_cbrokerSession.sendResponse((byte) CBrokerConstants.CMD_CONTROL_RESPONSE,cmdId,-1L,outBuffer,errCode,errCodeStr);
																					break;										
																			case CBrokerConstants.CMD_REQUEST:	m_cbrokerSession.sendResponse((byte) CBrokerConstants.CMD_RESPONSE_ERROR,cmdId,-1L,outBuffer,errCode,errCodeStr);
																					break;
																			}
																		}
																	} catch(MComException _ex) {
																	    // Only MComException is caught here; an
																	    // ASBufferException from reading cmdId goes to the
																	    // outer catch.
																	    m_logger.error("Error sending response",_ex);
																	}
																	break;
																		
				case CBrokerConstants.CMD_CONTROL_EVENT:		
				case CBrokerConstants.CMD_EVENT:
				// Events, control events and notifications share this branch; after the id, a
				// class name follows only when the session has no proxy event.
				case CBrokerConstants.CMD_NOTIFICATION:			try {
																long cmdId = m_buffer.extractUInt();	
																String nombreClase = "";		
																if (m_cbrokerSession.getProxyCmdEvent()==null) {
																	nombreClase = m_buffer.extractString();
																}
														
																CBrokerEvent event = null;																
																
																String classPackageAux = m_cbrokerSession.getPackageEvt();
																// The event package falls back to the session's
																// general package when null or empty; for example,
																// package a.b and name Foo give the class a.b.Foo.
																if (classPackageAux==null || classPackageAux.length()==0) classPackageAux = m_cbrokerSession.getPackage();
																if (m_logger.isDebugEnabled()) m_logger.debug("Launching event='"+classPackageAux+"."+nombreClase+"'");
																if (m_logger.isDebugEnabled()) m_logger.debug("ASBuffer: "+m_buffer);
																
																if (m_cbrokerSession.getProxyCmdEvent()==null) {
																	// The class is instantiated through the broker's
																	// cache; a missing class or failed instantiation
																	// lands in the catch blocks below, which log it and
																	// drop the frame.
																	event = (CBrokerEvent) m_cbrokerSession.getCbroker().m_cache.getNewInstance(classPackageAux+"."+nombreClase);
																} else {
																	event = m_cbrokerSession.getProxyCmdEvent();
																}
															
																// The buffer is passed on positioned after the id
																// and any class name, so each handler reads its own
																// payload.
																if (commandType==CBrokerConstants.CMD_EVENT) {
																	event.executeEvent(m_cbrokerSession, cmdId, m_buffer);
																} else if (commandType==CBrokerConstants.CMD_CONTROL_EVENT) {
																	event.executeControlEvent(m_cbrokerSession, cmdId, m_buffer);
																} else {
																	event.executeNotification(m_cbrokerSession, cmdId, m_buffer);
																}
																
															} catch(ClassNotFoundException e) {
																m_logger.error("Event not implemented",e);
															}  catch(IllegalAccessException e) {
																m_logger.error("Event not implemented",e);
															}  catch(InstantiationException e) {
																m_logger.error("Event not implemented",e);
															} catch(CBrokerException _ex) {
																m_logger.error("CbrokerException executing commandType "+commandType+"!",_ex);
															}
															break;											
				case CBrokerConstants.CMD_CONTROL_RESPONSE:
				case CBrokerConstants.CMD_RESPONSE:
				case CBrokerConstants.CMD_EXCEPTION:	    
				// Responses, control responses, exceptions and response errors share this branch;
				// each starts with id, nSec, error code and error text, in that order.
				case CBrokerConstants.CMD_RESPONSE_ERROR:										try {
																
																	long cmdId = m_buffer.extractUInt();
																	long nSec = m_buffer.extractUInt();
																	int errCode = m_buffer.extractInt();
																	String errCodeStr = m_buffer.extractString();
																	
																	if (m_logger.isDebugEnabled()) {
																	    String str;
																	    // Plain responses and response errors translate the
																	    // code with errorCodeToString; the other types print
																	    // the received error text instead.
																	    if(commandType==CBrokerConstants.CMD_RESPONSE || commandType==CBrokerConstants.CMD_RESPONSE_ERROR)
																		    str = "Response received='"+cmdId+"'"+". Error Code='"+errCode+"'"+", "+CErrorConstants.errorCodeToString(errCode);
                                                                        else if (commandType==CBrokerConstants.CMD_CONTROL_RESPONSE) 
                                                                            str = "Control Response received='"+cmdId+"'" + ". Error Code='"+errCode+"'"+ ","+errCodeStr;
                                                                        else
                                                                            str = "Exception received='"+cmdId+"'"+ ". Error Code='"+errCode+"'" + ","+errCodeStr;
																	    m_logger.debug(str);
																	}

																	// With the default manager, this removes the
																	// matching entry and cancels its timer, so its
																	// timeout no longer reports. CMD_RESPONSE,
																	// CMD_EXCEPTION and CMD_RESPONSE_ERROR match a
																	// CMD_REQUEST entry, and CMD_CONTROL_RESPONSE
																	// matches a CMD_CONTROL_REQUEST entry.
																	PendingInfo pendingInfo = m_cbrokerSession.getPendingInfoManager().cancelRequest(cmdId,commandType,m_cbrokerSession);
																	if (pendingInfo!=null) {
																		if (m_logger.isDebugEnabled()) m_logger.debug("PendingInfo != null!");
																		try {
																		    // Every type except a control response goes to
																		    // executeResponse along with its type; any failure
																		    // in the command is only logged.
																		    if (commandType!=CBrokerConstants.CMD_CONTROL_RESPONSE) 
																			    pendingInfo.getCBrokerCommand().executeResponse(commandType,cmdId,nSec,errCode,errCodeStr,m_cbrokerSession,pendingInfo.getCommandName(), m_buffer);
																		    else
																		        pendingInfo.getCBrokerCommand().executeControlResponse(cmdId,nSec,errCode,errCodeStr,m_cbrokerSession,pendingInfo.getCommandName(), m_buffer);
																		} catch(Exception _ex) {
																			m_logger.error("Error sending response!",_ex);
																		}
																	} else {
																		// Without a pending entry, the session's
																		// out-of-session handler gets the response with an
																		// empty command name.
																		if (m_cbrokerSession.getOutOfSesssionReponses()!=null) {
																			if (m_logger.isDebugEnabled()) m_logger.debug("OutOfSessionResponse != null!");
																			if (commandType!=CBrokerConstants.CMD_CONTROL_RESPONSE)
			                                                                    m_cbrokerSession.getOutOfSesssionReponses().executeResponse(commandType,cmdId,nSec,errCode,errCodeStr,m_cbrokerSession,"", m_buffer);
			                                                                else
			                                                                    m_cbrokerSession.getOutOfSesssionReponses().executeControlResponse(cmdId,nSec,errCode,errCodeStr,m_cbrokerSession,"", m_buffer);
																		} else {
																			if (m_logger.isDebugEnabled()) m_logger.debug("Response with id='"+cmdId+"',not found");
																			// Check if it is a CMD_RESPONSE or CMD_CONTROL_RESULT with notification if error option
																			int role = m_cbrokerSession.getCbroker().getRole();
																			if (m_logger.isDebugEnabled()) m_logger.debug("Role =' "+role+"', ");
																			// With no handler, the rest of the frame is read
																			// with data types off: one string is skipped, and
																			// the next byte holds the notification level.
																			m_buffer.setWithDataTypes(false);
																			m_buffer.extractString();
																			byte notificationLevel = m_buffer.extractByte();
																			// Only bit 0x80 survives the mask: a level byte 0x81
																			// sign-extends, keeps 0x80 and sets the flag, while
																			// 0x05 masks to zero and leaves it clear.
																			boolean notificationIfError = ((byte)(notificationLevel&~127)) != 0;
																			if (m_logger.isDebugEnabled()) m_logger.debug("Response with notificationIfError: "+notificationIfError);
																			if (notificationIfError) {
																				if (m_logger.isDebugEnabled()) m_logger.debug("Notification if error enabled. Trying to send notification...");
																				// orignar una notification
																				int remotePort;
																				// By default the notification goes back on this same
																				// session.
																				CBrokerSession session = m_cbrokerSession;
                                                                                // With retro-connection on, the notification goes
                                                                                // instead to the session at the same remote IP on a
                                                                                // fixed port chosen by the local role: 22000 for a
                                                                                // client role, 22050 otherwise.
                                                                                if (m_cbrokerSession.getCbroker().isRetroConnectionEnabled()) {
                                                                            	    if (m_logger.isDebugEnabled()) m_logger.debug("retro-conection enabled");
                                                                                    // the remote port of the retro-connection depends on the local role
                                                                                    if (role==OGConstants.ROLE_CLIENT) remotePort = 22000;
                                                                                    else remotePort = 22050;
                                                                                    session = (CBrokerSession) m_cbrokerSession.getCbroker().findSession(m_cbrokerSession.getRemoteIp(), remotePort);
                                                                                } 
                                                                                // The notification carries the unmatched id, this
                                                                                // session's user name, the notify-if-error type,
                                                                                // ERR_RESPONSE and the local role.
                                                                                session.sendNotification(cmdId, m_cbrokerSession.getUserName(), OGHeader.NOTIFICATION_IF_ERROR, CErrorConstants.ERR_RESPONSE, role);																				
																			}															
																		}
																	}
																} catch(Exception _ex) {
																    // Any failure in this branch, buffer reads included,
																    // is logged here rather than by the outer catch.
																    m_logger.error("exec",_ex);
																}
																break;
				// An unknown type is logged and the rest of the buffer is left unread.
				default:					m_logger.error("Command type dosen't exist='"+commandType+"'");
											break;
			}
		} catch(ASBufferException _ex) {
		    m_logger.error("exec",_ex);
		} finally {
		    // Runs on every path, so even a malformed or unknown frame counts as session activity.
		    m_cbrokerSession.setLastActivityTime(System.currentTimeMillis());
		}
	}
	
}

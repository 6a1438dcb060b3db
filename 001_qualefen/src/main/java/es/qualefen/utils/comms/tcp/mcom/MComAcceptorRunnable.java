package es.qualefen.utils.comms.tcp.mcom;

import es.qualefen.opengate.logging.OGLogger;
import es.qualefen.utils.asbuffer.ASBuffer;
import es.qualefen.utils.asbuffer.ASBufferException;
import es.qualefen.utils.errors.CErrorConstants;

import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.util.GregorianCalendar;

/**
 * Handles one accepted connection. It reads the first message, then either re-attaches the socket
 * to an existing session or creates a new one. Every refusal path closes the socket and returns.
 */
public class MComAcceptorRunnable implements Runnable
{
    private MComAcceptor m_acceptor= null;
    private Socket m_socket= null;
    private static final OGLogger m_logger=OGLogger.getLogger(MComAcceptorRunnable.class);
    
    public MComAcceptorRunnable(MComAcceptor acceptor, Socket sock)
    {
        m_acceptor= acceptor;
        m_socket= sock;
    }
    
    // Writes a NACK on the new connection, in the form MComSession.sendNackNewSession writes it.
    private void sendNack(int code) throws IOException, ASBufferException
    {
        ASBuffer nack= new ASBuffer();
        nack.appendByte((byte) MComConstants.CMD_NACK_NEW_SESSION);
        nack.appendInt(code);
        nack.writeMessage(m_socket.getOutputStream());
    }

    public void run()
    {
        Thread.currentThread().setName("OPENGATE");
        try
        {
            String remoteIp = m_socket.getInetAddress().getHostAddress();
            int remotePort= m_socket.getPort();
            if(m_logger.isDebugEnabled()) m_logger.debug("New conecction='"+remoteIp+":"+remotePort+"'");
            //Leer el SID y el mensaje
            m_socket.setSoTimeout(m_acceptor.getConnTimeout());
            // The timeout is set before any read, so a silent peer gives up after
            // getConnTimeout(). The resulting SocketTimeoutException is an IOException and takes
            // the first catch below.
            InputStream in= m_socket.getInputStream();
            //Extraer los parmetros del buffer y verificar que tienen validez
            //Si hay error en los parmetros enviar un NACK y terminar la conexin
            //Si era un nuevo SID, crear y enviar el Ack
            ASBuffer aMessage= null;
            // The first message is read with MAX_NEWCONNECTION_MSG_SIZE as its limit. All three
            // failure branches behave the same: log, close and return without a reply, because
            // nothing has been identified yet.
            try {
                //El mensajeLog llegara en un buffer
                aMessage= ASBuffer.readMessage(in,MComConstants.MAX_NEWCONNECTION_MSG_SIZE);
            } 
            catch (IOException ioe) {
                m_logger.error("IOException reading message!",ioe);
                m_socket.setSoLinger(true, 0); //enviar RESET al otro lado para no prolongar el estado TIME_WAIT
                if(m_logger.isDebugEnabled()) m_logger.debug("Closing socket...");
                m_socket.close();
                if(m_logger.isDebugEnabled()) m_logger.debug("Socket closed!");
                return;
            } 
            catch (ASBufferException asbe) {
                m_logger.error("ASBufferException reading message!",asbe);
                m_socket.setSoLinger(true, 0); //enviar RESET al otro lado para no prolongar el estado TIME_WAIT
                if(m_logger.isDebugEnabled()) m_logger.debug("Closing socket...");
                m_socket.close();
                if(m_logger.isDebugEnabled()) m_logger.debug("Socket closed!");
                return;
            }
            catch (Exception e) {
                m_logger.error("Exception reading message!",e);
                m_socket.setSoLinger(true, 0); //enviar RESET al otro lado para no prolongar el estado TIME_WAIT
                if(m_logger.isDebugEnabled()) m_logger.debug("Closing socket...");
                m_socket.close();
                if(m_logger.isDebugEnabled()) m_logger.debug("Socket closed!");
                return;
            }
            // Header order is code byte, unsigned magic, then signed SID. It must match the
            // sender. The SID is read signed, so -1 survives the widening to long and can be
            // compared with -1 below.
            int messageCode= aMessage.extractByte();
            long magicNumber= aMessage.extractUInt();
            long sid= aMessage.extractInt();
            // Only CMD_NEW_SESSION is accepted as the first message. Any other code closes the
            // socket without a reply.
            switch(messageCode)
            {
                //Peticion de session nueva
                case MComConstants.CMD_NEW_SESSION: 
                    if(m_logger.isDebugEnabled()) m_logger.debug("Received login session with SID='"+sid+"'");
                    // This nested buffer has extractBuffer() called on it twice further down. The
                    // first call goes to checkAccess and the second to sessionEstablished or
                    // sessionReestablished, so the two calls must stay in that order.
                    ASBuffer accessWipBuffer= aMessage.extractBuffer();
                    if(m_logger.isDebugEnabled()) m_logger.debug("Data received: '"+accessWipBuffer+"'");
                    //Comprobar el magic number
                    if (magicNumber != MComConstants.MAGIC_NUMBER) 
                    {
                        m_logger.error("Wrong Magic Number. Refuse connection");
                        try 
                        {
                            m_socket.close(); //OJO: Los errores en el flujo de entrada se deberan gestionar mediante el uso de un socket de tipo MAR
                        } 
                        catch (IOException ioe) 
                        {
                            m_logger.error("IOException closing socket!", ioe);
                            return;
                        }
                        return;
                    }
                    //Si con el SID buscar la session
                    MComSession session= null;
                    // A SID of -1 means the peer asks for no particular session, so the lookup is
                    // skipped and a new session is created.
                    if(sid!=-1) session= m_acceptor.findSession(sid);
                    // Si no existe session con ese SID, significa que habr que continuar
                    // si existe, en m_estado= STATUS_UP => Estamos intentando hacer dos veces el LOGIN
                    if (session!=null) 
                    {
                        // A session that is already UP is refused with NACK 104 on the new
                        // connection. The existing session and its socket are left as they are.
                        if (session.getStatus() == MComConstants.STATUS_UP) 
                        {
                            m_logger.error("Trying to connect to activate session with SID='"+sid+"'. Refuse connection");
                            try 
                            {
                                sendNack(CErrorConstants.ERR_ALREADYCONNECTED);
                            } 
                            catch (IOException ioe) 
                            {
                                m_logger.error("IOException sending NACK!", ioe);
                                return;
                            }
                            finally
                            {
                                m_socket.close(); //OJO: Los errores en el flujo de entrada se deberan gestionar mediante el uso de un socket de tipo MAR
                            }
                            return;
                        } //end if (status==STATUS_UP)
                        //Si ya existia una session para este SID, la reutilizo y aviso al usuario
                        //Encontrado SID. Chequear el acceso de host y usuario
                        int sessionStatus= m_acceptor.checkAccess(session,remoteIp,remotePort,accessWipBuffer.extractBuffer());
                        // checkAccess returns 100 for access granted. Any other value is sent back
                        // unchanged as the NACK code.
                        if(sessionStatus != CErrorConstants.NO_ERROR)
                        {
                            m_logger.error("Access denied to origin connection='"+remoteIp+":"+remotePort+" "
                                            +"and SID=' "+ sid+"'");
                            try 
                            {
                                sendNack(sessionStatus);
                            } 
                            catch (IOException ioe) 
                            {
                                m_logger.error("IOException sending NACK!", ioe);
                                return;
                            }
                            finally
                            {
                                m_socket.close(); //OJO: Los errores en el flujo de entrada se deberan gestionar mediante el uso de un socket de tipo MAR
                            }
                            return;
                        } //end if accesscode != 100
                        // En este punto sessionStatus == 100, por lo que no necesitamos actualizarlo. 
                        // Hasta que no se termine el proceso de conexion, la session permanecera en status CREATED para que este 
                        // lado no pueda enviar ningun mensajeLog
                        session.setStatus(MComConstants.STATUS_CREATED);
                        // The socket is attached and registered with the reactor before the ACK is
                        // sent. That way the peer's reply is already dispatched to the session.
                        session.setSocket(m_socket);
                        // Registrar el socket en el RActor, usando el objeto session como IEventHandler
                        m_acceptor.getReactor().registerHandler(session, m_socket);
                        session.sendAckNewSession();
                        // With sincro the session stays CREATED after sendSincronize here. Only
                        // the path without sincro moves it to UP at this point.
                        if(m_acceptor.getWithSincro()) 
                        {
                            session.sendSincronize();
                            if(m_logger.isDebugEnabled()) m_logger.debug("Resynchronized session SID='"+sid+"'");
                        }
                        else
                        {
                            session.setStatus(MComConstants.STATUS_UP);
                        }
                        m_acceptor.sessionReestablished(sid,remoteIp,remotePort, accessWipBuffer.extractBuffer());
                        return;
                    } //end if (session != null)
                    else 
                    {
                        //Generar un nuevo SID
                        sid= m_acceptor.getNewSID(sid);
                        //Ajustar cual es la clase concreta a crear
                        MComSession newSession= m_acceptor.newSession(sid);
                        //Si la clase concreta no existe cerrar la conexion
                        if (newSession == null) 
                        {
                            m_logger.error("Refuse session with remoteip='" + remoteIp + "' port='" + remotePort + "'");
                            try 
                            {
                                m_socket.close();
                            } 
                            catch (IOException ioe) 
                            {
                                m_logger.error("IOException closing socket!", ioe);
                            }
                            m_acceptor.freeSID(sid); //Liberar el SID
                            return;
                        } //end if newSession==null
                        else 
                        {
                            //Poner la hora a la sesion y crear la sesion
                            newSession.setUpTime(new GregorianCalendar());
                            newSession.setSocket(m_socket);
                            // No SID was available, so the peer gets NACK 105 and there is no SID
                            // to free.
                            if(sid==-1) 
                            {
                                m_logger.error("Refuse connection with remoteip='"+remoteIp+":"+remotePort+"'" +
                                                ".Impossible get a SID");
                                try 
                                {
                                    newSession.sendNackNewSession(CErrorConstants.ERR_CONN_REFUSED);
                                    m_socket.close();
                                } 
                                catch (IOException ioe) 
                                {
                                    m_logger.error("IOException closing socket!", ioe);
                                    return;
                                }
                                return;
                            } // end if no hay SID
                            //Hacer los Acceptor.checks
                            int sessionStatus= m_acceptor.checkAccess(newSession,remoteIp,remotePort,accessWipBuffer.extractBuffer());
                            // On denial the peer gets the checkAccess code as its NACK, and the
                            // SID obtained above is freed.
                            if(sessionStatus != CErrorConstants.NO_ERROR) 
                            {
                                m_logger.error("Access denied to origin connection='"+remoteIp+":"+remotePort+" "
                                                +"and SID=' "+sid+"'");
                                try 
                                {
                                    newSession.sendNackNewSession(sessionStatus);
                                    m_socket.close();
                                } 
                                catch (IOException ioe) 
                                {
                                    m_logger.error("IOException closing socket!", ioe);
                                    return;
                                }
                                finally
                                {
                                    // also when the NACK fails; run's outer catch then closes the socket
                                    m_acceptor.freeSID(sid);
                                }
                                return;
                            } //end if sessionStatus != 100
                            //Todo ha ido bien. Registrando el handler
                            m_acceptor.getReactor().registerHandler(newSession, m_socket);
                            String sidKey= String.valueOf(newSession.getSID());
                            String ipKey= (newSession.getRemoteIp() + ":" + newSession.getRemotePort());
                            m_acceptor.getSessionList().put(sidKey,newSession); 
                            m_acceptor.getSessionList().put(ipKey,newSession); //se aade con indice de SID y de IP
                            //Se llama al manejador
                            try
                            {
                                // sessionEstablished runs before the status goes UP and before the
                                // ACK. If it throws, the peer gets NACK 105 and the registration
                                // and both list entries are undone.
                                m_acceptor.sessionEstablished(newSession,accessWipBuffer.extractBuffer(),false);
                                newSession.setStatus(MComConstants.STATUS_UP);
                                newSession.sendAckNewSession();
                            }
                            catch(Exception e)
                            {
                                m_logger.error("sessionEstablished", e);
                                // The session is undone even when the peer cannot be told
                                try
                                {
                                    newSession.sendNackNewSession(CErrorConstants.ERR_CONN_REFUSED);
                                }
                                catch (MComException nackError)
                                {
                                    m_logger.error("Error sending NACK!", nackError);
                                }
                                m_socket.close();
                                m_acceptor.getSessionList().remove(sidKey);
                                m_acceptor.getSessionList().remove(ipKey);
                                m_acceptor.getReactor().removeHandler(newSession, m_socket);
                                m_acceptor.freeSID(sid);
                            }
                        } // end else newSession == null
                        return;   
                    } // end else session(SID)==null
                //default
                default: 
                    m_logger.error("Wrong messageCode='"+messageCode+"'.Refuse connection");
                    //llamar al manejador para que termine la conexion
                    //Si estamos en esta case es que el remoteEndPoint no se ha podido identificar al remoter
                    //EndPoint por lo que apenas podemos hacer nada
                    try {	m_socket.close();	} 
                    catch (IOException ioe) 
                    {
                        m_logger.error("IOException closing socket!", ioe);
                        return;
                    }
                    return;
            } // end switch opCode
        } // end try
        catch(IOException ioe) 
        {
            m_logger.error("IOException!", ioe);
            try 
            {
                m_socket.close(); //OJO: Los errores en el flujo de entrada se deberan gestionar mediante el uso de un socket de tipo MAR
            } 
            catch (IOException ioe2) 
            {
                m_logger.error("IOException closing socket!", ioe2);
                return;
            }
            return;
        }
        catch (ASBufferException asbe)
        {
            m_logger.error("ASBufferException!", asbe);
            try 
            {
                m_socket.close(); //OJO: Los errores en el flujo de entrada se deberan gestionar mediante el uso de un socket de tipo MAR
            } 
            catch (IOException ioe2) 
            {
                m_logger.error("IOException closing socket!", ioe2);
                return;
            }
            return;
        }
        catch (MComException me) 
        {
            m_logger.error("MComException!", me);
            try 
            {
                m_socket.close(); //OJO: Los errores en el flujo de entrada se deberan gestionar mediante el uso de un socket de tipo MAR
            } 
            catch (IOException ioe2) 
            {
                m_logger.error("IOException closing socket!", ioe2);
                return;
            }
            return;
        }
    }//end run()
}//end MComAcceptorRunnable

/*
 * Reads messages from one connected socket on its own thread. A message starts when its first byte
 * arrives. That byte and the socket stream are wrapped in a JRInputStream and handed to
 * handleInput, which reads the rest from the shared stream before the loop waits for the next
 * first byte. End of stream or a read error ends the loop and calls handleDown unless the thread
 * was interrupted, which is how removal through JReactor suppresses that call.
 */
package es.qualefen.utils.comms.tcp.jreactor;

import es.qualefen.opengate.logging.OGLogger;

import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;

public class SocketDaemon implements Daemon 
{
	private JReactor reactor;
	private EventHandler handler;
	private Socket socket;
	private InputStream stream;
	
	private static final OGLogger m_logger = OGLogger.getLogger(SocketDaemon.class);
	
	private boolean shouldRun = true;
	
	public SocketDaemon(JReactor reac, EventHandler h, Socket s)
	{
		reactor = reac;
		handler = h;
		socket = s;
		
		try
		{
			// If getInputStream fails, stream stays null and the first read in run throws. That
			// ends the loop through the generic exception branch.
			stream = s.getInputStream();
		}
		catch(IOException e)
		{
			m_logger.warn("Catching exception", e);
		}
	}
	
	public void close()
	{
		shouldRun = false;
		// a read without timeout does not see the flag; closing the socket ends it
		try {
			if (socket != null)
				socket.close();
		} catch (Exception e) {
			m_logger.warn("close", e);
		}
	}
	
	protected void finalize() throws Throwable
	{
		close();
		super.finalize();
	}
	
	public EventHandler getEventHandler()
	{
		return handler;
	}
	
	public Object getSocket()
	{
		return socket;
	}
	
	public void run()
	{
		int primero, timeout = -1;
    	if (reactor == null || socket == null)
    	{
    		m_logger.error("Stop Socket Daemon");
    		if (m_logger.isDebugEnabled())
    			m_logger.debug("Reactor or Socket='NULL'");
    	}
    	else
    	{
	        // shouldRun is checked only between messages; close ends a blocked read by closing the
	        // socket.
	        while(shouldRun)
	        {
	            primero = 0;
				try
	            {
					// Wait for the first byte without timeout, then restore the configured one
					timeout = socket.getSoTimeout();
					socket.setSoTimeout(0);
					primero = stream.read();
					// Restoring the timeout before handleInput means the handler's reads of the
					// rest of the message time out as configured. With SO_TIMEOUT 5000, only the
					// wait for the first byte is unbounded.
					socket.setSoTimeout(timeout);
					
	                if(primero != -1)
	                {
	                    try
	                    {
	                    	if (m_logger.isDebugEnabled())
	                    		m_logger.debug("Try to call to handleInput...");
	                    	// Handler exceptions are logged and do not end the loop, so one bad
	                    	// message does not drop the connection.
	                    	handler.handleInput(new JRInputStream((byte)primero, stream));
	                    }
	                    catch (Exception e)
	                    {
	                    	m_logger.warn("run", e);
	                    }
	                }
	                else {
	                	// Thread.interrupted also clears the flag. The flag is set when JReactor
	                	// removes this daemon, and then no handleDown is reported.
	                	if (!Thread.interrupted())
	                	{
							if (m_logger.isDebugEnabled())
								m_logger.debug("First byte is -1. Thread is not interrupted. Calling to handleDown()...");
	                		try {
		                		handler.handleDown(socket);
							} 
	                		catch (Exception e) {
								m_logger.warn("run", e);
							}
						}
	                	break;
	                }
	            }
				catch (IOException ex) {
               		if (!Thread.interrupted())
					{
						if (m_logger.isDebugEnabled())
							m_logger.warn("IOException! Thread is not interrupted. Calling to handleDown()...", ex);
	                	try {
							handler.handleDown(socket);
						}
	                	catch (Exception e) {
	                      	if (m_logger.isDebugEnabled())
	                      		m_logger.warn("run", e);
	                	}
					}
					break;
				}
	            catch (Exception ex) {
	               	if (!Thread.interrupted())
					{
						if (m_logger.isDebugEnabled())
							m_logger.debug("Exception! Thread is not interrupted. Calling to handleDown()...");
	                	try {
							handler.handleDown(socket);
						}
	                	catch (Exception e) {
	                      	if (m_logger.isDebugEnabled())
	                      		m_logger.warn("run", e);
	                	}
					}
					break;
	            }
	        }
    	}
	}
}

/*
 * Accepts connections on a listening socket in a loop and passes each accepted Socket to the event
 * handler's handleConnected. Errors from the handler are logged and the loop continues. A failing
 * accept ends the loop and reports handleDown for the listening socket.
 */
package es.qualefen.utils.comms.tcp.jreactor;

import es.qualefen.opengate.logging.OGLogger;

import java.net.ServerSocket;
import java.net.Socket;

public class ServerSocketDaemon implements Daemon 
{
	private JReactor m_reactor;
	private EventHandler m_handler;
	private ServerSocket m_socketConexion;
	
	private static final OGLogger m_logger = OGLogger.getLogger(ServerSocketDaemon.class);
	
	/**
	 * Set to false only by close.
	 */
	private boolean m_shouldRun = true;
	
	public ServerSocketDaemon(JReactor reac, EventHandler h, ServerSocket s)
	{
		m_reactor = reac;
		m_handler = h;
		m_socketConexion = s;
	}
	
	public void close()
	{
		m_shouldRun = false;
		// accept does not see the flag; closing the listening socket wakes it
		try {
			if (m_socketConexion != null)
				m_socketConexion.close();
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
		return m_handler;
	}
	
	public Object getSocket()
	{
		return m_socketConexion;
	}

	public void run() 
	{
		Socket aceptado = null;
		try
		{
			// m_shouldRun is checked only after accept returns; close wakes a waiting accept by
			// closing the socket.
			while (m_shouldRun)
			{
				aceptado = null;
				aceptado = m_socketConexion.accept();
				try
				{
					this.m_handler.handleConnected(aceptado);
				}
				catch (Exception e) {
					m_logger.warn("run", e);
				}
			}
		}
		catch (Exception e)
		{
			// Closing the socket through close also lands here, so handleDown is called on a
			// requested stop as well as on a failure.
			m_logger.warn("run", e);
			try {
				this.m_handler.handleDown(this.m_socketConexion);
			}
			catch (Exception ex) {
				m_logger.warn("handleDown", ex);
			}
		}
	}
}

/*
 * Runs each registered socket or listening socket on its own thread and tracks them so they can be
 * stopped later. The public registerHandler overloads check for nulls, wrap the socket in a
 * SocketDaemon or ServerSocketDaemon and hand it to the private overload, which records it and
 * starts its thread. The remove methods find entries by handler and socket, interrupt the thread
 * and close the daemon. Access to the list is synchronized on the reactor.
 */
package es.qualefen.utils.comms.tcp.jreactor;

import es.qualefen.opengate.logging.OGLogger;

import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class JReactor 
{
	/**
	 * Pairs a daemon with the thread running it, so removal can both interrupt the thread and
	 * close the daemon.
	 */
	private class ReactorItem 
    {
		public Thread m_thread = null;
		public Daemon m_daemon = null;
		
		public ReactorItem(Thread t, Daemon d)
		{
			m_thread = t;
			m_daemon = d;
		}
		public String toString()
		{
			return "daemon " + m_daemon.getSocket().toString();
		}
	}
	
	private static final OGLogger m_logger = OGLogger.getLogger(JReactor.class);
	private List<ReactorItem> m_listDaemons; 
	
	public JReactor()
	{
		if (m_logger.isDebugEnabled())
			m_logger.debug("Creating a JReactor");
		m_listDaemons = new ArrayList<ReactorItem>();
	}
	
	protected void finalize() throws Throwable
	{
		if (m_logger.isDebugEnabled())
			m_logger.debug("Ending Reactor");
		removeAllHandlers();
		super.finalize();
	}
	
	private synchronized boolean registerHandler(Daemon d)
	{
		ReactorItem item = new ReactorItem(new Thread(d), d);
		m_listDaemons.add(item);
		item.m_thread.start();
		
		// Always true; the public overloads return false only when an argument is null.
		return true;
	}
	
	public boolean registerHandler(EventHandler handler, Socket socket)
	{
		if (handler != null && socket != null)
		{
			if (m_logger.isDebugEnabled())
				m_logger.debug("Register Socket='" + socket.getInetAddress().getHostAddress() + ":" + socket.getLocalPort() + "'");
			return registerHandler(new SocketDaemon(this, handler, socket));
		}
		else
		{
			m_logger.error("Error to register the handler");
			if (m_logger.isDebugEnabled())
				m_logger.debug("handler o socket a null");
			return false;
		}
	}
	
	public boolean registerHandler(EventHandler handler, ServerSocket socket)
	{
		if (handler != null && socket != null)
		{
			if (m_logger.isDebugEnabled())
				m_logger.debug("Register Socket='" + socket.getInetAddress().getHostAddress() + ":" + socket.getLocalPort() + "'");
			return registerHandler(new ServerSocketDaemon(this, handler, socket));
		}
		else
		{
			m_logger.error("Error to register the handler");
			if (m_logger.isDebugEnabled())
				m_logger.debug("handler o socket a null");
			return false;
		}
	}
	
	public synchronized void removeAllHandlers()
	{
		Iterator<ReactorItem> it = m_listDaemons.iterator();
		while (it.hasNext())
		{
			ReactorItem item = it.next();
			it.remove();
			// The thread is interrupted before the daemon closes, so a SocketDaemon whose read
			// then fails finds its interrupt flag set and does not call handleDown.
			item.m_thread.interrupt();
			item.m_daemon.close();
			item = null;
		}
	}
	
	public boolean removeHandler(EventHandler handler, Socket socket)
	{
		if (m_logger.isDebugEnabled())
			m_logger.debug("Remove Socket='" + (socket != null ? socket.getInetAddress() + ":" + socket.getLocalPort() : "null") + "'");
		// The Socket is passed as Object so the private overload can match it with equals against
		// each daemon's socket.
		return removeHandler(handler, (Object) socket);
	}
	
	public boolean removeHandler(EventHandler handler, ServerSocket socket)
	{
		if (m_logger.isDebugEnabled())
			m_logger.debug("Remove Server Socket='" + (socket != null ? socket.getInetAddress() + ":" + socket.getLocalPort() : "null") + "'");
		return removeHandler(handler, (Object) socket);
	}
	
	private synchronized boolean removeHandler(EventHandler handler, Object socket)
	{
		boolean removed = false;
		Iterator<ReactorItem> it = m_listDaemons.iterator();
		while (it.hasNext())
		{
			ReactorItem item = it.next();
			// Handlers match by identity. A null socket matches every daemon of that handler, so
			// all of them are removed, while a given socket stops at the first match.
			if (handler == item.m_daemon.getEventHandler() && (socket == null || socket.equals(item.m_daemon.getSocket())))
			{
				it.remove();
            	if (m_logger.isDebugEnabled())
            		m_logger.debug("Daemon interrupt");
            	item.m_thread.interrupt();
            	item.m_daemon.close();
            	item = null;
            	removed = true;
            	if (socket == null)
            		continue;
				return true;
			}
		}
		if (removed)
			return true;
		
		m_logger.error("Not found the handler of object to remove");
		return false;
	}
	
	public String toString()
	{
		String ret = "JReactor: ";
		ret += m_listDaemons.toString();
		return ret;
	}

}

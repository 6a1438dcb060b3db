/*
 * Threaded socket worker that exposes its event handler and socket and can be closed.
 */
package es.qualefen.utils.comms.tcp.jreactor;

interface Daemon extends Runnable
{
   EventHandler getEventHandler();	
   
   Object getSocket();
   
   void close();
}

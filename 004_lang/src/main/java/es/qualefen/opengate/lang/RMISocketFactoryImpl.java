/*
 * A socket factory for RMI that opens plain client sockets and binds server sockets to one chosen
 * local address. It is Serializable so it can travel with RMI stubs.
 */
package es.qualefen.opengate.lang;

import java.io.IOException;
import java.io.Serializable;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.rmi.server.RMIClientSocketFactory;
import java.rmi.server.RMIServerSocketFactory;

public class RMISocketFactoryImpl implements RMIServerSocketFactory, RMIClientSocketFactory, Serializable
{
   /**
    * The generator pads each digit run of "$Revision: 1.1 $" to four places, 0001 and 0001, so the
    * joined string 00010001 parses to 10001.
    */
   private static final long serialVersionUID =
      SerialVersionuidGenerator.fromCVSVersion("$Revision: 1.1 $","$Date: 2010/05/31 12:25:34 $");

   public RMISocketFactoryImpl() { /* no-op */ }

   public Socket createSocket(String host, int port) throws IOException
   {
      return new Socket(host,port);
   }
    
   public ServerSocket createServerSocket(int port) throws IOException
   {
      InetAddress bindAddress;
      // The address named by java.rmi.server.hostname is used when that property is set, otherwise
      // the local host address. A backlog of 0 leaves the queue length to the platform default.
      String host = System.getProperty("java.rmi.server.hostname");
      if ( host != null )
      {
         bindAddress = InetAddress.getByName(host);
      }
      else
      {
         bindAddress = InetAddress.getLocalHost();
      }
      return new ServerSocket(port,0,bindAddress);
   }
}

package es.qualefen.utils.comms.tcp.jreactor;

import java.net.ServerSocket;
import java.net.Socket;

public interface EventHandler {
	
	//Socket de comunicación con un nuevo equipo
	public void handleConnected(Socket s);
	
	//Caida del socket escuchando en el puerto
	public void handleDown(ServerSocket s);
	
	/**
	 * The stream already holds the first byte read from the device socket.
	 */
	public void handleInput(JRInputStream s);
	
	//Caida del socket de un equipo
	public void handleDown(Socket s);
}

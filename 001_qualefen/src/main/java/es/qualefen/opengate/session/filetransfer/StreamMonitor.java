package es.qualefen.opengate.session.filetransfer;

/**
 * It allows the user interface to update, so it does not look stopped
 * during long data transfers.
 *
 */
public class StreamMonitor {
	
	/**
	 * It should be invoked inside the loop that is moving
	 * data between the streams, in order to signal that it is actually
	 * working. A progress bar could be updated, or something similar.
	 */
	public void update(){
		
	}
}

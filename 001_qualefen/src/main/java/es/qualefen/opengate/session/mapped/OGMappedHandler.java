package es.qualefen.opengate.session.mapped;

import java.util.Vector;

/**
 * OGMappedHandler.
 * 
 * Interfaz que debe implementar el handler de los mensajes OpenGate de
 * entrada/salida.
 * 
 * 
 */
public interface OGMappedHandler {
	 /**
     * Obtiene el conjunto de operaciones que debe tratar el handler.
     * 
     * @return Lista de operaciones gestionadas por el handler.
     */
    Vector<String> getOperationNames();
}

package es.qualefen.opengate.session.mapped;

import es.qualefen.opengate.common.ogmessage.OGMessage;

/**
 * OGMessageMap.
 * 
 * Almacén de información sobre las operaciones que define la sesión mapeada a
 * objetos <code>OGSerializable</code>.
 * 
 * 
 */
public interface OGMessageMap {

	/**
	 * Obtiene la información sobre una operación
	 * 
	 * @param _message
	 *            Mensaje a procesar
	 * @return Información sobre la operación.
	 */
	OGMapInfo getMapInfo(OGMessage _message);

	/**
	 * Obtiene los nombres de las operaciones soportadas por la sesión.
	 * 
	 * @return Array con todas las operaciones soportadas por la sesión.
	 */
	String[] getOperationNames();

	/**
	 * Obtiene la información de los mensajes de entrada/salida soportadas por
	 * el handler.
	 * 
	 * @param _mappedHandler
	 *            Objeto mapeado
	 * @return La información de los mensajes.
	 */
	OGMapInfo[] getMappedHandlerInfos(OGMappedHandler _mappedHandler);
}

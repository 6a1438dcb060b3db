package es.qualefen.utils.comms.tcp.cbroker;

import es.qualefen.utils.asbuffer.ASBuffer;

/**
 * Interfaz que deberan implementar los comandos.
 * Cada comando debera implementar la funcion executeResponse
 * para el tratamiento de las respuestas. La función getCommandName
 * devuelve el nombre del comando (utilizado para presentaciones)
 */

public interface CBrokerCommand {

    /**
     * Manejador de las respuestas a los comandos.
     */
    public void executeResponse(byte _commandType, long commandId, long _nSec,
            int _errCode, String _errCodeStr, CBrokerSession _session, String _cmdName, ASBuffer _inBuffer) throws CBrokerException;

    
    /**
     * Control-channel counterpart of executeResponse. It carries no command type byte, so
     * exception replies cannot be flagged through this path.
     */
    public void executeControlResponse(long _commandId, long _nSec,
            int _errorCode, String _errCodeStr, CBrokerSession _session, String _cmdName,
            ASBuffer _inBuffer) throws CBrokerException;


	/**
	 * Nombre del comando
	 * @returns String el nombre del comando
	 * 
	 */
	public String getCommandName(); 

}

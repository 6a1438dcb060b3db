package es.qualefen.utils.comms.tcp.cbroker;

/**
 * Implementations return a response code. NO_AUTOMATIC_RSP is documented as meaning the handler
 * sends the reply itself.
 */
public interface CBrokerServer {

    /**
     * Operaciones de servicio para procesar comandos.
     * La ejecución de esta función es llamada desde un CBrokerHandler
     * (ver documentación del CBrokerHandler y CBrokerServer).
     *
     * @param _cxt objeto de tipo CBrokerServerContext.
     * @return int con la identificación de la respuesta
     * @generates CBrokerException.
     * @see CBrokerServerContext
     */
    public int executeCommand(CBrokerServerContext _cxt) throws CBrokerException;


    /**
     * Operaciones de servicio para procesar comandos de control.
     * La ejecución de esta función es llamada desde un CBrokerHandler
     * (ver documentación del CBrokerHandler y CBrokerServer).
     *
     * @param _cxt objeto de tipo CBrokerServerContext.
     * @return int con la identificación de la respuesta
     * @generates CBrokerException.
     * @see CBrokerServerContext
     */
    public int executeControlCommand(CBrokerServerContext _cxt) throws CBrokerException;
}

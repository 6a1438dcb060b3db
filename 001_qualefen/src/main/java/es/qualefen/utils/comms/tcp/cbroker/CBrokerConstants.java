package es.qualefen.utils.comms.tcp.cbroker;

/**
 * Clase con las constantes tanto de comandos y respuestas.
 * A parte de los tipos de comandos se definen los codigos de error
 * utilizados para identicar los comandos y las respuestas.
 *
 */

public class CBrokerConstants {

    /**
     * Constantes de los tipos de comandos enviados para su ejecución
     * @see CBrokerSession (sendRequest, sendEvent y sendResponse)
     */

    /**
     * Tipos de comandos
     **/
    public static final int CMD_UNKNOW = 0x78; // User defined (command)
    /**
     * All type values stay below 0x80, so they compare correctly against the signed byte command
     * type. For example, 0x7C is byte 124.
     */
    public static final int CMD_REQUEST = 0x79; // User defined (command)
    public static final int CMD_EVENT = 0x7A; // User defined (command)
    public static final int CMD_RESPONSE = 0x7B; // User defined (response)
    // (CMD_UNKNOW) -> OK Status or Error Response
    public static final int CMD_EXCEPTION = 0x7C; // Internal defined (response, notification)
    public static final int CMD_NOTIFICATION = 0x7D; // User defined (command)
    public static final int CMD_RESPONSE_ERROR = 0x7E; // User defined (response)

    /**
     * Control messages use a separate range, 0x33 to 0x35, apart from the data types 0x78 to 0x7E.
     */
    public static final int CMD_CONTROL_REQUEST = 0x33; // User defined (command)
    public static final int CMD_CONTROL_EVENT = 0x34; // User defined (command)
    public static final int CMD_CONTROL_RESPONSE = 0x35; // User defined (response)


    /**
     * Constantes para el control de las conexiones paralelas por comando.
     * si el comando es igual a RSP_END_BLOCK se considera que se termina
     * la conexión.
     */
    public static final int RSP_END_BLOCK = -1;

    /**
     * Si la respuesta tiene emabbed el valor NO_AUTOMATIC_RSP la respuesta no
     * se envia de forma autamatica al cliente.
     * El comando se tiene que tratar de forma particular por el programador.
     */
    public static final int NO_AUTOMATIC_RSP = -10;
}

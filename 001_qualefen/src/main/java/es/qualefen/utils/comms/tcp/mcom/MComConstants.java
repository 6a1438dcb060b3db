package es.qualefen.utils.comms.tcp.mcom;

/**
 * Definicion de variables globales del protocolo MCOM
 *
 */
public class MComConstants 
{
    //Magic Number
    public static final int MAGIC_NUMBER= 25052;
    
    //Tamanio maximo de un mensajeLog de NewConnection
    public static final int MAX_NEWCONNECTION_MSG_SIZE=4095;
    
    //Valores de cmd del protocolo
	public static final int CMD_NEW_SESSION=30;
    /**
     * Command codes travel on the wire as the first byte of a message. Their values must match the
     * peer's.
     */
    public static final int CMD_ACK_NEW_SESSION=31;
    public static final int CMD_SINCRONIZATION=32;
    public static final int CMD_ACK_SINCRONIZATION=33;
    public static final int CMD_DELETE_SESSION=34;
    public static final int CMD_NEW_ENDPOINT=35;
    public static final int CMD_ACK_NEW_ENDPOINT=36;
    public static final int CMD_DELETE_ENDPOINT=37;
    public static final int CMD_SESSION_MSG=38;
    public static final int CMD_ENDPOINT_MSG=39;
    public static final int CMD_INFOCHANGED=40;
    public static final int CMD_NACK_NEW_SESSION= 41;
	
	//Valores para la estado de las sessiones y de los EndPoints en el protocolo
    public static final int STATUS_CREATED= 0;
    public static final int STATUS_UP= 1;
    public static final int STATUS_DOWN= 2;
}

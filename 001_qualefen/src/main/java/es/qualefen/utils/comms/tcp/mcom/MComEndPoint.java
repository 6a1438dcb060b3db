package es.qualefen.utils.comms.tcp.mcom;

import es.qualefen.opengate.logging.OGLogger;
import es.qualefen.utils.asbuffer.ASBuffer;
import es.qualefen.utils.errors.CErrorConstants;

/**
 * Clase que representa un endpoint a nivel logico.
 * No existe el concepto de endpoint fisico. 
 * Contiene el identificardor unico del EndPoint y la session a la que pertenece
 */

public abstract class MComEndPoint
{
	//Identificador de EndPoint
    private int m_id;
    
    //Session a la que pertenece
    private MComSession m_sesion;
    
    //Estado
    private int m_estado;
    
    /**
     * Fuerza que status para el endpoint
     */
    public final void setStatus(int status) throws MComException
    {
        // Setting the current status again returns at once, so the UP and DOWN handlers fire only
        // on a real change.
        if (status == m_estado) {return;}
        int oldestado=m_estado;
        // The new status is stored before the handler runs, so getStatus() inside handleUpEndPoint
        // or handleDownEndPoint already returns it.
        m_estado = status;
        switch (m_estado) 
        {
            case MComConstants.STATUS_CREATED:
                break;
            case MComConstants.STATUS_UP:
                handleUpEndPoint();
                break;
            case MComConstants.STATUS_DOWN:
                handleDownEndPoint();
                break;
            // An unknown value restores the previous status and throws with code 101. Neither
            // handler is called.
            default: 
            {
                getLogger().error("MComEndPoint.setEstado--> Estado no valido " + status);
                m_estado = oldestado;
                throw new MComException("MComEndPoint.setEstado, Estado no valido " + status,CErrorConstants.ERR_PROCESSING);
            } 
        }
    }
    
	/**
	 * Devuelve el status del endpoint
	 */
	public final int getStatus(){
		return m_estado;
	}
	
	/**
	 * Metodo para recibir un mensajeLog en este EP
	 */
    public abstract void handleReceiveEndPoint(ASBuffer msg);
	
	/**
	 * Metodo base del manejador ante un cambio de estado del EP de DOWN
	 * a UP
	 */
    public abstract void handleUpEndPoint();
    
	/**
	 * Metodo base del manejador ante un cambio de estado del EP de UP
	 * a DOWN
	 */
    public abstract void handleDownEndPoint();
    
	/**
	 * 
	 * Constructor orientado a preparar el EndPoint
	 */
    public MComEndPoint(MComSession s,int i){
       // The status is not set here, so it starts at 0, which is STATUS_CREATED.
       m_sesion= s;
       m_id= i;
    }

    /**
	 * @return el identificador del EndPoint
	 */
    public final int getID(){ 
        return m_id;
    }
    
    /**
     * Factoria de Log
     */
    public abstract OGLogger getLogger();

    /**
     * Metodo para enviar un mensajeLog a travs de este EndPoint
     */
    private final void send(ASBuffer msg) throws MComException{
        // Messages go out through the owning session, tagged with this endpoint's ID.
        m_sesion.sendEndPointMsg(getID(),msg);
    }
}

package es.qualefen.opengate.common.openprotocol.communication;

import es.qualefen.opengate.common.openprotocol.communication.message.parameter.UnsignedChar;

import org.apache.commons.lang.builder.StandardToStringStyle;
import org.apache.commons.lang.builder.ToStringBuilder;

/**
 * Clase base que representa la cabecera de una comunicacion OpenProtocol.
 * Esta compuesta principalmente por el metodo OpenProtocol utilizado.
 */
public abstract class OpenProtocolCommunicationHeader {
    
    /**
     * OpenProtocol method inside header of the communication
     */
    private UnsignedChar m_method;
    
    /**
     * Obtains the Communication Method
     *
     * @return Communication method
     */    
    public short getMethod() {
        // m_method starts out null, so this throws NullPointerException until setMethod has been
        // called.
        return m_method.shortValue();
    }

    /**
     * Sets the Communication Method
     *
     * @param _method Method
     */
    public void setMethod(short _method) {
        // The short carries an unsigned char value; each call replaces the wrapper object instead
        // of changing it.
        m_method = new UnsignedChar(_method);
    }

    /**
     * Obtiene la informacion de la cabecera del Mensaje OPenProtocol
     * 
     * @return String con la informacion de cabecera del Mensaje OpenProtocol
     */
    @Override
    public String toString() {
        ToStringBuilder builder = new ToStringBuilder(this, StandardToStringStyle.SHORT_PREFIX_STYLE);
        builder.append("Method", m_method);
        return builder.toString();
    }
}

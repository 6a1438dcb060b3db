package es.qualefen.opengate.common.openprotocol.communication.message;

import es.qualefen.opengate.common.openprotocol.communication.message.parameter.UnsignedChar;
import es.qualefen.opengate.common.openprotocol.communication.message.parameter.UnsignedInteger;

import java.util.Date;

import org.apache.commons.lang.builder.StandardToStringStyle;
import org.apache.commons.lang.builder.ToStringBuilder;

/**
 * Clase encargada de almacenar la informacion de cabecera del mensaje Open Protocol
 */
public class OpenProtocolMessageHeader {
    
    /**
     * Numeric fields default to zero and the strings to null, so an endpoint or operation name
     * that was never set prints as null.
     */
    private UnsignedChar m_notificationType = new UnsignedChar((short) 0);
    private String m_endPoint = null;
    private UnsignedChar m_operationType = new UnsignedChar((short) 0);
    private String m_operationName = null;
    private UnsignedInteger m_messageIdentifier = new UnsignedInteger(0L);
    /**
     * Seconds since the epoch, taken when the header is built; integer division drops the
     * milliseconds, so 1500 ms becomes 1.
     */
    private UnsignedInteger m_timesStamp = new UnsignedInteger(new Date().getTime() / 1000L);
    
    /**
     * Obtiene el endpoint del mensaje Open Protocol
     * @return endpoint del mensaje Open protocol
     */
    public String getEndPoint() {
        return m_endPoint;
    }

    /**
     * Establece el endpoint del mensaje Open Protocol
     * @param _endPoint endpoint del mensaje Open Protocol
     */
    public void setEndPoint(String _endPoint) {
        m_endPoint = _endPoint;
    }

    /**
     * Obtiene el identificador del mensaje Open Protocol
     * @return indentificador del mensaje Open Protocol
     */
    public long getMessageIdentifier() {
        // Returned as a long, matching the long taken by setMessageIdentifier.
        return m_messageIdentifier.longValue();
    }

    /**
     * Establece el identificador del mensaje Open Protocol
     * @param _messageIdentifier identificador del mensaje Open Protocol
     */
    public void setMessageIdentifier(long _messageIdentifier) {
        m_messageIdentifier = new UnsignedInteger(_messageIdentifier);
    }

    /**
     * Obtiene el tipo de notificacion del mensaje Open Protocol
     * @return tipo de notificacion del mensaje Open Protocol
     */
    public short getNotificationType() {
        return m_notificationType.shortValue();
    }

    /**
     * Establece el tipo de notificacion del mensaje Open Protocol
     * @param _notificationType tipo de notificacion del mensaje Open Protocol
     */
    public void setNotificationType(short _notificationType) {
        m_notificationType = new UnsignedChar(_notificationType);
    }

    /**
     * Obtiene el nombre de la operacion del mensaje Open Protocol
     * @return nombre de la operacion del mensaje Open Protocol
     */
    public String getOperationName() {
        return m_operationName;
    }

    /**
     * Establece el nombre de la operacion del mensaje Open Protocol
     * @param _operationName nombre de la operacion del mensaje Open Protocol
     */
    public void setOperationName(String _operationName) {
        m_operationName = _operationName;
    }

    /**
     * Obtiene el tipo de operacion del mensaje Open Protocol
     * @return tipo de operacion del mensaje Open Protocol
     */
    public short getOperationType() {
        return m_operationType.shortValue();
    }

    /**
     * Establece el tipo de operacion del mensaje Open Protocol
     * @param _operationType tipo de operacion del mensaje Open Protocol
     */
    public void setOperationType(short _operationType) {
        m_operationType = new UnsignedChar(_operationType);
    }

    /**
     * Obtiene la marca de tiempo del mensaje Open Protocol
     * @return marca de tiempo del mensaje Open Protocol
     */
    public long getTimesStamp() {
        return m_timesStamp.longValue();
    }

    /**
     * Establece el Timestamp del mensaje Open Protocol
     * @param _timesStamp marca de tiempo del mensaje Open Protocol
     */
    public void setTimesStamp(long _timesStamp) {
        // Expects seconds, like the default value; a value in milliseconds would make toString
        // show a time 1000 times too far from the epoch.
        m_timesStamp = new UnsignedInteger(_timesStamp);
    }

    /**
     * Obtiene la informacion de la cabecera del Mensaje OPenProtocol en un String
     * 
     * @return String con la informacion de la cabecera del Mensaje OpenProtocol
     */
    @Override
    public String toString() {
        // The timestamp is shown as a Date for readability; the stored value stays in seconds.
        Date timeStamp = new Date();
        // Converts stored seconds back to milliseconds, so 1 becomes 1000; the part dropped by the
        // division above stays lost.
        timeStamp.setTime(m_timesStamp.longValue() * 1000L);
        
        ToStringBuilder builder = new ToStringBuilder(this, StandardToStringStyle.SHORT_PREFIX_STYLE);
        builder.append("EndPoint", m_endPoint);
        builder.append("OperationType", m_operationType);
        builder.append("OperationName", m_operationName);
        builder.append("MessageIdentifier", m_messageIdentifier);
        builder.append("TimeStamp", timeStamp);
        builder.append("NotificationType", m_notificationType);
        return builder.toString();
    }
    
}

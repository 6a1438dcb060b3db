package es.qualefen.opengate.common.openprotocol.communication;

import es.qualefen.opengate.common.openprotocol.communication.message.OpenProtocolMessage;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.builder.StandardToStringStyle;
import org.apache.commons.lang.builder.ToStringBuilder;

/**
 * Clase base que representa una comunicacion completa OpenProtocol.
 * Esta compuesta principalmente de la Cabecera y el Cuerpo de la Comunicacion.
 */
public abstract class OpenProtocolCommunication {
    
    protected OpenProtocolCommunicationHeader m_header;
    protected ArrayList<OpenProtocolMessage> m_messages = new ArrayList<OpenProtocolMessage>();
    
    /**
     * Hidden constructor
     */
    protected OpenProtocolCommunication() {
        
    }

    /**
     * Obtiene el tipo de la comunicacion.
     *
     * @return el tipo de la comunicacion.
     */
    public abstract int getType();
    
    /**
     * Obtiene la lista de mensajes Openprotocol
     * @return lista de mensajes Openprotocol
     */
    public List<OpenProtocolMessage> getMessages() {
        // Returns the live list, so changes made through it change this communication; after
        // resetMessages, a list obtained earlier is no longer attached.
        return m_messages;
    }
    
    /**
     * Anade un mensajes a la lista de mensajes de una comunicacion OPenProtocol
     * @param _message mensaje a añadir
     */
    public void addMessage(OpenProtocolMessage _message) {
        m_messages.add(_message);
    }
    
    /**
     * Anade una lista de mensajes a la lista de mensajes de una comunicacion OpenProtocol
     * @param _messages a añadir
     */
    public void addMessages(List<OpenProtocolMessage> _messages) {
        // A null list throws NullPointerException from addAll.
        m_messages.addAll(_messages);
    }
    
    /**
     * Obtain a new message instance
     *
     * @return the new message
     */
    public OpenProtocolMessage createMessage() {
        // The message is not added to this communication; use createAndAddMessage or addMessage
        // for that.
        return new OpenProtocolMessage();
    }

    /**
     * Creates and adds a new message to the communication
     *
     * @return the new created message
     */
    public OpenProtocolMessage createAndAddMessage() {
        OpenProtocolMessage message = new OpenProtocolMessage();
        this.addMessage(message);
        return message;
    }
    
    /**
     * Obtiene la cabecera de una comunicacion OpenProtocol
     * @return cabecera de la comunicacion OpenProtocol
     */
    public OpenProtocolCommunicationHeader getHeader() {
        return m_header;
    }
    
    /**
     * Elimina la lista de mensajes del cuerpo de una comunicacion OpenProtocol
     */
    public void resetMessages() {
        // Replaces the list instead of clearing it, so lists returned earlier by getMessages keep
        // their old contents.
        m_messages = new ArrayList<OpenProtocolMessage>();
    }
    
    /**
     * Obtiene la informacion de la comunicacion OPenProtocol en un String
     * 
     * @return String con la informacion de la comunicacion OpenProtocol
     */
    @Override
    public String toString() {
        // SHORT_PREFIX_STYLE prefixes the simple class name; the header and each message print
        // through their own toString.
        ToStringBuilder builder = new ToStringBuilder(this, StandardToStringStyle.SHORT_PREFIX_STYLE);
        builder.append("Header", m_header);
        builder.append("Body", m_messages);
        return builder.toString();
    }
}

package es.qualefen.opengate.session.mapped;

import es.qualefen.opengate.common.ogmessage.OGMessage;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

import org.apache.log4j.Logger;

/**
 * OGDefaultMessageMap.
 * 
 * Implementacion por defecto de <code>OGMessageMap</code>. Soluciona el problema
 * de gestionar las operaciones asociadas a los distintos tipos de mensaje que
 * OpenGate puede enviar.
 *
 */
public class OGDefaultMessageMap implements OGMessageMap {

    /** Logger */
    private Logger m_logger = null;

    /** Tabla de información sobre mapeado de operaciones/mensajes. */
    private Hashtable<String, OGMapInfo> m_messageInfoTable = null;

    /** Default constructor. */
    public OGDefaultMessageMap() {
        super();
        // The table is created before init() runs, because init() is public and not final. A
        // subclass overriding it to register entries from the constructor needs the table to
        // exist.
        m_messageInfoTable = new Hashtable<String, OGMapInfo>();
        init();
    }

    /**
     * Obtiene la información sobre el mensaje.
     * 
     * @param _message
     *            Mensaje sobre el que obtener su información
     * @return OGMapInfo Información sobre el mensaje.
     */
    public OGMapInfo getMapInfo(OGMessage _message) {
        // Returns null when no info is registered under the message's operation name.
        return m_messageInfoTable.get(_message.getOperationName());
    }

    /**
     * Añade información sobre mapeado de mensajes
     * 
     * @param _info
     *            <code>OGMapInfo</code> con la relación de entrada/salida
     */
    public void addMessageInfo(OGMapInfo _info) {
        // Entries are keyed by operation name, so a second info with the same name replaces the
        // first. Hashtable rejects null keys, so an info without an operation name throws
        // NullPointerException here.
        m_messageInfoTable.put(_info.getOperationName(), _info);
    }

    /**
     * Obtiene los nombres de operación registrados en el mapa
     * (nombres de tipos de mensaje).
     * 
     * @return Array con los nombres de operación de la sesión
     */
    public String[] getOperationNames() {
        // The array is sized from the table before the loop. Names come out in the Hashtable's key
        // order, not in insertion order.
        String[] operationNames = new String[m_messageInfoTable.size()];
        Set<String> keySet = null;
        Iterator<String> keyIterator = null;

        keySet = m_messageInfoTable.keySet();

        keyIterator = keySet.iterator();
        int i = 0;
        while (keyIterator.hasNext()) {
            String className = keyIterator.next();
            operationNames[i] = className;
            i++;
        }

        return operationNames;
    }

    /** Inicializar el objeto. */
    public void init() {

    }

    /**
     * Obtiene la información de los mensajes de entrada/salida soportadas por
     * el handler.
     * 
     * @param _mappedHandler
     *            Objeto mapeado
     * @return La información de los mensajes.
     */
    public OGMapInfo[] getMappedHandlerInfos(OGMappedHandler _mappedHandler) {
        Vector<String> operationNames = _mappedHandler.getOperationNames();
        OGMapInfo[] mapInfos = new OGMapInfo[operationNames.size()];
        Enumeration<String> elements = operationNames.elements();
        int i = 0;
        while (elements.hasMoreElements()) {
            String operationName = elements.nextElement();
            // The result keeps the handler's order and length. A name the handler lists but the
            // table lacks leaves a null slot.
            mapInfos[i] = m_messageInfoTable.get(operationName);
            i++;
        }

        return mapInfos;
    }
}

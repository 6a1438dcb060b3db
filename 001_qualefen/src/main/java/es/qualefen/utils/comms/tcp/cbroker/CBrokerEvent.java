package es.qualefen.utils.comms.tcp.cbroker;

import es.qualefen.utils.asbuffer.ASBuffer;

/**
 * Interfaz que deberan implementar los eventos.
 * Cada comando debera implementar la funcion executeEvent para el tratamiento.
 */

public interface CBrokerEvent {

    /**
     * Manejador de las executes de los eventos. Tienen dos formas:
     * con el nombre del CBROker o solo con el ASBuffer a perfiles
     */
    public void executeEvent(CBrokerSession _session, long _cmdId, ASBuffer _inBuffer) throws CBrokerException;

    /**
     * Manejador de las executes de los eventos de control. Tienen dos formas:
     * con el nombre del CBROker o solo con el ASBuffer a perfiles
     */
    public void executeControlEvent(CBrokerSession _session, long _cmdId, ASBuffer _inBuffer) throws CBrokerException;

    /**
     * Manejador de las executes de las notificaciones de eventos.
     * Tienen un comportamiento especial al final de cada bloque es llamada con el error =
     * AS_LastResponse (-1) para que el cliente sepa que se ha terminado el bloque.
     */
    public void executeNotification(CBrokerSession _session, long _cmdId, ASBuffer _inBuffer) throws CBrokerException;
}

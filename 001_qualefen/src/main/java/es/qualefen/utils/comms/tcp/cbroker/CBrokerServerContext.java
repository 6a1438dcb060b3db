package es.qualefen.utils.comms.tcp.cbroker;

import es.qualefen.utils.asbuffer.ASBuffer;
import es.qualefen.utils.comms.tcp.mcom.MComException;

public class CBrokerServerContext {

    private CBrokerSession session;
    private ASBuffer in;
    private ASBuffer out;
    private long cmdId;
    private int commandType;
    /**
     * Package-visible, unlike the other fields, so classes in this package can read or reset the
     * sequence.
     */
    long numSec;

    /**
     * Constructor.
     * @param _session la session que recibe el comando
     * @param _in el buffer de entrada
     * @param _out el buffer de salida
     * @param _cmdId el identificador del comando
     * @param _commandType el tipo de la peticion: 121 comando, 51 control
     */
    CBrokerServerContext(CBrokerSession _session, ASBuffer _in, ASBuffer _out, long _cmdId, int _commandType) {
        this.session = _session;
        this.in = _in;
        this.out = _out;
        this.cmdId = _cmdId;
        this.commandType = _commandType;
        // -1 until the first partial response. ++numSec numbers the partial responses 0, 1, 2 and
        // so on, apart from RSP_END_BLOCK (-1), which closes the block.
        this.numSec = -1;                // -1 se consideran respuestas parcidas de una secuencia
    }


    /**
     * Envía una respuesta parcial o el cierre de la secuencia
     * @param _endBlock true si final secuencia
     * @param _errCode el codigo de error de la respuesta
     * @param _errCodeStr la descripción del error
     * @throws MComException error al enviar la respuesta
     */
    public void sendResponse(boolean _endBlock, int _errCode, String _errCodeStr) throws MComException {
        // new StringBuffer(null) throws NullPointerException, so _errCodeStr must not be null.
        StringBuffer ecs = new StringBuffer(_errCodeStr);
        // Closing the block sends RSP_END_BLOCK and leaves numSec unchanged.
        long nSec = _endBlock ? CBrokerConstants.RSP_END_BLOCK : ++numSec;
        // A control request is answered with a control response (53).
        if (commandType == CBrokerConstants.CMD_REQUEST)
            session.sendResponse(cmdId, nSec, out, _errCode, ecs);
        else
            session.sendControlResponse(cmdId, nSec, out, _errCode, ecs);
    }

    /**
     * Obtiene el buffer con los datos de entrada como parametros dentro de la totalidad de la estructura de session
     * @return el buffer de entrada
     */
    public ASBuffer getInputBuffer() {
        return in;
    }


    /**
     * This is the same buffer sendResponse transmits on every call, partial or final.
     */
    public ASBuffer getOutputBuffer() {
        return out;
    }

    /**
     * Acceso a la session.
     * @return la session asociada a este comando.
     */
    public CBrokerSession getSession() {
        return session;
    }

    /**
     * identificador unico del comando
     * @return el identificador (SID o asociativo al cliente)
     */
    public long getCommandId() {
        return cmdId;
    }

}

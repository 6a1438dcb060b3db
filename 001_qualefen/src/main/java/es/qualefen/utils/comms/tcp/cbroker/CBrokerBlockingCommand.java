package es.qualefen.utils.comms.tcp.cbroker;

import es.qualefen.opengate.logging.OGLogger;
import es.qualefen.utils.asbuffer.ASBuffer;
import es.qualefen.utils.asbuffer.ASBufferException;
import es.qualefen.utils.errors.CErrorConstants;

/**
 * Clase para ejecutar las ordenes sincronas para peticiones al servidor.
 * esta clase espera el tiempo definido por parametro hasta que llegue una respuesta y en
 * caso de se expiar sale de forma controlada con un error definido por la pila CBroker.
 * Durante la ejecución y espera de la respuesta el thread del usuario queda
 * bloqueado.
 *
 *
 */
class CBrokerBlockingCommand implements CBrokerCommand {

    long m_cmdId;
    ASBuffer m_buffer = null;
    int m_errCode;
    String m_errCodeStr;
    long m_nSec;
    private CBrokerSession m_cBrokerSession;
    private static final OGLogger m_logger = OGLogger.getLogger(CBrokerBlockingCommand.class);

    /**
     * Constructor
     *
     * @param _brokerSession el la conexión de la comunicación de la session
     */
    public CBrokerBlockingCommand(CBrokerSession _brokerSession) {
        this.m_cBrokerSession = _brokerSession;
    }

    /**
     * Estructura para el bloqueo
     */
    private Object m_lockObject = new Object();

    /**
     * Método que ejecuta el thread hasta que
     * o llega la respuesta del servidor o el tiempo
     * de espera agota y no que da ninguna otra opción que
     * pedir la repetición de la operación.
     * @param _outBuffer el buffer con los datos de salida (respuesta)
     * @param _tOut el tiempo máximo de espera
     * @generates ASBufferException en caso de que no se pueda copiar la respuesta
     */
    public int exec(ASBuffer _outBuffer, long _tOut) throws ASBufferException {
        // Wait command response
        synchronized (m_lockObject) {
            try {
                m_logger.info("waiting...");
                // Waits at most _tOut milliseconds in all until the reply is stored; a wake-up
                // without it waits for the rest. A timeout of 0 waits until the reply comes.
                long deadline = System.currentTimeMillis() + _tOut;
                long left = _tOut;
                while (m_buffer == null && (_tOut == 0 || left > 0)) {
                    m_lockObject.wait(left);
                    left = deadline - System.currentTimeMillis();
                }
            } catch (InterruptedException e) {
                m_logger.error("exec", e);
                // remove command from pending info manager
                PendingInfoManager pendingInfoManager = m_cBrokerSession.getPendingInfoManager();
                pendingInfoManager.cancelRequest(this);
                // On interrupt the request is dropped from the pending manager and 103 is
                // returned.
                return CErrorConstants.ERR_COMMS_ERROR;
            }

        }

        // no response arrived before the timeout
        if (m_buffer == null) {
            // A null buffer means no reply arrived before the timeout. The request is cancelled
            // before returning 102.
            PendingInfoManager pendingInfoManager = m_cBrokerSession.getPendingInfoManager();
            pendingInfoManager.cancelRequest(this);
            return CErrorConstants.ERR_TIMEOUT;
        }

        // The reply is appended, so anything already in _outBuffer stays ahead of it.
        _outBuffer.appendBuffer(m_buffer);
        // Returns the received error code, or 1500 when the reply was an exception message.
        return m_errCode;
    }

    /**
     * Funcion que ejecuta las respuestas
     */
    @Override
    public void executeControlResponse(long _commandId, long _nSec, int _errorCode, String _errCodeStr, CBrokerSession _session, String _cmdName, ASBuffer _inBuffer) throws CBrokerException {
        // Stores the reply and wakes exec. _errCodeStr is not kept.
        synchronized (m_lockObject) {
            m_cmdId = _commandId;
            m_nSec = _nSec;
            m_buffer = _inBuffer;
            m_errCode = _errorCode;
            m_lockObject.notify();
        }
    }

    /**
     * Funcion que ejecuta las respuestas
     */
    @Override
    public void executeResponse(byte _commandType, long commandId, long _nSec, int _errCode, String _errCodeStr, CBrokerSession _session, String _cmdName, ASBuffer _inBuffer) throws CBrokerException {

        // The fields are stored under the lock, so exec never sees the buffer without its code.
        synchronized (m_lockObject) {
            m_cmdId = commandId;
            m_nSec = _nSec;
            m_buffer = _inBuffer;
            m_errCode = _errCode;
            // mesg excp o no (exception devuelve OK + RESP_EXCP en m_errCode)
            if (_commandType == CBrokerConstants.CMD_EXCEPTION) {
                // Exception replies replace the received code with 1500 so the caller can tell them
                // from normal responses.
                m_errCode = CErrorConstants.ERR_USER_EXCEPTION;
            } else
                m_errCode = _errCode;

            // notify wakes a single waiter, which is enough because exec is the only method waiting on
            // this private lock.
            m_lockObject.notify();
        }
    }


	@Override
	public String getCommandName(){
		return "CBrokerBlockingCommand";
	}

}

package es.qualefen.utils.comms.tcp.cbroker;

import es.qualefen.opengate.logging.OGLogger;
import es.qualefen.utils.errors.CErrorConstants;

import java.util.TimerTask;

public class PendingInfo extends TimerTask {
	
	private CBrokerCommand m_cBrokerCommand;
	private CBrokerSession m_cBrokerSession = null;
	private long m_commandIdentifier;
	private String m_commandName;
	private byte m_commandType = -1;
	private OGLogger m_logger = OGLogger.getLogger(PendingInfo.class);
	// set when a response (or the caller) takes this request, so its timeout does not run too
	private volatile boolean m_cancelled = false;
	
	public PendingInfo(CBrokerSession _cBrokerSession, String _commandName, CBrokerCommand _cBrokerCommand, long _commandId, byte _commandType) {
		m_cBrokerSession = _cBrokerSession;
		m_commandIdentifier = _commandId;
		m_cBrokerCommand = _cBrokerCommand;
		m_commandName = _commandName;
		m_commandType = _commandType;
	}

	public CBrokerCommand getCBrokerCommand() {
		return m_cBrokerCommand;
	}

	public long getCommandIdentifier() {
		return m_commandIdentifier;
	}
	
	public String getCommandName() {
		return m_commandName;
	}
	
	public byte getCommandType() {
	    return m_commandType;
	}

	/**
	 * The managers call this when they take the request, holding their own lock.
	 */
	public boolean cancel() {
		m_cancelled = true;
		return super.cancel();
	}

	public void run() {
		String str = null;
		
		if (m_cBrokerSession!=null) {
		
			if (m_logger.isDebugEnabled()) m_logger.debug("Time Expired "+getCommandIdentifier());
			PendingInfoManager pendingInfoManager = m_cBrokerSession.getPendingInfoManager();
			// Under the manager's lock: a response that took the request first has cancelled it,
			// and one that comes later no longer finds it.
			synchronized (pendingInfoManager) {
				if (m_cancelled) return;
				pendingInfoManager.removePendingInfo(this);
			}
			try {
			    if (m_commandType == CBrokerConstants.CMD_REQUEST)
			        m_cBrokerCommand.executeResponse((byte) CBrokerConstants.CMD_RESPONSE,m_commandIdentifier, 0L, CErrorConstants.ERR_TIMEOUT,"Timeout",m_cBrokerSession,m_commandName, null);
			    else
			        m_cBrokerCommand.executeControlResponse(m_commandIdentifier, 0L, CErrorConstants.ERR_TIMEOUT,"Timeout",m_cBrokerSession,m_commandName, null);
			} catch(Exception _exception) {
				m_logger.error("run",_exception);
			}
		
		}
		
	}
}

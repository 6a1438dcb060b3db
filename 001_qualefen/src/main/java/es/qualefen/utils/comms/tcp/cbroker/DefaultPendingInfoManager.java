/*
 * Keeps in-flight requests in one list guarded by the instance lock, so threads that add, match
 * and cancel entries all see one consistent list. Responses are matched to entries by command id
 * plus a type pairing, in which a request type matches itself or its reply types. Taking an entry
 * cancels it before removing it, so a response and the entry's timeout cannot both act on it.
 */
package es.qualefen.utils.comms.tcp.cbroker;

import java.util.ArrayList;
import java.util.List;

public class DefaultPendingInfoManager implements PendingInfoManager {
    /**
     * The pairing is symmetric: equal types match, CMD_REQUEST matches CMD_RESPONSE, CMD_EXCEPTION
     * and CMD_RESPONSE_ERROR, and CMD_CONTROL_REQUEST matches CMD_CONTROL_RESPONSE, in either
     * argument order; for example, CMD_RESPONSE against CMD_CONTROL_REQUEST gives false.
     */
    protected static final boolean matchCmdType(byte _cmdType1,byte _cmdType2) {
        if (_cmdType1==_cmdType2) return true;
        if (_cmdType1==CBrokerConstants.CMD_REQUEST&&_cmdType2==CBrokerConstants.CMD_RESPONSE) return true;
        if (_cmdType2==CBrokerConstants.CMD_REQUEST&&_cmdType1==CBrokerConstants.CMD_RESPONSE) return true;
        if (_cmdType1==CBrokerConstants.CMD_REQUEST&&_cmdType2==CBrokerConstants.CMD_EXCEPTION) return true;
        if (_cmdType2==CBrokerConstants.CMD_REQUEST&&_cmdType1==CBrokerConstants.CMD_EXCEPTION) return true;

        if (_cmdType1==CBrokerConstants.CMD_REQUEST&&_cmdType2==CBrokerConstants.CMD_RESPONSE_ERROR) return true;
        if (_cmdType2==CBrokerConstants.CMD_REQUEST&&_cmdType1==CBrokerConstants.CMD_RESPONSE_ERROR) return true;

        if (_cmdType1==CBrokerConstants.CMD_CONTROL_REQUEST&&_cmdType2==CBrokerConstants.CMD_CONTROL_RESPONSE) return true;
        if (_cmdType2==CBrokerConstants.CMD_CONTROL_REQUEST&&_cmdType1==CBrokerConstants.CMD_CONTROL_RESPONSE) return true;
        return false;
    }
    
	// List of PendingInfo
	private List<PendingInfo> m_pendingList = new ArrayList<PendingInfo>();

	public DefaultPendingInfoManager() {}
	
	public synchronized void addPendingInfo(PendingInfo _pendingInfo) {
		m_pendingList.add(_pendingInfo);
	}
	
	/**
	 * Cancels every entry before clearing, so no timeout reports after the list is emptied.
	 */
	public final synchronized void cancelAllRequests() {
		for (PendingInfo pendingInfo : m_pendingList) {
			pendingInfo.cancel();
		}
		
		m_pendingList.clear();
	}
	
	/**
	 * Matches the command object by identity and takes only its first entry; returning right after
	 * the remove keeps the loop from continuing over the changed list.
	 */
	public final synchronized PendingInfo cancelRequest(CBrokerCommand _brokerCommand) {
		for (PendingInfo pendingInfo : m_pendingList) {

			if (pendingInfo.getCBrokerCommand() == _brokerCommand) {
				pendingInfo.cancel();
				m_pendingList.remove(pendingInfo);
				return pendingInfo;
			}
				
		}
		
		return null;
	}

	public final synchronized PendingInfo cancelRequest(long _cmdId, byte _cmdType, CBrokerSession _session) {
	    PendingInfo pendingInfo = findRequest(_cmdId,_cmdType,_session);
	    if (pendingInfo==null) return null;
        pendingInfo.cancel();
        m_pendingList.remove(pendingInfo);
        return pendingInfo;
	}
	
	/**
	 * Returns the first match in insertion order; the session argument plays no part in the match.
	 */
	public final synchronized PendingInfo findRequest(long _cmdId, byte _cmdType, CBrokerSession _session) {
	    for (PendingInfo pendingInfo : m_pendingList) {
	        if ((pendingInfo.getCommandIdentifier() == _cmdId) && matchCmdType(pendingInfo.getCommandType(),_cmdType)) {
	            return pendingInfo;
	        }
	    }
	    return null;
	}
	
	/**
	 * Unlike cancelAllRequests, this clears without cancelling, so scheduled timers still fire and
	 * PendingInfo.run, finding itself not cancelled, reports a timeout.
	 */
	public synchronized void removeAll() {
		m_pendingList.clear();
	}
	
	/**
	 * PendingInfo.run calls this while holding this lock when its timeout fires.
	 */
	public synchronized void removePendingInfo(PendingInfo _pendingInfo) {
		m_pendingList.remove(_pendingInfo);
	}
	
}

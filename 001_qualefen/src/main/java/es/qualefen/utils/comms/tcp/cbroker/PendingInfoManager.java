/*
 * Contract for tracking pending requests: register them, find or cancel them by command or by id
 * and type, and drop them with or without cancelling.
 */
package es.qualefen.utils.comms.tcp.cbroker;

public interface PendingInfoManager {
	
	public void cancelAllRequests();
	
	public PendingInfo cancelRequest(CBrokerCommand _brokerCommand);
	
	public PendingInfo cancelRequest(long _cmdId, byte _cmdType, CBrokerSession _session);
	
	public PendingInfo findRequest(long _cmdId, byte _cmdType, CBrokerSession _session);
	
	public void addPendingInfo(PendingInfo _pendingInfo);
	
	public void removePendingInfo(PendingInfo _pendingInfo);
	
	public void removeAll();
	
}

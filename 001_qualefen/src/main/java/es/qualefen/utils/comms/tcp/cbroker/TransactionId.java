/*
 * Mutable holder for one long transaction id, which reads as zero until set.
 */
package es.qualefen.utils.comms.tcp.cbroker;

public class TransactionId {

	private long m_transactionId;
	
	
	public TransactionId() {}
	
	
	public long getTransactionId() {
		return m_transactionId;
	}
	
	
	public void setTransactionId(long _transactionId) {
		m_transactionId = _transactionId;
	}
	
}

package es.qualefen.utils.time;

/**
 * Class Timeout. Chrono with timeout
 */
public class Timeout extends Chrono {

	/**
	 * Timeout
	 */
	private long m_timeout = 0;

	/**
	 * Constructor
	 * @param _timeout timeout in mseconds
	 */
	public Timeout(long _timeout) {
		// The timer does not start here. Until start is called, elapsed is 0, so it times out only
		// if _timeout <= 0.
		this.m_timeout = _timeout;
	}

	/**
	 * Gets if Timeout has happened
	 * @return true if timeout has happened. Else false
	 */
	public boolean isTimedOut() {
		return this.isTimedOut(false);
	}

	/**
	 * Gets if Timeout has happened on resets timeout
	 * @param _resetTimeout true to reset timeout. Else nothing
	 * @return true if timeout has happened. Else false
	 */
	public boolean isTimedOut(boolean _resetTimeout) {
		// The result is computed before any restart, so it reflects the interval that just ended.
		boolean isTimedOut = this.elapsed() >= this.m_timeout;
		if (_resetTimeout) {
			this.restart();
		}
		return isTimedOut;
	}
	
	/**
	 * Gets remaining time for timeout
	 * @return remaining time for timeout
	 */
	public long remaining() {
		// This goes negative once the timeout has passed.
		return this.m_timeout - this.elapsed();
	}
}

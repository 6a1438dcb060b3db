package es.qualefen.utils.time.throughput;

/**
 *  Interface ThroughputListener. It is used to recieve throughput aevents on ThorughputCalculator
 *
 */
public interface ThroughputListener {
	/**
	 * Handles new throughput
	 * @param _throughput throughput
	 */
	public void handleThroughput(double _throughput);
}

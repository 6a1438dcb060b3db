package es.qualefen.utils.time.throughput;

import es.qualefen.utils.time.Chrono;

import java.util.Timer;
import java.util.TimerTask;

/**
 * ThroughputCalculator. Calculates a throughput
 *
 */
public class ThroughputCalculator extends Chrono {
	/**
	 * Listens throughput on calculated time intervals
	 */
	class Counter extends TimerTask {
		@Override
		public void run() {
			// Under the calculator's lock, so no increment falls between the reading and the reset
			synchronized (ThroughputCalculator.this) {
				if (m_listener != null) {
					// Throughput is counts per millisecond since the last reading. The count is reset
					// only after the listener has run.
					m_listener.handleThroughput(getInstantaneousThroughput());
				}
				m_count = 0;
			}
		}
		
	}

	/**
	 * Period to listen
	 */
	private long m_period;
	
	/**
	 * Delay
	 */
	private long m_delay;
	
	/**
	 * Timer
	 */
	private Timer m_timer;

	/**
	 * Counts
	 */
	private double m_count = 0;

	/**
	 * Listener
	 */
	private ThroughputListener m_listener = null;

	/**
	 * Constructor
	 * @param _delay delay
	 * @param _period period
	 * @param _start true if ThroughputCalulator should start. Else false
	 * @param _listener throughput listener
	 */
	public ThroughputCalculator(long _delay, long _period, boolean _start,
			ThroughputListener _listener) {
		this.m_delay = _delay;
		this.m_period = _period;
		this.m_listener = _listener;
		if (_start) {
			start();
		}
	}
	
	/**
	 * Constructor. Doesn't automatically start
	 * @param _delay delay
	 * @param _period period
	 * @param _start ignored; the calculator is not started
	 */
	public ThroughputCalculator(long _delay, long _period, boolean _start) {
		this(_delay, _period, false, null);
	}

	/**
	 * Constructor. Doesn't automatically starts
	 * @param _delay delay
	 * @param _period period
	 */
	public ThroughputCalculator(long _delay, long _period) {
		this(_delay, _period, false);
	}
	
	/**
	 * Starts ThroughputCalulator
	 */
	@Override
	public void start() {
		// A cancelled Timer cannot be rescheduled, so each start needs a new one. The task first
		// runs after m_delay ms and then every m_period ms. A running timer is stopped first.
		if (m_timer != null)
			m_timer.cancel();
		m_timer = new Timer();
		Counter counter = new Counter(); 
		m_timer.schedule(counter, m_delay, m_period);
		super.start();
	}
	
	/**
	 * Stops ThorughputCalulator
	 */
	@Override
	public void stop() {
		// This throws NullPointerException if start was never called.
		m_timer.cancel();
		super.stop();
	}
	
	/**
	 * Increments counters
	 */
	public synchronized void increment() {
		this.m_count++;
	}
	
	/**
	 * Gets instant throughput. Resets counter
	 * @return instant throughput
	 */
	public synchronized double getInstantaneousThroughput() {
		long time = this.elapsed();
		// super is used so the chrono restarts without cancelling the timer, which this.stop()
		// would do.
		super.stop();
		// TODO Deberíamos sincronizar...
		// Al parar y lanzar resetea el tiempo y es conveniente para evitar desincronizar
		// Sin embargo perdemos un dato en la llamada
		super.start();
		// Both values are doubles, so a zero time gives Infinity, or NaN when there were no
		// counts. Example: 10 counts in 1000 ms gives 0.01.
		return m_count / time;
	}
	
	/**
	 * main. main
	 * @param args args
	 */
	public static void main(String[] args) {		
		ThroughputListener listener = new ThroughputListener() {
			@Override
			public void handleThroughput(double _throughput) {
				// This multiplies by 1000 to turn counts per millisecond into counts per second,
				// printing about 10 at a 100 ms pace.
				System.out.println(_throughput * 1000);
			}
		};
		
		ThroughputCalculator calculator =
			new ThroughputCalculator(1000, 1000, true, listener);
		
		while (true) {
			calculator.increment();
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
}

package es.qualefen.utils.time;

import java.util.Date;

/**
 * Class Chrono. Simple timer
 *
 */
public class Chrono {

	/**
	 * main main
	 * @param args args
	 */
	public static void main(String[] args) {
		try {
			Chrono chrono = new Chrono();
			chrono.start();
			Thread.sleep(1000);
			System.out.println(chrono.elapsedAsSeconds());
			Thread.sleep(1000);
			System.out.println(chrono.elapsedAsSeconds());
			chrono.restart();
			Thread.sleep(1000);
			System.out.println(chrono.elapsedAsSeconds());
			chrono.stop();
			System.out.println(chrono.elapsedAsSeconds());
		} catch (InterruptedException _e) {
			_e.printStackTrace();
		}
	}

	/**
	 * Total time elapsed
	 */
	private long m_elapsed = 0;
	
	/**
	 * Time at start
	 */
	private long m_initTime = 0;
	
	/**
	 * true if Chrono is running. Else false
	 */
	private boolean m_isRunning = false;

	/**
	 * Default constructor
	 */
	public Chrono() {
	}
	
	/**
	 * Constructor
	 * @param _start true to start chrono. Else false
	 */
	public Chrono(boolean _start) {
		if (_start) {
			start();
		}
	}
	
	/**
	 * Get elapsed time
	 * @return elapsed time
	 */
	public long elapsed() {
		if (m_isRunning) {
			// Each start resets m_initTime, so time does not add up across stop and start. The
			// value counts only from the last start.
			m_elapsed = System.currentTimeMillis() - m_initTime;
		}
		return m_elapsed;
	}
	
	/**
	 * Get elapsed time as Date
	 * @return elapsed time as Date
	 */
	public Date elapsedAsDate() {
		return new Date(this.elapsed()-+3600000);
	}
	
	/**
	 * Gets elapsed time as seconds
	 * @return elapsed time as seconds
	 */
	public double elapsedAsSeconds() {
		return this.elapsed()/1000.0;
	}
	
	/**
	 * Gets if the chrono is running
	 * @return true if the Chrono us running. Else false
	 */
	public boolean isRunning() {
		return m_isRunning;
	}
	
	/**
	 * Gets if Chrono is stopped
	 * @return truee if Chrono is stopped. Else false
	 */
	public boolean isStopped() {
		return !m_isRunning;
	}
	
	/**
	 * Restart timer
	 */
	public void restart() {
		// stop must come first because start does nothing while running. In subclasses both calls
		// run their overrides.
		stop();
		start();
	}

	/**
	 * Start Chrono
	 */
	public void start() {
		// Calling start while running keeps the original start time.
		boolean chronoIsNotRunning = !m_isRunning;
		if (chronoIsNotRunning) {
			m_initTime = System.currentTimeMillis();
			m_isRunning = true;
		}
	}

	/**
	 * Stop Chrono
	 */
	public void stop() {
		// The time is captured before the running flag is cleared, so elapsed() returns this
		// frozen value afterwards. In main this prints about 1.0, 2.0, 1.0 and then 1.0.
		this.elapsed();
		m_isRunning = false;
	}
}

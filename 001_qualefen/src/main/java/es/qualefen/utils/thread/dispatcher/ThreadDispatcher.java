package es.qualefen.utils.thread.dispatcher;

import es.qualefen.opengate.logging.OGLogger;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * ThreadDispatcher. Manages Runnable execution
 *
 */
public class ThreadDispatcher {
	// -------------------------------------------
	//								Static members
	// -------------------------------------------
	/**
	 * Default max waiting tasks
	 */
	public static final int DEFAULT_STACK_SIZE = 100;
	
	/**
	 * Default core threads
	 */
	public static final int DEFAULT_POOL_SIZE = 5;
	
	/**
	 * Default extraThreads
	 */
	public static final int DEFAULT_MAX_POOL_SIZE = 20;
	
	/**
	 * extra threads keep alive time
	 */
	public static final long DEFAULT_KEEP_ALIVE_TIME = 60 * 60;
	/**
	 * Logger
	 */
	private static final OGLogger m_logger =
			OGLogger.getLogger(ThreadDispatcher.class);
	
	// -------------------------------------------
	//											Members
	// -------------------------------------------
	/**
	 * Dispatcher's name.
	 */
	private String m_name =	"TDispatcher";
	/**
	 * ThreadPoolExecutor
	 */
	private ThreadPoolExecutor m_threadPool = null;
	/**
	 * Buffer of remaining tasks
	 */
	private ArrayBlockingQueue<Runnable> m_queue = null;
	
	// -------------------------------------------
	//								Constructors
	// -------------------------------------------
	/**
	 * Constructor
	 * @param _name Thread dispatcher's name
	 */
	public ThreadDispatcher(String _name) {
		// The name goes to the pool's worker threads, see init.
		m_name = _name;
	}

	/**
	 * Init
	 * @param _maxBucketSize max waiting tasks
	 * @param _threadPoolSize core threads
	 * @return true if the ThreadDispatcher was not initialized. Else false
	 */
	public boolean init(int _maxBucketSize, int _threadPoolSize) {
		return init(_maxBucketSize, _threadPoolSize,
				DEFAULT_MAX_POOL_SIZE, DEFAULT_KEEP_ALIVE_TIME);
	}
	
	/**
	 * Init
	 * @param _maxBucketSize max waiting tasks
	 * @param _threadPoolSize core threads
	 * @param _maxThreadPoolSize extra threads
	 * @param _keepAliveTime extra threads keep-alive time
	 * @return true if the ThreadDispatcher was not initialized. Else false
	 */
	public boolean init(
			int _maxBucketSize, int _threadPoolSize,
			int _maxThreadPoolSize, long _keepAliveTime) {
		// A second init is ignored, so sizes and keep-alive from the first call stay in force.
		if (m_threadPool != null) {
			return false;
		}
		
		// Capacity must be at least 1, or ArrayBlockingQueue throws IllegalArgumentException.
		m_queue = new ArrayBlockingQueue<Runnable>(_maxBucketSize);
		// Keep-alive is in seconds, so the default 3600 keeps extra threads for one hour. The
		// executor throws IllegalArgumentException if max is below core or max is not positive.
		final ThreadFactory threadFactory = Executors.defaultThreadFactory();
		m_threadPool =new ThreadPoolExecutor(
				_threadPoolSize, _maxThreadPoolSize,
				_keepAliveTime, TimeUnit.SECONDS, m_queue, new ThreadFactory() {
					public Thread newThread(Runnable _runnable) {
						Thread thread = threadFactory.newThread(_runnable);
						thread.setName(m_name + "-" + thread.getName());
						return thread;
					}
				});		
		
		return true;
	}
	
	/**
	 * Dispose
	 */
	public synchronized void dispose() {
		// Already queued tasks still run, but no new ones are accepted.
		m_threadPool.shutdown();		
	}
	
	/**
	 * Executes a Runnable
	 * @param _runnable Runnable to execute
	 * @throws TDException on error
	 */
	public void execRunnable(Runnable _runnable) throws TDException {
		try {
			// The executor fills core threads first, then the queue, then extra threads up to the
			// max. It rejects only when all are full.
			m_threadPool.execute(_runnable);
		} catch (RejectedExecutionException e) {
			// After dispose no worker takes from the queue any more
			if (m_threadPool.isShutdown())
				throw new TDException("Dispatcher " + m_name + " is disposed");
			/*
			 * If it's not able to execute the Runnable
			 * (because no threads are available and the queue is full)
			 * insert the runnable in the tail of the queue.
			 * If the queue has not space it will wait until space is
			 * available.
			 */
			try {
				// This put bypasses the executor and blocks the caller until a worker takes a task
				// from the queue.
				m_queue.put(_runnable);
			} catch (InterruptedException e1) {
				throw new TDException(e1.getLocalizedMessage());
			}
		}
	}
}

/*
 * Checks that ThreadDispatcher runs submitted Runnables on pool threads named with the
 * dispatcher's name followed by "-pool-", and that execRunnable throws TDException once the
 * dispatcher is disposed. Six tasks each record their thread name and count down a latch, which
 * the test awaits for up to five seconds.
 */
package es.qualefen.utils.thread.dispatcher;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class ThreadDispatcherTest {

	@Test
	public void runsSubmittedRunnablesOnThePoolUntilDisposed() throws Exception {
		ThreadDispatcher dispatcher = new ThreadDispatcher("test");
		assertTrue(dispatcher.init(2, 2, 2, 1));
		final CountDownLatch done = new CountDownLatch(6);
		final Set<String> threads = ConcurrentHashMap.newKeySet();
		for (int i = 0; i < 6; i++) {
			// the queue holds two, so later submissions wait for room
			dispatcher.execRunnable(new Runnable() {
				public void run() {
					threads.add(Thread.currentThread().getName());
					done.countDown();
				}
			});
		}
		assertTrue(done.await(5, TimeUnit.SECONDS));
		// No more than two distinct threads may run the six tasks.
		assertTrue(threads.size() <= 2);
		assertTrue(threads.iterator().next().startsWith("test-pool-"));
		// After dispose, even an empty Runnable must be rejected.
		dispatcher.dispose();
		try {
			dispatcher.execRunnable(new Runnable() {
				public void run() {
				}
			});
			fail();
		} catch (TDException expected) {
		}
	}
}

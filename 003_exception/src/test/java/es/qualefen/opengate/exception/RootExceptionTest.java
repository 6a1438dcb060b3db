/*
 * Checks how RootException and RootRuntimeException walk a cause chain. getThrowables lists the
 * exception itself first, then each cause in order, including the target of an
 * InvocationTargetException. containsThrowableClass also matches subclasses, since
 * RuntimeException matches the chain, while getThrowable returns the matching members or an empty
 * array.
 */
package es.qualefen.opengate.exception;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.List;

import org.junit.Test;

public class RootExceptionTest {

	@Test
	public void causeChainIsListedAndSearched() {
		IllegalStateException bottom = new IllegalStateException("bottom");
		InvocationTargetException wrapped = new InvocationTargetException(bottom);
		RootRuntimeException middle = new RootRuntimeException("middle", new IOException("io", wrapped));
		RootException top = new RootException("top", middle);

		List<Throwable> chain = top.getThrowables();
		assertSame(top, chain.get(0));
		assertSame(middle, chain.get(1));
		// Index 2 holds the IOException, so the chain is top, middle, IOException, wrapped,
		// bottom: five entries.
		assertSame(wrapped, chain.get(3));
		assertSame(bottom, chain.get(4));
		assertEquals(5, chain.size());
		assertTrue(top.containsThrowableClass(IOException.class));
		assertTrue(top.containsThrowableClass(RuntimeException.class));
		assertFalse(top.containsThrowableClass(ClassNotFoundException.class));
		assertArrayEquals(new Throwable[] { bottom }, top.getThrowable(IllegalStateException.class));
		assertEquals(0, top.getThrowable(ClassNotFoundException.class).length);
		// middle's own list starts at itself, so it has four entries, and an exception with no
		// cause lists only itself.
		assertEquals(4, middle.getThrowables().size());
		assertEquals(1, new RootException("alone").getThrowables().size());
	}
}

/*
 * Tests BeanCacheFactory, through the Spring context in bean-cache.xml and directly. The cache
 * file sits next to the bean interface's class file, with ".ser" appended to that path. A first
 * start copies values from the source and writes the cache, and a later start reads the cache
 * instead, so changing the source has no effect. A bean holding a plain Object cannot be written
 * and must leave no file behind.
 */
package es.qualefen.opengate.lang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;
import org.springframework.context.support.GenericXmlApplicationContext;

public class BeanCacheFactoryTest {

	/**
	 * The static url lets the test change what a fresh copy from the source would hold, to tell a
	 * copy from a cached value.
	 */
	public static class Source {
		static String url = "http://127.0.0.1/first";
		public String getURL() { return url; }
		public Boolean isSecure() { return Boolean.TRUE; }
	}

	/**
	 * Builds the context, takes the endpoint bean and closes the context; the returned bean is
	 * still read after the close.
	 */
	private static Endpoint start() {
		GenericXmlApplicationContext context = new GenericXmlApplicationContext("classpath:bean-cache.xml");
		try {
			return context.getBean("endpoint", Endpoint.class);
		} finally {
			context.close();
		}
	}

	@Test
	public void firstStartCopiesAndCachesLaterStartsReadTheCache() throws Exception {
		// Deleted first so the first start has to build the cache from the source.
		File cache = new File(ClassHelper.getClassLocationAsURL(Endpoint.class).toURI().getPath() + ".ser");
		cache.delete();
		Endpoint bean = start();
		assertEquals("http://127.0.0.1/first", bean.getURL());
		assertEquals(Boolean.TRUE, bean.isSecure());
		assertTrue(cache.isFile());

		// After the source changes, a new start still returns the first URL, which can only come
		// from the cache file.
		Source.url = "http://127.0.0.1/second";
		assertEquals("http://127.0.0.1/first", start().getURL());
		cache.delete();
	}

	public interface Holder {
		Object getValue();
		void setValue(Object value);
	}

	public static class HolderSource {
		public Object getValue() { return new Object(); }
	}

	@Test
	public void aCacheThatCannotBeWrittenIsNotLeftBehind() throws Exception {
		File cache = new File(ClassHelper.getClassLocationAsURL(Holder.class).toURI().getPath() + ".ser");
		cache.delete();
		BeanCacheFactory factory = new BeanCacheFactory();
		factory.setBeanInterface(Holder.class);
		factory.setSourceBean(new HolderSource());
		// The bean still works even though its cache could not be written.
		assertNotNull(((Holder) factory.getObject()).getValue());
		assertFalse(cache.exists());
	}
}

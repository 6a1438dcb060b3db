package es.qualefen.opengate.lang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;
import org.springframework.context.support.GenericXmlApplicationContext;

public class BeanCacheFactoryTest {

	public static class Source {
		static String url = "http://127.0.0.1/first";
		public String getURL() { return url; }
		public Boolean isSecure() { return Boolean.TRUE; }
	}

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
		File cache = new File(ClassHelper.getClassLocationAsURL(Endpoint.class).toURI().getPath() + ".ser");
		cache.delete();
		Endpoint bean = start();
		assertEquals("http://127.0.0.1/first", bean.getURL());
		assertEquals(Boolean.TRUE, bean.isSecure());
		assertTrue(cache.isFile());

		Source.url = "http://127.0.0.1/second";
		assertEquals("http://127.0.0.1/first", start().getURL());
		cache.delete();
	}
}

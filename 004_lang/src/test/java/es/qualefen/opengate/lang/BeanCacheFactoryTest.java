package es.qualefen.opengate.lang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;

public class BeanCacheFactoryTest {

	public static class Source {
		public String getURL() { return "http://127.0.0.1/x"; }
		public Boolean isSecure() { return Boolean.TRUE; }
	}

	@Test
	public void copiesSourcePropertiesAndWritesTheCache() throws Exception {
		File cache = new File(ClassHelper.getClassLocationAsURL(Endpoint.class).toURI().getPath() + ".ser");
		cache.delete();
		BeanCacheFactory factory = new BeanCacheFactory();
		factory.setBeanInterface(Endpoint.class);
		factory.setSourceBean(new Source());
		Endpoint bean = (Endpoint) factory.getObject();
		assertEquals("http://127.0.0.1/x", bean.getURL());
		assertEquals(Boolean.TRUE, bean.isSecure());
		assertTrue(cache.isFile());
		cache.delete();
	}
}

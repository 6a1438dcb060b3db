/*
 * Checks several independent helpers of the lang module, each with fixed inputs compared against
 * expected results. The bean and proxy tests build interface implementations at run time and check
 * the defaults of unset getters: Integer.MIN_VALUE for int, false for boolean and null for
 * objects. The RMI test exports a server and a registry through one socket factory on a free port
 * and unexports both in finally.
 */
package es.qualefen.opengate.lang;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.UnicastRemoteObject;
import java.util.Date;

import org.apache.commons.beanutils.LazyDynaBean;
import org.junit.Test;

import es.qualefen.opengate.lang.partial.Partial;

public class LangTest {

	/**
	 * Has an int, a boolean and a String property, so each kind of default is checked.
	 */
	public interface Settings {
		int getPort();
		void setPort(int port);
		boolean isActive();
		void setActive(boolean active);
		String getName();
		void setName(String name);
	}

	@Test
	public void simpleBeanFactoryBeans() throws Exception {
		Settings bean = SimpleBeanFactory.newBean(Settings.class);
		assertEquals(Integer.MIN_VALUE, bean.getPort());
		assertFalse(bean.isActive());
		assertNull(bean.getName());
		bean.setPort(8080);
		bean.setActive(true);
		bean.setName("node");
		assertEquals(8080, bean.getPort());
		assertTrue(bean.isActive());
		String text = bean.toString();
		// The text is passed as the assertion message, so a failure shows the whole toString.
		assertTrue(text, text.contains("port=8080") && text.contains("name=node") && text.contains("active=true"));
		// the proxy is Serializable, and so is what it holds
		assertEquals(8080, ((Settings) ByteUtil.bytesToObject(ByteUtil.objectToBytes(bean))).getPort());
		// the map view follows a bean that replaces the old one
		SimpleBeanFactory.InternalBeanAccessor accessor = (SimpleBeanFactory.InternalBeanAccessor) bean;
		assertEquals("node", accessor.getBeanMap().get("name"));
		accessor.setLazyDynaBean(new LazyDynaBean());
		accessor.getBeanMap().put("name", "other");
		assertEquals("other", bean.getName());
		try {
			// Asking for a class, here Date, instead of an interface must throw
			// UnsupportedOperationException.
			SimpleBeanFactory.newBean(Date.class);
			fail();
		} catch (UnsupportedOperationException expected) {
		}
	}

	/**
	 * Implements only greet; the proxy sends greet to it and gives defaults for count and isReady.
	 */
	public static class Half {
		public String greet(String name) { return "hi " + name; }
	}

	@Test
	public void nullProxyDelegatesOrGivesDefaults() throws Exception {
		Greeter g = DefaultImplementationProxy.createNullProxy(Greeter.class, new Half());
		assertEquals("hi ana", g.greet("ana"));
		assertEquals(Integer.MIN_VALUE, g.count());
		assertFalse(g.isReady());
		assertNull(DefaultImplementationProxy.createNullProxy(Greeter.class).greet("x"));
		// Partial's object is an anonymous class from another package, and the proxy must still
		// reach its public greet.
		assertEquals("hey ana", DefaultImplementationProxy.createNullProxy(Greeter.class, Partial.greeter()).greet("ana"));
	}

	@Test
	public void byteUtilConversions() throws Exception {
		// long2bytes is big-endian: 0x0102030405060708 gives the bytes 1 to 8 in that order.
		assertArrayEquals(new byte[] { 1, 2, 3, 4, 5, 6, 7, 8 }, ByteUtil.long2bytes(0x0102030405060708L));
		assertEquals(0x0102030405060708L, ByteUtil.bytes2long(ByteUtil.long2bytes(0x0102030405060708L)));
		assertEquals(-5, ByteUtil.bytes2int(ByteUtil.int2bytes(-5)));
		assertEquals((short) -300, ByteUtil.bytes2short(ByteUtil.short2bytes(-300)));
		// Hex strings are zero-padded to 8 digits for an int and 16 for a long.
		assertEquals("000000ff", ByteUtil.toHexString(255));
		assertEquals("00000000000000ff", ByteUtil.toHexString(255L));
		assertEquals("0aff", ByteUtil.getHexString(ByteUtil.getByteArrayFromHexString("0aff"), 0, 2));
		// Gray code of 6 (binary 110) is 110 XOR 011, which is 101 or 5.
		assertEquals(5, ByteUtil.binary2Gray(6));
		assertEquals(4, ByteUtil.grayMask(4));
		// 4 is 1 shifted left by 2, so its position is 2; zero has no set bit, and grayPos(0) must
		// throw.
		assertEquals(2, ByteUtil.grayPos(4));
		assertEquals(0x01b0000000000000L, ByteUtil.crc64(1));
		assertEquals(0xf88415a776c2d361L, ByteUtil.crc64(0x0102030405060708L));
		assertTrue(ByteUtil.hash(1) != ByteUtil.hash(2));
		// Called only to show that it runs without throwing.
		ByteUtil.fastRandom();
		assertEquals("text", ByteUtil.bytesToObject(ByteUtil.objectToBytes("text")));
		try {
			ByteUtil.grayPos(0);
			fail();
		} catch (IllegalArgumentException expected) {
		}
	}

	@Test
	public void propertyAccessInfoAndVersionsAndClassLocation() throws Exception {
		PropertyAccessInfo info = PropertyAccessInfo.newPropertyDescriptor(Endpoint.class.getMethod("getURL"));
		assertTrue(info.isGetter());
		// Only the first letter is lowercased, so getURL gives "uRL" and not "url".
		assertEquals("uRL", info.getPropertyName());
		info = PropertyAccessInfo.newPropertyDescriptor(Settings.class.getMethod("setActive", boolean.class));
		assertTrue(info.isSetter());
		assertEquals("active", info.getPropertyName());
		try {
			// hashCode is neither a getter nor a setter and must be refused.
			PropertyAccessInfo.newPropertyDescriptor(Object.class.getMethod("hashCode"));
			fail();
		} catch (UnsupportedOperationException expected) {
		}
		assertEquals(10024, SerialVersionuidGenerator.fromCVSVersion("$Revision: 1.24 $", ""));
		assertEquals(1, SerialVersionuidGenerator.fromCVSVersion("$Revision$", ""));
		assertTrue(new File(ClassHelper.getClassLocationAsURL(Endpoint.class).toURI()).isFile());
		assertTrue(new File(ClassHelper.getClassLocationAsURL(Half.class).toURI()).isFile());
	}

	public static class Server implements Greeter {
		public String greet(String name) { return "hello " + name; }
		public int count() { return 1; }
		public boolean isReady() { return true; }
	}

	@Test
	public void remoteObjectExportedThroughTheSocketFactory() throws Exception {
		// Set before exporting so the stubs that the registry hands out point at loopback.
		System.setProperty("java.rmi.server.hostname", "127.0.0.1");
		RMISocketFactoryImpl factory = new RMISocketFactoryImpl();
		Server server = new Server();
		Greeter stub = (Greeter) UnicastRemoteObject.exportObject(server, 0, factory, factory);
		Registry registry = LocateRegistry.createRegistry(freePort(), factory, factory);
		try {
			registry.rebind("greeter", stub);
			Greeter remote = (Greeter) registry.lookup("greeter");
			assertEquals("hello ana", remote.greet("ana"));
		} finally {
			UnicastRemoteObject.unexportObject(server, true);
			UnicastRemoteObject.unexportObject(registry, true);
		}
	}

	/**
	 * Opens a server socket on port 0 and returns the number the system picked, after the socket
	 * is closed.
	 */
	private static int freePort() throws Exception {
		try (java.net.ServerSocket s = new java.net.ServerSocket(0)) {
			return s.getLocalPort();
		}
	}
}

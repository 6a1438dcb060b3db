/*
 * Each call sets the keystore password property, then runs keytool to make a key pair in the named
 * file only when that file is not there yet, and returns the file. Concurrent callers wait on the
 * class lock.
 */
package es.qualefen;

import java.io.File;

/**
 * Makes a keystore with keytool in the working directory, where OpenGateResourceFinder looks, and
 * sets the password OGSSLContext reads.
 */
public class TestKeystore {

	public static final String PASSWORD = "changeit";

	public static synchronized File create(String name) throws Exception {
		System.setProperty("javax.net.ssl.keyStorePassword", PASSWORD);
		File file = new File(System.getProperty("user.dir"), name);
		if (!file.isFile()) {
			String keytool = System.getProperty("java.home") + File.separator + "bin" + File.separator + "keytool";
			Process p = new ProcessBuilder(keytool, "-genkeypair", "-alias", "test", "-keyalg", "RSA", "-keysize", "2048",
					"-dname", "CN=127.0.0.1", "-validity", "2", "-storetype", "JKS", "-keystore", file.getPath(),
					"-storepass", PASSWORD, "-keypass", PASSWORD).inheritIO().start();
			if (p.waitFor() != 0) {
				throw new IllegalStateException("keytool failed");
			}
			// Only a file made by this call is deleted at JVM exit. A file that was already there
			// stays.
			file.deleteOnExit();
		}
		return file;
	}
}

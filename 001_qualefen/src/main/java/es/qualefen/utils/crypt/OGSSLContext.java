package es.qualefen.utils.crypt;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.InvalidKeyException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import es.qualefen.opengate.platform.OpenGateResourceFinder;

/**
 * Builds the TLS context of the TCP brokers and the file transfer client from a keystore file.
 */
public class OGSSLContext {

	/**
	 * @param keystoreName keystore file, looked up with OpenGateResourceFinder; its password is the
	 *        javax.net.ssl.keyStorePassword system property
	 * @return a TLS context with the keystore's keys and trusted certificates
	 */
	public static SSLContext getSSLContext(String keystoreName) throws IOException, KeyStoreException,
			NoSuchAlgorithmException, CertificateException, UnrecoverableKeyException, KeyManagementException,
			InvalidKeyException, NoSuchPaddingException, IllegalBlockSizeException, BadPaddingException {
		String password = System.getProperty("javax.net.ssl.keyStorePassword");
		char[] passphrase = password == null ? null : password.toCharArray();

		KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
		InputStream is = new FileInputStream(OpenGateResourceFinder.findResource(keystoreName));
		try {
			keyStore.load(is, passphrase);
		} finally {
			is.close();
		}

		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keyStore, passphrase);
		TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		tmf.init(keyStore);

		SSLContext sslContext = SSLContext.getInstance("TLS");
		sslContext.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
		return sslContext;
	}
}

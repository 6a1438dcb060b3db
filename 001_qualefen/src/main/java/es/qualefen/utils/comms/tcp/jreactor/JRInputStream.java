/*
 * Lets a caller that has already consumed one byte pass the stream on as if that byte were unread:
 * the first read, skip or available counts it, then every call goes straight to the wrapped
 * stream.
 */
package es.qualefen.utils.comms.tcp.jreactor;

import java.io.IOException;
import java.io.InputStream;

// Stream that yields an already read first byte before the rest of the wrapped stream
public class JRInputStream extends InputStream {
	
	private byte primero;
	private boolean primeroValido = false;
	private InputStream stream;
	
	public JRInputStream(byte b, InputStream s) {
		this.primero = b;
		this.primeroValido = true;
		this.stream = s;
	}

	public int read() throws IOException {
		if (primeroValido) {
			primeroValido = false;
			return primero & 0xFF;
		}
		return stream.read();
	}
	
	public void mark(int readlimit) {}
	
	public int read(byte[] b) throws IOException 
	{
		return read(b, 0, b.length);
	}
	
	public int read(byte[] b, int off, int len) throws IOException 
	{
		if (primeroValido) {
			primeroValido = false;
			b[off] = primero;
			int leidos = stream.read(b, off + 1, len - 1);
			// The pushed byte is counted even at end of stream: with 4 bytes read from the wrapped
			// stream this returns 5, with -1 it returns 1.
			return leidos < 0 ? 1 : leidos + 1;
		}
		return stream.read(b, off, len);
	}
	
	public void reset() throws IOException {}
	
	public long skip(long n) throws IOException {
		if (primeroValido && n > 0) {
			primeroValido = false;
			// Skipping n=5 skips 4 bytes in the wrapped stream and adds 1 for the dropped pushed
			// byte.
			return stream.skip(n - 1) + 1;
		}
		return stream.skip(n);
	}
	
	public int available() throws IOException {
		return primeroValido ? stream.available() + 1 : stream.available();
	}
	
	public void close() throws IOException {
		primeroValido = false;
		stream.close();
	}
	
	public boolean markSupported() {
		return false;
	}
}

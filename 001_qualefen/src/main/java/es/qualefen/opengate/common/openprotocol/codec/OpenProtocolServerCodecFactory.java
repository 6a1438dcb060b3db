package es.qualefen.opengate.common.openprotocol.codec;

import org.apache.mina.filter.codec.ProtocolCodecFactory;
import org.apache.mina.filter.codec.ProtocolDecoder;
import org.apache.mina.filter.codec.ProtocolEncoder;

/**
 * OpenProtocol protocol codec factory to use in mina server impl. Uses a request decoder
 */
public class OpenProtocolServerCodecFactory implements ProtocolCodecFactory {
	/**
	 * The server side decodes requests only. Each call builds a new decoder instance.
	 */
	public ProtocolDecoder getDecoder() throws Exception {
		return new OpenProtocolRequestDecoder();
	}
	/**
	 * One encoder class handles both requests and responses.
	 */
	public ProtocolEncoder getEncoder() throws Exception {
		return new OpenProtocolEncoder();
	}
}

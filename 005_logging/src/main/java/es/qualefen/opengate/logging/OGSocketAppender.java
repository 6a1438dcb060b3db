/*
 * log4j SocketAppender that takes its port and remote host from CommonConfig properties
 * global.logger.server.port and global.logger.server.ip. A non-numeric port makes construction
 * throw NumberFormatException.
 */
package es.qualefen.opengate.logging;

import es.qualefen.opengate.config.CommonConfig;

import org.apache.log4j.net.SocketAppender;

public class OGSocketAppender extends SocketAppender {

	public OGSocketAppender() {
		this.setPort(Integer.valueOf(CommonConfig.getProperty("global.logger.server.port")));
		this.setRemoteHost(CommonConfig.getProperty("global.logger.server.ip"));
	}

}

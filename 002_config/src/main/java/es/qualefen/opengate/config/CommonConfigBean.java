/*
 * Read-only view of a local IP value held by a bean.
 */
package es.qualefen.opengate.config;

public interface CommonConfigBean {
	public String getLocalIp();
}
